package com.melvarix.wasf.efsql;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <p>쿼리 결과</p>
 *
 * <li>업무구분: 쿼리 결과</li>
 * <li>간략기술: 쿼리 결과</li>
 * <li>상세기술: 쿼리 결과를 저장할 객체 </li>
 *
 */
class efResult implements Serializable {
    /**
    * 한 행을 담을 데이터
    */
    public ArrayList rows;
    
    /**
    * 컬럼 정보 데이터
    */
    public ArrayList columns;
    
    /**
    * 총 합 데이터
    */
    public efRow sumRow = new efRow();

    /**
    * 쿼리 결과 데이터 생성자
    */
    public efResult() {
        rows = new ArrayList();
        columns = new ArrayList();

    }
    
    /**
    * 쿼리 결과 데이터 생성자
    * @param sz 데이터 크기
    */
    public efResult(int sz) {
        rows = new ArrayList(sz);
        columns = new ArrayList();
    }
    
    /**
    * 초기화
    */
    public void clear() {
        for (int i = 0; i < this.size(); i++) {
            efRow row = (efRow) this.rowAt(i);
            row.clear();
        }
        this.rows.clear();
        this.columns.clear();
        this.sumRow.clear();
    }

    /**
    * 컬럼의 길이 사이즈
    */
    public int numcols() {
        return this.columns.size();
    }

    /**
    * 쿼리 결과 데이터 크기
    */
    public int size() {
        return this.rows.size();
    }

    /**
    * 특정 index 의 한행의 결과 데이터
    * @param i index
    */
    public efRow rowAt(int i) {
        return (efRow) this.rows.get(i);
    }

    /**
    * 한 컬럼의 결과 데이터
    * @param i index
    */
	public efColumn columnAtIndex(int i) {
		return (efColumn) this.columns.get(i);
	}

    /**
    * Resultset 결과 데이터
    */
    public String toString() {
    	StringBuffer retStr = new StringBuffer();
        retStr.append(new StringBuffer().append("\t\tColumns=").append(this.columns.toString()).toString());
        retStr.append("\n\t\tDatas=");
        for (int i = 0; i < this.size(); i++) {
            efRow row = (efRow) this.rowAt(i);
            if (i != 0) retStr.append("\t\t");
            retStr.append(row.toString());
            retStr.append('\n');
        }
        retStr.append("\n\t\t");
        retStr.append(new StringBuffer().append("SUM=").append(this.sumRow.toString()).toString());
        retStr.append('\n');
        return retStr.toString();
    }

    /**
    * Resultset XML 결과 데이터
    */
    public String toXml() {
    	StringBuffer retStr = new StringBuffer();
        String[] colNames = new String[this.numcols()];

        retStr.append("<Columns> \n");
        for (int i = 0; i < this.numcols(); i++) {
            efColumn col = (efColumn) this.columns.get(i);
            colNames[i] = col.getColName();
            retStr.append(col.toXml());
        }
        retStr.append("</Columns> \n");

        retStr.append("<Rows> \n");
        for (int i = 0; i < this.size(); i++) {
            efRow row = (efRow) this.rowAt(i);
            retStr.append(row.toXml(colNames));
        }
        retStr.append("</Rows> \n");

        return retStr.toString();
    }

    /**
    * Resultset ArrayList 결과 데이터
    */
    public ArrayList toArrayList() {
        ArrayList result = new ArrayList();
        for (int i = 0; i < this.size(); i++) {
            efRow row = (efRow) this.rowAt(i);
            result.add(row.toHashMap());
        }
        return result;
    }
}
