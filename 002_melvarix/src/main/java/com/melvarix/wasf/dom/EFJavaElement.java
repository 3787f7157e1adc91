package com.melvarix.wasf.dom;

import com.melvarix.wasf.efsql.EFRecordSet;

/**
 * efcs tester 에서 발생된 Event
 */
public class EFJavaElement {
//====================================================================================================
//	Field Declaration
//====================================================================================================
    /**
     * id : element 의 ID 속성
     */
    private String id;
    
    /**
     * className : 인터페이스 className
     */
    private String className;
    
    /**
     * method : 인터페이스 메서드명
     */
    private String method;
    
    private String header_msg;
    /**
     * inRcs : 입력 데이터가 담긴 EFRecordSet 
     */
     private EFRecordSet inRcs = null;
     
     /**
      * 요청타입
      */
     private byte bRequestType;
     

//====================================================================================================
//	Method Declaration
//====================================================================================================
	/**
	 * Constructor
	 * 파라미터로 들어온 값을 멤버변수로 설정한다.
	 * @param   tID         : id
	 *          name        : className
	 *          tMethod     : method
	 * 			rcs         : inRcs
	 * 			header_msg  : header_msg
	 */
    public EFJavaElement(String tID, String name, String tMethod, EFRecordSet  rcs, String header_msg) {
    	this.id = tID;
		this.className = name;
		this.method = tMethod;
		this.inRcs = rcs;
		this.header_msg = header_msg;
    }
    

    /**
     *id의 멤버변수 값을 리턴한다.
     */
    public String getID() {
    	return this.id;
    }
    
    public String getClassName() {
		return className;
	}

	/**
	 *method의 멤버변수 값을 리턴한다.
	 */
	public String getMethod() {
		return method;
	}
	
    /**
     *inRcs의 멤버변수 값을 리턴한다.
     */
    public EFRecordSet  getEFRecordSet() {
    	return inRcs;
    }


	public String getHeaderMsg() {
		return header_msg;
	}
    /**
	 *멤버변수를 이용하여 내용을 화면으로 표시하는 형식으로 변환한다.
	 */
    public String toString(){
		StringBuffer strBuf = new StringBuffer();
        strBuf.append("[BEAN name=" + this.className + " method="+this.method+"\n");
        if (inRcs != null) 
		strBuf.append("      data=["+ inRcs.toString() + "]]\n");
		return strBuf.toString();
    }
    
    public void setRequestType(byte bRequestType) {
    	this.bRequestType = bRequestType;
    }
    
    public byte getRequestType () {
    	return this.bRequestType;
    }
}
