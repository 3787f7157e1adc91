package com.melvarix.wasf.efsql;

/**
 * <p>메타데이터</p>
 *
 * <li>업무구분: MetaData </li>
 * <li>간략기술: 메타데이터</li>
 * <li>상세기술: 메타데이터의 정보를 저장할 객체 </li>
 *
 */
public class MetaData {
    /**
     * @remark Query 의 컬럼수
     */
    public int columnCount = -1;

    /**
     * @remark Query 의 컬럼명 리스트
     */
    public String[] columnName = null;

    /**
     * @remark Query 의 컬럼 데이터 타입 리스트
     */
    public int[] columnType = null;

    /**
     * @remark Query 의 컬럼 설명명 리스트
     */
    public String[] columnDesc = null;

    /**
     * @remark Query 의 컬럼 정렬 리스트
     */
    public String[] columnAlign = null;

    /**
     * @remark MetaData 생성자
     */
    public MetaData() {
    }

    /**
     * @remark MetaData 생성자
     * @param count Query 의 컬럼수
     * @param names Query 의 컬럼명 리스트
     * @param types Query 의 컬럼 데이터 타입 리스트
     */
    public MetaData(int count, String[] names, int[] types) {
        columnCount = count;
        columnName = names;
        columnType = types;
    }

    /**
     * @remark MetaData 생성자
     * @param count Query 의 컬럼수
     * @param names Query 의 컬럼명 리스트
     * @param types Query 의 컬럼 데이터 타입 리스트
     * @param descs Query 의 컬럼 설명 리스트
     * @param aligns Query 의 컬럼 정렬 리스트
     */
    public MetaData(int count, String[] names, int[] types, String[] descs, String[] aligns) {
        columnCount = count;
        columnName = names;
        columnType = types;
        columnDesc = descs;
        columnAlign = aligns;
    }
}
