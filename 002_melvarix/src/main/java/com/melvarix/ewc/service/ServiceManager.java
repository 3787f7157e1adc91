package com.melvarix.ewc.service;

import com.melvarix.ewc.config.Configuration;

import java.util.Hashtable;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceManager {

	static Log log = LogFactory.getLog(ServiceManager.class);
	/**
	 * 서비스 클래스명을 조회할 설정 키의 접두사
	 */
	private static final String PREFIX_SERVICE_NAME = "service.";

	/**
	 * lock 객체
	 */
	private static Object requestReaderLock  = new Object();
	private static Object responseWriterLock = new Object();
	
	/**
	 * 설정 정보
	 */
	private static Configuration         configuration;
	private static ServiceResource        resources;
	private static ServiceRequestReader  reqReader;
	private static ServiceResponseWriter resWriter;
	private static List serverList;
	
	//사용자 아이디 리스트
	private static ServiceUser userLists;
	//거절된 유저아이디와 트렌젝션 아이디
	private static Hashtable rejTranList;
	
	private ServiceManager(){}

	/**
	 * 새로운 <CODE>IniServiceRequestReader</CODE>를 반환한다.
	 * 
	 * @return <CODE>ServiceRequestReader</CODE>
	 */
	public static ServiceRequestReader getServiceRequestReader()
	{
		return new IniServiceRequestReader();
	}

	public static ServiceRequestReader getCBServiceRequestReader()
	{
		return new IniCBServiceRequestReader();
	}
	
	public static void setServiceRequestReader(ServiceRequestReader reader)
	{
		synchronized(requestReaderLock){
			reqReader = reader;
		}
	}
	
	/**
	 * 새로운 <CODE>IniServiceResponseWriter</CODE>를 반환한다.
	 * 
	 * @return <CODE>ServiceResponseWriter</CODE>
	 */
	public static ServiceResponseWriter getServiceResponseWriter()
	{
		return new IniServiceResponseWriter();
	}

	public static ServiceResponseWriter getCBServiceResponseWriter()
	{
		return new IniCBServiceResponseWriter();
	}

	public static void setServiceResponseWriter(ServiceResponseWriter writer)
	{
		synchronized(responseWriterLock){
			resWriter = writer;
		}
	}
	
	/**
	 * 거절된 유저와 그의 트렌젝션 리스트를 반환한다.
	 */
	public static Hashtable getRejTranList()
	{
		if(rejTranList == null){
			
		}
		return rejTranList;
	}

	/**
	 * 거절된 유저와 그의 트렌젝션 리스트를 저장한다.
	 */
	public static void setRejTranList(Hashtable rejUserTran){
		rejTranList = rejUserTran;
	}
	/**
	 * 설정 정보를 반환한다.
	 * @return 설정 정보
	 */
	public static Configuration getConfiguration()
	{
		return configuration;
	}

	/**
	 * 설정 정보를 설정한다.
	 * @param conf 설정 정보
	 */
	public static void setConfiguration(Configuration conf)
	{
		configuration = conf;
	}

	/**
	 * 서비스 메시지 자원 정보를 반환한다.
	 * @return 서비스 메시지 자원 정보
	 */
	public static ServiceResource getServiceResource()
	{
		return resources;
	}

	/**
	 * 서비스 메시지 자원 정보를 설정한다.
	 * @param resource 서비스 메시지 자원 정보
	 */
	public static void setServiceResource(ServiceResource resource)
	{
		resources = resource;
	}

	public static List getServerList()
	{
		return serverList;
	}

	public static void setServerList(List list)
	{
		 serverList = list;
	}
	
	//사용자 리스트를 반환한다.
	public static ServiceUser getUserList()
	{
		return userLists;
	}
	
	public static void setUserList(ServiceUser userList)
	{
		userLists = userList;
	}
	
	/**
	 * 서비스 관련 정보를 초기화 한다. 이때 설정 정보와 메시지 자원 정보 모두 
	 * 가 초기화된다.
	 */
	public static void uninitialize()
	{
		configuration = null;
		resources = null;
		reqReader = null;
		resWriter = null;
		serverList = null;
	}
	
	/**
	 * 서비스 이름에 대응하는 서비스 객체를 반환한다. 만약, 서비스 객체를
	 * 생성하지 못한 경우 <CODE>null</CODE>을 반환한다.
	 * 
	 * @param name       서비스명
	 * @return 서비스 객체
	 */
	public static Service getService(String name)
	{
		try{
			String key = (PREFIX_SERVICE_NAME + name);
			String className = configuration.getString(key);
			
			return createService(className);
		}
		catch(Exception ex){

			if(log.isErrorEnabled()){
				log.error("서비스의 생성을 실패하였다. name="+name, ex);
			}
			return null;
		}
	}
	
	private static Service createService(String className)
	throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		Class clazz = Class.forName(className);
		Service service = (Service) clazz.newInstance();
		
		return service;
	}

}
