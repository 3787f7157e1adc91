package com.melvarix.wasf.efsql;

import java.io.Serializable;

/**
 * <p>META 데이터</p>
 *
 * <li>업무구분: META 데이터</li>
 * <li>간략기술: META 데이터</li>
 * <li>상세기술: Column 메타정보를 저장할 클래스 </li>
 *
 */
public class efColumn implements Serializable {
    // jdbc
    /**
     * @remark 컬럼명
     */
    public String name = null;

    /**
     * @remark 컬럼타입
     */
    private int colType;

    /**
     * @remark 컬럼타입
     */
    public String type = null;

    /**
     * @remark STORED PROCEDURE 속성
     */
    public String direction = null;

    /**
     * @remark 컬럼 길이
     */
    public int size = 0;

    /**
     * @remark 컬럼 소숫점 자리
     */
    public int decimalPlaces = 0;

    /**
     * @remark 컬럼 기본값
     */
    public String defaultVal = null;

    /**
     * @remark NULL 여부
     */
    public boolean notNull = false;

    /**
     * @remark 컬럼 위치
     */
    public int position = 0;

    /**
     * @remark 테이블명
     */
    public String table = null;

    /**
     * @remark SCHEMA 명
     */
    public String schema = null;

    public int nullable = 0;


    /**
     * @remark 컬럼 설명
     */
    private String colDesc;


    /**
     * @remark 컬럼 정렬
     */
    private String colAlign;


    /**
     * @remark META 데이터 생성자
     * @param aName 컬럼명
     */
    public efColumn(String aName) {
        name = aName;
        colType = java.sql.Types.CHAR;
    }


    /**
     * @remark META 데이터 생성자
     * @param aName 컬럼명
     * @param aType 컬럼 타입
     */
    public efColumn(String aName, int aType) {
        name = aName;
        colType = aType;
    }

    /**
     * @remark META 데이터 생성자
     * @param aName 컬럼명
     * @param aType 컬럼 타입
     * @param adir STORED PROCEDURE 속성
     */
    public efColumn(String aName, int aType, String adir) {
        name = aName;
        colType = aType;
        direction = adir;
    }

    /**
     * @remark META 데이터 생성자
     * @param aName 컬럼명
     * @param aType 컬럼 타입
     * @param Desc 컬럼 설명
     * @param Align 컬럼 정렬
     */
    public efColumn(String aName, int aType, String Desc, String Align) {
        name = aName;
        colType = aType;
        colDesc = Desc;
        colAlign = Align;
    }


    /**
     * @remark 컬럼명 설명(한글명)
     */
    public String getColDesc() {
        return this.colDesc;
    }

    /**
     * @remark 컬럼명 정렬
     */
    public String getColAlign() {
        return this.colAlign;
    }

    /**
     * @remark 컬럼명
     */
    public String getColName() {
        return this.name;
    }

    /**
     * @remark 컬럼타입
     */
    public int getColType() {
        return this.colType;
    }


    /**
     * @remark 컬럼 속성
     */
    public String getColDir() {
        return this.direction;
    }

    /**
     * @remark 컬럼명
     */
    public String toString() {
        return this.name;
    }


    /**
     * @remark XML 포맷 STRING
     */
    public String toXml() {
        StringBuffer retStr = new StringBuffer();
        retStr.append(new StringBuffer().append("<COLUMN name=\"").append(this.name).append("\" ").toString());
        retStr.append(new StringBuffer().append("type=\"").append(EFTypes.getSQLTypeName(this.colType)).append("\" ").toString());
        retStr.append(new StringBuffer().append("desc=\"").append(this.getColDesc()).append("\" ").toString());
        retStr.append(new StringBuffer().append("align=\"").append(this.getColAlign()).append("\" ").toString());
        retStr.append(new StringBuffer().append("size=\"").append(this.size).append("\"").toString());
        retStr.append("/>\n");
        return retStr.toString();
    }

}
