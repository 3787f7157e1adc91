package com.melvarix.wasf.cm;

/**
 * 
 * 
 * Object Pool에서 사용하기 위해 connection object를 Wasf에서 다루기 쉽도록
 * wrapping한 Class.
 */
public class Connector {

    String ID;
    Object connector;
    int encode=-1; 
    int decode=-1; 
    long lastAccessTime = System.currentTimeMillis();
    long createTime = -1L;
    
    //Connection impl 상태정보(false: release)
    private boolean status;
    
    private String m_strConnectionTime;
    private String m_strReleaseTime;
    
    /**
     * 
     * Protocol 별로 connection을 생성한다.
     * @param ID protocol명 예(SOCKET, JDBC...)
     * @param connector connection object
     */
    public Connector(String ID, Object connector) {
        
    	this.ID = ID;
        this.connector = connector;
        this.createTime = lastAccessTime;
    }
    
    public Connector(String ID, Object connector, int encode, int decode) {
        this.ID = ID;
        this.connector = connector;
        this.encode = encode;
        this.decode = decode;
        this.createTime = lastAccessTime;
    }

    public Connector(String ID, Object connector, int encode, int decode, boolean status) {
        this.ID = ID;
        this.connector = connector;
        this.encode = encode;
        this.decode = decode;
        this.createTime = lastAccessTime;
        this.status = status;
    }

    public String getID() { return ID; }
    /**
     * 
     * connection object를 return한다.
     * @return Object
     */
    public Object getObject() { 
        lastAccessTime = System.currentTimeMillis();
        return connector; 
    }
    public int getEncode() { return encode; }
    public int getDecode() { return decode; }
    public long getCreateTime() { return createTime; }
    
    /**
     * @param bStatus jdbc connection 상태 alive/idle 체크시 사용한다. idle상태 정보를 저장한다.
     *        getStatus와 함께 jdbc connection 상태값을 alive/idle 여부를 판가름 할수 있다.
     *        False=>Idle
     *        True=>Alive
     */
    public void setStatus(boolean bStatus) { status = bStatus; }
    /**
     * @return boolean jdbc connection 상태 alive/idle 체크시 사용한다. 현재 jdbc connection의 idle상태 정보를 리턴한다.
     *        False=>Idle
     *        True=>Alive
     */
    public boolean getStatus() { return status; }
    
}
