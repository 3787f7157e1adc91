package com.melvarix.ewc.service;

import com.melvarix.common.io.ByteBuffer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceData implements Serializable {
	
	Log log = LogFactory.getLog(ServiceData.class);

    /* : NOTE
     * 1. 서비스 데이타의 종류
     *       1. 필드(헤더) : type= TYPE_HEADER 입력 서비스를 처리 하는데 필요한 데이타
     *       2. 데이타 : type= TYPE_DATA, 값을 가지는 데이타
     */     
    
    //----------------------------------------------------------------------
    // Constants
    //----------------------------------------------------------------------
    /** 타입  */
    public static final int TYPE_UNDEFINED= 0x0000;
    public static final int TYPE_HEADER   = 0x0001;
    public static final int TYPE_DATA     = 0x0002;
    public static final int TYPE_USER     = 0x0003;
    public static final int TYPE_REQUESTER  	  = 0x0004;

    public static final String TYPE_STR_UNDEFINED= "undefined";
    public static final String TYPE_STR_HEADER   = "header";
    public static final String TYPE_STR_DATA     = "data";
    public static final String TYPE_STR_USER     = "user";
    public static final String TYPE_STR_REQUESTER    = "requester";
    
    

    /** 데이타 타입 */
    public static final int DATA_TYPE_UNDEFINED   = 0x0000;
    public static final int DATA_TYPE_FREE        = 0x0001;
    public static final int DATA_TYPE_GRID_COLUMN = 0x0002;
    public static final int DATA_TYPE_GRID_ROW    = 0x0003;
    public static final int DATA_TYPE_FILE        = 0x0004;

    public static final String DATA_TYPE_STR_UNDEFINED   = "undefined";
    public static final String DATA_TYPE_STR_FREE        = "free";
    public static final String DATA_TYPE_STR_GRID_COLUMN = "gridColumn";
    public static final String DATA_TYPE_STR_GRID_ROW    = "gridRow";
    public static final String DATA_TYPE_STR_FILE        = "file";
    
    /*서비스 데이타 타겟 테이블 비어있을 경우*/
    public static final String TARGET_TYPE_NOTHING="nothing";
    
    /*서비스 데이타 타겟 테이블  타겟 테이블 */
    public static final String TARGET_TYPE_STR_USER="user";
    /*서비스 데이타 타겟 테이블  타겟 테이블 메세지*/
    public static final String TARGET_TYPE_STR_MESSAGE="message";

	public static final String TARGET_TYPE_STR_CODE="code";
	
	public static final String TARGET_TYPE_STR_ZIP_CODE="zipcode";
    
    /** 특정 키  */
    public static final String KEY_COLUMN_NAME= "column";

    //이미지 컬럼명 리스트
    private ArrayList alImgList= null;
    //암호화 체크를 위한부분
    private ArrayList alEncList= null;

    
    //----------------------------------------------------------------------
    // Instance Variables
    //----------------------------------------------------------------------
    private transient String name;
    private transient int type;
    private transient int dataType;
    private transient String targetType;
    private transient TreeMap table  = new TreeMap();

    //----------------------------------------------------------------------
    // Static Fuction
    //----------------------------------------------------------------------
    /**
     * 문자열 타입을 정수형 타입으로 반환한다.
     * 
     * @param type 문자열 타입
     * @return 정수형 타입
     */
    public static int toType(String type)
    {
        if(TYPE_STR_DATA.equals(type)){
            return TYPE_DATA;
        }
        else if(TYPE_STR_HEADER.equals(type)){
            return TYPE_HEADER;
        }
        
        return TYPE_UNDEFINED;
    }
    
    /**
     * 데이타 타입을 문자열로 반환한다.
     * 
     * @param type 타입
     * @return 문자열 타입
     */
    public static String toTypeString(int type)
    {
        switch(type){
            case TYPE_HEADER: return TYPE_STR_HEADER;
            case TYPE_DATA:   return TYPE_STR_DATA;
        }
        
        return TYPE_STR_UNDEFINED;
    }
    
    /**
     * 문자열 데이타 타입을 정수형 데이타 타입으로 반환한다.
     * 
     * @param dataType 문자열 데이타 타입
     * @return 정수형 데이타 타입
     */
    public static int toDataType(String dataType)
    {
        if(DATA_TYPE_STR_FREE.equals(dataType)){
            return DATA_TYPE_FREE;
        }
        else if(DATA_TYPE_STR_GRID_COLUMN.equals(dataType)){
            return DATA_TYPE_GRID_COLUMN;
        }
        else if(DATA_TYPE_STR_GRID_ROW.equals(dataType)){
            return DATA_TYPE_GRID_ROW;
        }
        else if(DATA_TYPE_STR_FILE.equals(dataType)){
            return DATA_TYPE_FILE;
        }
        
        return DATA_TYPE_UNDEFINED;
    }
    
    /**
     * 데이타 타입을 문자열로 반환한다.
     * 
     * @param dataType 데이타 타입
     * @return 문자열 타입
     */
    public static String toDataTypeString(int dataType)
    {
        switch(dataType){
            case DATA_TYPE_FREE:        return DATA_TYPE_STR_FREE;
            case DATA_TYPE_GRID_COLUMN: return DATA_TYPE_STR_GRID_COLUMN;
            case DATA_TYPE_GRID_ROW:    return DATA_TYPE_STR_GRID_ROW;
            case DATA_TYPE_FILE:        return DATA_TYPE_STR_FILE;
        }
        
        return DATA_TYPE_STR_UNDEFINED;
    }
    
    //----------------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------------
    /**
     * 데이타 타입을 <CODE>TYPE_DATA</CODE>,
     * 데이타 타입을 <CODE>DATA_TYPE_FREE</CODE>로 설정하여 데이타를 구축한다.
     * 
     * @param name 데이타 이름
     * @throws IllegalArgumentException 이름이 비어 있는 경우
     */
    public ServiceData(String name)
    {
        this(name, TYPE_DATA);
    }
    
    /**
     * 데이타 타입을 <CODE>DATA_TYPE_FREE</CODE>로 설정하여 데이타를 구축한다.
     * 
     * @param name 데이타 이름
     * @param type 데이타 타입
     * @throws IllegalArgumentException 이름이 비어 있거나 타입이 부적합한 경우
     */
    public ServiceData(String name, int type)
    {
        this(name, type, DATA_TYPE_FREE);
    }
    
    /**
     * 데이타를 구축한다.
     * 
     * @param name 데이타 이름
     * @param type 데이타 타입
     * @param dataType 데이타 타입
     * @throws IllegalArgumentException 이름이 비어 있거나 타입이 부적합한 경우
     */
    public ServiceData(String name, int type, int dataType)
    {
        this(name, type, dataType, TARGET_TYPE_NOTHING);
    }
    
    /**
     * 서비스 레코드의 데이타를 구축한다.
     * 
     * @param name 데이타 이름
     * @param type 데이타 타입
     * @param dataType 데이타 타입
     * @param targetType 데이타 대상
     * @throws IllegalArgumentException 이름 또는 대상이 비어 있거나 타입이 부적합한 경우
     */
    public ServiceData(String name, int type, int dataType, String targetType)
    {
        this.setName(name);
        this.setType(type);
        this.setDataType(dataType);
        this.setTargetType(targetType);
        
        this.alEncList = new ArrayList();
        this.alImgList = new ArrayList();
    }
    
    //----------------------------------------------------------------------
    // Public Instance Fuction
    //----------------------------------------------------------------------
    
    /**
     * 데이타명을 반환한다.
     * 
     * @return 데이타명
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * 데이타명을 설정한다.
     * 
     * @param name 데이타명
     * @throws IllegalArgumentException 이름이 null 이거나 비어 있는 경우
     */
    public void setName(String name)
    {
        checkName(name);
        this.name = name;
    }
    
    /**
     * 데이타 타입을 반환한다.
     * 
     * @return 데이타 타입
     */
    public int getType()
    {
        return type;
    }
    
    /**
     * 데이타 타입을 설정한다.
     * 
     * @param type 데이타 타입
     * @throws IllegalArgumentException 부적합한 서비스 데이타 유형인 경우
     */
    public void setType(int type)
    {
        checkType(type);
        this.type = type;
    }
    
    /**
     * 데이타 타입을 반환한다.
     * 
     * @return 데이타 타입
     */
    public String getTypeString()
    {
        return toTypeString(type);
    }
    
    /**
     * 데이타 타입을 반환한다.
     * 
     * @return 데이타 타입
     */
    public int getDataType()
    {
        return dataType;
    }
    
    /**
     * 데이타 타입을 설정한다.
     * 
     * @param dataType 데이타 타입
     * @throws IllegalArgumentException 부적합한 서비스 데이타 타입인 경우
     */
    public void setDataType(int dataType)
    {
        checkDataType(dataType);
        this.dataType = dataType;
    }
    /**
     * 데이타 타입을 반환한다.
     * 
     * @return 데이타 타입
     */
    public String getDataTypeString()
    {
        return toDataTypeString(dataType);
    }

    /**
     * 데이타의 타겟 타입을 반환한다.
     */
    public String getTargetType()
    {
    	return this.targetType;
    }
    
    /**
     * 데이타의 타겟 타입을 설정한다.
     */
    public void setTargetType(String targetType)
    {
    	checkTargetType(targetType);
    	this.targetType = targetType;
    }
    
    /**
     * 데이타의 테이블에 하나의 값을 반환한다.
     * 
     * @param key 필드명
     * @return 하나의 필드값
     */
    public String get(String key)
    {
        Object value = table.get(key);
        
        if(value == null){
            return null;
        } else if(value instanceof String){
            return value.toString();
        } else if(value instanceof byte[]){
            return new String((byte[]) value);
        } else {
            Object[] values = (Object[]) value;
            return (values.length == 0 || values[0] == null) ? null : values[0].toString();
        }
    }
    
    /**
     * 데이타 테이블에 하나의 값을 반환한다. 이때 ServiceData에 해당 필드가 
     * 존재하지 않거나 내부 값이 <CODE>null<CODE>인 경우는
     * <CODE>defaultValue</CODE> 반환된다.
     * 
     * @param key 필드명
     * @param defaultValue 기본값
     * @return 하나의 필드값
     */
    public String get(String key, String defaultValue)
    {
        Object value = table.get(key);
        
        if(value == null){
            return defaultValue;
        } else if(value instanceof String){
            return value.toString();
        } else if(value instanceof byte[]){
            return new String((byte[]) value);
        } else {
            Object[] values = (Object[]) value;
            return (values.length == 0 || values[0] == null) ? null : values[0].toString();
        }
    }
    
    /**
     * 데이타 테이블에 배열의 값을 반환한다.
     * ServiceData에 해당 필드가 존재하지 않거나 내부 값이 
     * <CODE>null<CODE>인 경우와 비어있는 경우는 null이 반환된다.
     * 
     * @param key 필드명
     * @return 모든 필드값
     */
    public String[] getArray(String key)
    {
        Object value = table.get(key);
        String[] values = null;
        
        if(value == null){
            return null;
        } else if(value instanceof Object[]){
            Object[] tmp = (Object[]) value;
            
            values = new String[tmp.length];
            for(int i=0; i<values.length; i++){
                values[i] = (String) tmp[i].toString();
            }
            
            return (values.length == 0) ? null : values;
        } else if(value instanceof String[]){
            values = (String[]) value;
            return (values.length == 0) ? null : values;
        }
        
        return null;
    }
    
    /**
     * 데이타의 테이블에 하나의 값을 반환한다.
     * ServiceData에 해당 필드가 존재하지 않거나 내부 값이 
     * <CODE>null<CODE>인 경우와 비어있는 경우는 <CODE>null</CODE> 반환된다.
     * 
     * @param key 필드명
     * @return 하나의 필드값
     */
    public Object getObject(String key)
    {
        Object value = table.get(key);
        
        if(value == null){
            return null;
        } 
        else if(value instanceof String){
            return value.toString();
        } 
        else if(value instanceof byte[]){
            return value;
        } 
        else if(value instanceof Object[]){
            Object[] values = (Object[]) value;
        
            return (values.length == 0) ? null : values[0];  
        } 
        
        log.debug("ServiceData : "+" type "+ value.getClass() +" : "+ key +"= "+ value.toString());
        //그 밖의 타입은 문자열로 처리
        return value.toString();
    }
    
    /**
     * 데이타의 테이블에 배열의 값을 반환한다.
     * ServiceData에 해당 필드가 존재하지 않거나 내부 값이 
     * <CODE>null<CODE>인 경우와 비어있는 경우는 <CODE>null</CODE> 반환된다.
     * 
     * @param key 필드명
     * @return 모든 필드값
     */
    public Object[] getObjectArray(String key)
    {
        Object value = table.get(key);
        
        if(value == null){
            return null;
        } else {
            Object[] values = (value instanceof Object[]) ? (Object[]) value : new Object[] { value };
            return (values.length == 0) ? null : values;
        }
    }
    
    /**
     * 데이타에 하나의 값을 설정한다.
     * 이때 주어진 필드의 저장되는 값은 무조건 <CODE>String</CODE> 타입이다.
     * 
     * @param key 필드명
     * @param value 하나의 필드값
     */
    public void set(String key, String value)
    {
        table.put(key, value);
        addKey(key);
    }
    
    /**
     * 데이타에 하나의 값을 설정한다.
     * 
     * @param key 필드명
     * @param value 하나의 필드값
     */
    public void set(String key, Object value)
    {
        table.put(key, value);
        addKey(key);
    }
    
    /**
     * 데이타에 배열의 값을 설정한다.
     * 
     * @param key 필드명
     * @param values 모든 필드값
     */
    public void set(String key, Object[] values)
    {
        table.put(key, values);
        addKey(key);
    }
    
    /**
     * 데이타에 배열의 값을 설정한다.
     * 이때 주어진 배열은 <CODE>Object[]</CODE> 타입으로 복사되어 저장된다.
     * 
     * @param key 필드명
     * @param values 모든 필드값
     */
    public void set(String key, String[] values)
    {
        Object[] obj = new Object[values.length];
        for(int i=0; i<obj.length; i++){
            obj[i] = values[i];
        }
        
        set(key, obj);
    }
    
    /**
     * 데이타에 하나의 값을 추가한다. <CODE>ServiceData#set</CODE> 메소드와
     * 는 달리 기존의 필드값과 무관하게 키에 맵핑되는 배열에 값을 추가할 
     * 수 있다.
     * 
     * @param key 필드명
     * @param value 하나의 필드값
     */
    public void add(String key, Object value)
    {
        Object old = table.get(key);
        if(old == null){
            table.put(key, value);
            addKey(key);
        }
        else if(old instanceof String){
            Object[] values = new Object[2];
            
            values[0] = old;
            values[1] = value;
            
            table.put(key, values);
        }
        else {
        	Object[] tmp = (Object[]) old;
            int size = tmp.length;
            
            Object[] values = new Object[size+1];
            System.arraycopy(tmp, 0, values, 0, size);
            values[size] = value;
            
            table.put(key, values);
        } 
    }
    
    /**
     * 데이타의 특정 필드를 삭제한다.
     * 
     * @param key 필드명
     */
    public void remove(String key)
    {
    	table.remove(key);
        removeKey(key);
    }
    
    /**
     * 데이타의 모든 키값들을 반환한다.
     * 
     * @return 모든 키값들
     */
    public Object[] keys()
    {
        Set set = table.keySet();
        return set.toArray();
    }
    
    /**
     * 데이타의 주어진 키에 해당하는 모든 필드값을 반환한다.
     * 
     * @param key 필드명
     * @return 모든 필드값
     */
    public Object[] values(String key)
    {
        Object value = table.get(key);
        
        if(value == null){
            return null;
        } else if(!(value instanceof Object[]) || value instanceof Object[][]){
            return new Object[] { value };
        } else {
            return (Object[]) value;
        }
    }

    /**
     * 데이타를 초기화한다. 모든 필드는 삭제된다.
     */
    public void clear()
    {
        table.clear();
        clearKeys();
    }
    
    /**
     * 데이타에 필드가 포함되었는지의 여부를 반환한다.
     * 
     * @return <CODE>true</CODE>, 데이타에 필드가 존재하지 않은 경우
     */
    public boolean isEmpty()
    {
        return table.isEmpty();
    }
    
    /**
     * 데이타에 포함된 필드의 갯수를 반환한다.
     * 
     * @return 필드들의 수
     */
    public int size()
    {
        return table.size();
    }
    
    /**
     * 주어진 <CODE>object</CODE>와 데이타의 동등성 여부를 반환한다.
     * <CODE>object</CODE>의 클래스는 <CODE>ServiceData</CODE>가 아니면
     * 동등한 객체가 될 수 없다. 이때 이름, 타입 및 모든 필드의 값이 같
     * <CODE>object</CODE>와 데이타는 동등한 객체가 된다.
     * 
     * @param obj 비교 객체
     * @return 주어진 <CODE>object</CODE>와 데이타의 동등성 여부
     */
    public boolean equals(Object obj)
    {
        if (obj == this){
            return true;
        }
        
        if (!(obj instanceof ServiceData)){
            return false;
        }
        
        ServiceData data = (ServiceData) obj;

        if(!this.name.equals(data.name)){
            return false;
        }
        
        if(this.type != data.type){
            return false;
        }
        
        if(this.dataType != data.dataType){
            return false;
        }
        
        if(!this.targetType.equals(data.targetType)){
        	return false;
        }
        
        if(this.size() != data.size()){
            return false;
        }

        return equals(this.table, data.table);
    }

    /**
     * 객체의 해시 코드를 생성한다.
     * 
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        int hashCode = 0;
        
        hashCode += hash(hashCode, this.name);
        hashCode += hash(hashCode, this.type);
        hashCode += hash(hashCode, this.dataType);
        hashCode += hash(hashCode, this.targetType);
        hashCode += hash(hashCode, tableHash());

        return hashCode;
    }
    
    /*  
     * 데이타의 상세 정보를 문자열로 반환한다.
     * @return 데이타의 상세 문자열
     */
    public String toString()
    {
        StringBuffer buffer = (this.isSingleDataType()) ?
        new StringBuffer(64 + (this.size() * 16)) : 
        new StringBuffer(64 + (this.size() * 64));
        
        buffer.append('[');
        buffer.append(getHeaderString());
        
        if(!isEmpty()){
            buffer.append(", ");
            buffer.append(getBodyString());
        }
        
        buffer.append("]");
        return buffer.toString();
    }

    /**
     * 서비스 데이타의 상세 문자열을 반환한다. 이때 상세문자열은 다음과 같다.
     * 
     * [Object.toString의 반환값] [이름, 타입, 데이타타입, 대상타입] [필드1=값1, 필드2=값2,...]
     * 
     * @return 서비스 데이타의 상세 문자열
     */
    public String toSimpleString()
    {
        ByteBuffer buffer = new ByteBuffer(64);
        
        buffer.append(super.toString());
        
        buffer.append(" [");
        buffer.append(getHeaderString());
        buffer.append(']');
        
        buffer.append(" [");
        buffer.append(getBodyString());
        buffer.append(']');

        return buffer.toString();
    }

    private String getHeaderString()
    {
        ByteBuffer buffer = new ByteBuffer(64);
        
        buffer.append("name=").append(name);
        buffer.append(", type=").append(getTypeString());
        buffer.append(", dataType=").append(getDataTypeString());
        buffer.append(", targetType=").append(targetType);

        return buffer.toString();
    }

    private String getBodyString()
    {
        ByteBuffer buffer = new ByteBuffer();
        
        Object[] keys = keys();
        for(int i=0, length=keys.length; i < length; i++){
            if(i > 0){
                buffer.append(", ");
            }
            
            buffer.append(getEntryString(keys[i].toString()));
        }

        return buffer.toString();
    }

    private String getEntryString(String key)
    {
        Object[] values = values(key);
        if(values == null){
            ByteBuffer buffer = new ByteBuffer(16);
            
            buffer.append(key).append('=');
            buffer.append("[]");
            
            return buffer.toString();
        }
        
        int length = values.length;
        ByteBuffer buffer = new ByteBuffer(16 * length);
        
        buffer.append(key).append('=');
        buffer.append('[');
        
        for(int i=0; i<length; i++){
            if(i > 0){
                buffer.append(", ");
            }
            
            buffer.append(values[i]);
        }
        
        buffer.append(']');
        
        return buffer.toString();
    }

    private void addKey(String key)
    {
    }
    
    private void removeKey(String key)
    {
    }
    
    private void clearKeys()
    {
    }
    
    private boolean isSingleDataType()
    {
        return (this.dataType == DATA_TYPE_FREE) || 
               (this.dataType == DATA_TYPE_FILE) ||
               (this.dataType == DATA_TYPE_UNDEFINED);
    }
    
    //----------------------------------------------------------------------
    // Helper Methods
    //----------------------------------------------------------------------
    private void checkName(String name)
    {
        if(name != null && name.trim().length() != 0){
            return;
        }
        
        throw new IllegalArgumentException(
            "부적합한 이름입니다. name='"+name+"'"
        );
    }
    
    private void checkType(int type)
    {
        if(type < TYPE_HEADER || type > TYPE_DATA){
            throw new IllegalArgumentException(
                "부적합한 형식입니다. type="+ type
            );
        }
    }
    
    private void checkDataType(int dataType)
    {
        if(dataType < DATA_TYPE_FREE ||
           dataType > DATA_TYPE_FILE      ){

        
            throw new IllegalArgumentException(
                "부적합한 데이타 형식입니다. dataType="+ dataType
            );
        }
    }
    private void checkTargetType(String targetType)
    {
    	if(targetType==null || targetType.trim().length()==0)
    	{
    		throw new IllegalArgumentException(
    				"부적합한 데이타 대상입니다. targetType='"
    				+ targetType +"'"
    		);
    	}
    }
    private void writeObject(ObjectOutputStream out)
    throws IOException
    {
        out.defaultWriteObject();
        
        out.writeObject(name);
        out.writeInt(type);
        out.writeInt(dataType);
        out.writeObject(targetType);
        out.writeObject(table);
    }
    
    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        
        name = (String) in.readObject();
        type = in.readInt();
        dataType = in.readInt();
        targetType= (String) in.readObject();
        table = (TreeMap) in.readObject();
    }
    
    private boolean equals(Map map1, Map map2)
    {
        if(map1.size() != map2.size()){
            return false;
        }
        
        Iterator iterator = map1.keySet().iterator();

        while (iterator.hasNext()){
            Object key = iterator.next();

            Object value1 = map1.get(key);
            Object value2 = map2.get(key);
            
            if(value1 == null){
                if(value2 != null){
                    return false;
                }
            }
            else if(value1 instanceof String){
                if(!value1.equals(value2)){
                    return false;
                }
            }
            else if(!(value1 instanceof Object[]) || !(value2 instanceof Object[])){
                if(!value1.equals(value2)){
                    return false;
                }
            }
            else {
                Object[] values1 = (Object[]) value1;
                Object[] values2 = (Object[]) value2;
                
                if(values1.length != values2.length){
                    return false;
                }
                
                for(int i=0; i<values1.length; i++){
                    if(!values1[i].equals(values2[i])){
                        return false;
                    }
                }
            }
        }

        return true;
    }
    
    private int tableHash()
    {
        int h = 0;
        Iterator iterator = table.entrySet().iterator();

        while (iterator.hasNext()){
            Map.Entry e = (Map.Entry) iterator.next();
            Object k = e.getKey();
            Object v = e.getValue();
            int vh = (v instanceof Object[]) ? Arrays.hashCode((Object[]) v) : (v == null ? 0 : v.hashCode());

            h += (k == null ? 0 : k.hashCode()) ^ vh;
        }

        return h;
    }

    private int hash(int hashCode, int i)
    {
        return (31 * hashCode)        + i;
    }

    private int hash(int hashCode, String str)
    {
        if(str == null){
            return hashCode;
        }

        return (127 * hashCode) + str.hashCode();
    }

    private int hash(int hashCode, Object obj)
    {
        if(obj == null){
            return hashCode;
        }
        
        return (127 * hashCode) + obj.hashCode();
    }


	public ArrayList getImgColList() {
		return alImgList;
	}
	
	public void addImgColList(String strFieldName){
		this.alImgList.add(strFieldName);
	}
    
	
	//암호화 대상 컬럼 목록을 반환한다.
	public ArrayList getEncColList(){
		return alEncList;
	}
	//Columns 중에 암호화 해야할 항목에 대한 필드명을 지정한다.
	public void addEncColList(String strFieldName){
		this.alEncList.add(strFieldName);
	}
}
