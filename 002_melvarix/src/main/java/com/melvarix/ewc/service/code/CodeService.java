/*
 * Serves code and zip-code requests, choosing the work by the transaction number in the request
 * header: it looks up code classes, removes or reloads them in the shared CodeData cache, pushes
 * code data to a client through CodeSocket, and searches zip codes. execute dispatches to one
 * handler, and each handler fills the response held in res with a header carrying flag, message
 * and the echoed transactionSeq, usually through one of the sendResultToRequester overloads.
 * Lookups read the cache when caching is on and the cache holds any class; otherwise they query
 * the code_info table, and those DB reads also fill the cache when caching is on. Database access
 * goes through getConnectionManager, which stores the manager, protocol and connector in fields so
 * each finally block can release them. setRequest must be called before execute, since every path
 * reads req.
 */
package com.melvarix.ewc.service.code;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.Service;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResource;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.ewc.util.StringUtilities;
import com.melvarix.wasf.cm.ConnectionManager;
import com.melvarix.wasf.cm.Connector;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 코드를 제공하는 서비스
 */
public class CodeService implements Service
{
	/**
	 * Request given by setRequest; every handler and getHeader read its ServiceDataList, so it
	 * must be set before execute.
	 */
	private ServiceRequest req;
	private ServiceResponse res;
	/**
	 * Defaults to true and is overwritten from service.code.isCache when a configuration exists;
	 * when false, unloadCode and reloadCode reply 40403 and lookups always query the database.
	 */
	private boolean isCache = true;
	/**
	 * Default zip-code search scope, used by retrieveZipCode when the request gives none; "Dong"
	 * unless the configuration supplies service.code.searchScope.
	 */
	private String scope;
	private ServiceResource resource;
	/**
	 * Set at the start of execute; getCodeData also checks it to send partial results through
	 * CodeSocket instead of the response when it equals "pushCode".
	 */
	private String transactionNo;
	private Configuration config; // 서비스 설정 파일에 대한 것
	static Log log = LogFactory.getLog(CodeService.class);
	/**
	 * Suffix of the connection protocol name built in getConnectionManager, shared by code and
	 * zip-code queries.
	 */
	private String host;
	/**
	 * Shared by all DB methods: each one creates it and its finally block closes it and sets it to
	 * null, so two DB calls on one instance must not overlap.
	 */
	private Statement stmt = null;
	/**
	 * cm, ctor and protocol are set by getConnectionManager and read by the finally blocks to hand
	 * the connector back to the manager; they hold the values of the latest connection.
	 */
	private ConnectionManager cm;
	private Connector ctor;
	private String protocol;
	private int encode;
	private int decode;
	
	/**
	 * 서비스 설정에 대한 정보를 얻어 와서 처리함.
	 */
	public CodeService()
	{
		log.debug("Code Service Contructor --- 시작");

		// Gives getResponse a non-null response even when setResponse is never called.
		res = new ServiceResponse();

		// 서비스 설정 파일인 Configuration객체 얻기
		config = ServiceManager.getConfiguration();
	
		// 서비스 설정의 기초 정보에 대한 것
		scope = "Dong";
		// A null configuration keeps the defaults, caching on and scope "Dong".
		if(config != null)
		{
			isCache = config.getBoolean("service.code.isCache");
			scope = config.getString("service.code.searchScope");
		}
		log.debug("캐쉬여부 = [" + isCache + "]");
		log.debug("검색 scope = [" + scope + "]");

		// resource 얻기
		resource = ServiceManager.getServiceResource();
		
		host = config.getString("service.amount.amountdb");
		log.debug("Code Service Contructor --- 종료");
	}

	public void execute()
	{
		// transactionNo를 사용하여 각 기능을 분리하여야 한다.
		transactionNo = getTransactionNo();

		log.debug("execute() --- 시작");
		log.debug("transactionNo = [" + transactionNo + "]");

		// An absent or unknown transactionNo matches no branch, so the response keeps whatever
		// list res already held.
		if("retrieveCode".equals(transactionNo))
		{
			retrieveCode();
		}
		else if("unloadCode".equals(transactionNo))
		{
			unloadCode();
		}
		else if("reloadCode".equals(transactionNo))
		{
			reloadCode();
		}
		else if("pushCode".equals(transactionNo))
		{
			pushCode();
		}
		else if("retrieveZipcode".equals(transactionNo))
		{
			retrieveZipCode();
		}

		log.debug("execute() --- 종료");
	}


	/**
	 * 코드 조회 : 요청된 구분에 따라서 코드를 검색하여 응답한다.
	 */
	private void retrieveCode()
	{
		log.debug("retrieveCode() --- 시작");

		String name = null;
		String searchWord = null;

		// 코드에 대한 조회 조건을 셋팅한다.
		ServiceDataList list = req.getServiceDataList();
		ServiceData sData = null;

		// Reads name and searchWord from the first business-logic entry (type 2) only;
		// getKeyValue, by contrast, keeps the last one.
		for(int i = 0; i < list.size(); i++)
		{
			sData = (ServiceData)list.get(i);
			if(sData.getType() == 2)
			{
				name = sData.get("name");
				searchWord = sData.get("searchWord");
				break;
			}
		}

		log.debug("검색 분류 = [" + name + "], 검색어 = [" + searchWord + "]");

		Vector vData = null;

		// 코드 요청시 코드 DB에서 조건에 만족하는 코드를 검색해온다.
		if(isCache && (CodeData.getInstance().countCodes() != 0))
		{
			// The cache is used only when enabled and non-empty; with an empty cache the DB path
			// runs, and it fills the cache when caching is on.
			vData = (Vector)getCacheCodeData(name, searchWord);
		}
		else
		{
			vData = (Vector)getCodeData(name, searchWord);
		}

		// Null means the helper has already written an error or partial response, so returning
		// keeps that response.
		if(vData == null)
		{
			return;
		}

		// On success the found ServiceData entries follow a 20000 header in the response.
		log.debug("코드 DB 검색 결과 = [" + vData + "]");

		// 검색해온 결과를 요청자에게 알린다.
		sendResultToRequester(vData);

		log.debug("retrieveCode() --- 종료");
	}

	/**
	 * 캐싱된 코드들을 제거하는 메소드
	 */
	private void unloadCode()
	{
		log.debug("unloadCode() : 서버캐싱 코드 제거 --- 시작");
		
		// flag 데이터 셋팅
		int flag;
		
		// With caching off there is nothing to remove, so the request is refused with 40403.
		if (!isCache)
		{
			flag = 40403;
			sendResultToRequester(40403, resource.getServiceMessage(flag));
			log.debug("코드 캐싱 여부 검사 오류 flag = [" + flag +"], message = [" + resource.getServiceMessage(flag) + "]");
			return;
		}

		// 클라이언트에서 요청한 코드 구분자를 가져와서 캐시된 코드데이터들을 제거한다.
		String name = getKeyValue("name");

		// 코드값 필수 검사
		if(name == null || "".equals(name))
		{
			// A class name is required; null or empty gives 40408.
			sendResultToRequester(40408, resource.getServiceMessage(40408));
			return;
		}
		
		CodeData codeData = CodeData.getInstance();

		// codeData 객체를 얻어와서 unloadCode를 실행한다.
		// 캐시 제거에 실패하든 아니든 클라이언트에게 결과를 알려줘야 한다.
		if(!"*".equals(name))
		{
			// Names are '|'-separated and each must be cached; processing stops at the first
			// unknown one with 40404, after names before it were already removed, e.g. "A|X|B"
			// with X uncached removes A, keeps B and replies 40404.
			String[] names = StringUtilities.split(name, '|');
			for(int i = 0; i < names.length; i++)
			{
				if(!codeData.containsCode(names[i]))
				{
					sendResultToRequester(40404, resource.getServiceMessage(40404));
					return;
				}
				else
				{
					codeData.removeCode(names[i]);
				}
			}
		
			log.debug("제거후 캐시되어 있는 코드 데이터 = [" + codeData + "]");
			log.debug("요청한 코드 제거 완료");
		}
		else
		{
			// "*" clears every cached class at once.
			codeData.clearCode();			
			log.debug("제거후 캐시되어 있는 코드 데이터 = [" + codeData + "]");
			log.debug("캐시되어 있는 전체 코드 제거 완료");
		}

		// 20000 is sent only after all requested removals succeeded.
		flag = 20000;
		sendResultToRequester(flag, resource.getServiceMessage(flag));

		log.debug("unloadCode() : 서버캐싱 코드 제거 --- 종료");
	}

	/**
	 * 캐싱된 코드를 재적재하는 메소드
	 */
	private void reloadCode()
	{
		log.debug("reloadCode() : 캐싱 코드 재적재 --- 시작");

		// 요청한 코드를 DB에서 가져온다. 이 때 클라이언트가 전체를 요청한 경우는 모든 코드를 가져오도록 한다.
		Connection con = null;
		// sql and countSql are parallel: index i holds the row query and the count query for the
		// i-th requested class.
		String sql[] = null;
		String countSql[] = null;
		// Collects names whose count was zero, each followed by '|'.
		String badResult = new String();
		
		ResultSet rs = null;
		
		// flag 데이터 셋팅
		int flag;
		
		if (!isCache)
		{
			flag = 40403;
			sendResultToRequester(40403, resource.getServiceMessage(flag));
			log.debug("코드 캐싱여부 검사 오류 flag = [" + flag +"], message = [" + resource.getServiceMessage(flag) + "]");
			return;
		}

		// 클라이언트에서 요청한 코드 구분자를 가져온다.
		String name = getKeyValue("name");
		
		// 코드가 없는 경우
		if(name == null || "".equals(name))
		{
			sendResultToRequester(40408, resource.getServiceMessage(40408));
			return;
		}

		try
		{
			con = getConnectionManager(host);
			stmt = con.createStatement();

			// 조회 쿼리를 만든다.
			if(!name.equals("*"))
			{
				String [] names = StringUtilities.split(name, '|');
				sql = new String[names.length];
				countSql = new String[names.length];
				for(int i = 0; i < sql.length; i++)
				{
					// Each class name goes through escapeSql before being placed inside the quoted
					// literal.
					sql[i] = "select * from code_info where code_class='" + escapeSql(names[i]) + "'";
					countSql[i] = "select count(*) from code_info where code_class='" + escapeSql(names[i]) + "'";
				}
			}
			else
			{
				sql = new String[1];
				countSql = new String[1];
				// Ordering by code_class keeps a class's rows adjacent, which the grouping loop
				// below relies on.
				sql[0] = "select * from code_info order by code_class";
				countSql[0] = "select count(*) from code_info";
			}

			for(int i = 0; i < sql.length; i++)
			{
				log.debug("코드조회 sql[" + i + "] = [" + sql[i] + "]");
			}

			if(name.equals("*"))
			{
				rs = stmt.executeQuery(sql[0]);

				String [] eachData = null;
				String code_class = "";		// 현재 결과셋의 코드분류
				int count = 0;
				Vector vData = new Vector();
				// Buffers every row as [code_class, code, name] so the grouping loop can look one
				// row ahead.
				while(rs.next())
				{
					eachData = new String[3];
					eachData[0] = rs.getString("code_class");
					eachData[1] = rs.getString("code");
					eachData[2] = rs.getString("name");

					vData.addElement(eachData);
					count++;
				}

				log.debug("전체조회 = [" + vData + "]");

				// An empty table replies 40402 and leaves the cache untouched.
				if(count == 0)
				{
					sendResultToRequester(40402, resource.getServiceMessage(40402));
					return;
				}

				Code code = new Code();

				for(int i = 0; i < vData.size(); i++)
				{
					eachData = (String [])vData.elementAt(i);
					code.addCode(eachData[1], eachData[2]);

					// A class closes when its row is the last or the next row's class differs;
					// e.g. rows A/01, A/02, B/01 store A with two codes at i=1 and B with one at
					// i=2, each in a fresh Code.
					if(i == vData.size() - 1 || !eachData[0].equals(((String [])vData.elementAt(i + 1))[0]))
					{
						CodeData.getInstance().addCode(eachData[0], code);
						code = new Code();
					}
				}

				// After the loop code points to the fresh Code made after the last group, so this
				// log shows an empty object.
				log.debug("생성된 코드 객체 = [" + code + "]");
			}
			// 전체 조회가 아닌 하나의 코드를 요청한 경우
			// 있는 코드의 경우 결과를 저장하고... 아닌 코드의 경우는 에러처리한다.
			else
			{
				String [] names = StringUtilities.split(name, '|');
				
				Code code = null;

				int count = 0;
				for(int i = 0; i < sql.length; i++)
				{
					// The count query runs first; classes with rows are loaded into the cache,
					// classes without are noted in badResult.
					rs = stmt.executeQuery(countSql[i]);
					rs.next();
					if(rs.getInt(1) != 0)
					{
						rs = stmt.executeQuery(sql[i]);
					
						code = new Code();
					
						while(rs.next())
						{
							code.addCode(rs.getString("code"), rs.getString("name"));
						}

						// The loaded class is cached under the requested name, not the DB column
						// value.
						CodeData.getInstance().addCode(names[i], code);
					}
					else
					{
						count++;
						badResult = badResult + names[i] + "|";

						// 없는 데이터를 요청한 경우
						if(i == (sql.length - 1)) // 마지막에 다다를 경우
						{
							// Reached only when the last class is absent: if every class was
							// absent the reply is 40402, otherwise 40406 lists them, e.g. "X|Y|"
							// trimmed to "X|Y"; classes loaded earlier stay cached.
							if(StringUtilities.isEmpty(badResult))
							{
								continue;
							}
							else
							{
								if(count == sql.length)
								{
									sendResultToRequester(40402, resource.getServiceMessage(40402));
									return;
								}
								else
								{
									badResult = badResult.substring(0, badResult.length() - 1);
									sendResultToRequester(40406, resource.getServiceMessage(40406) + "[" + badResult + "]");
									return;
								}
							}
						}
					}
				}

				log.debug("생성된 코드 객체 = [" + code + "]");
			}

			log.debug("DB에서 코드 조회해서 Code객체 생성 Code = [" + CodeData.getInstance().toString() + "]");
			// Reached when the last class had rows; any earlier absent classes still produce 40406
			// with their trimmed list, otherwise 20000.
			if(!StringUtilities.isEmpty(badResult))
			{
				badResult = badResult.substring(0, badResult.length() - 1);
				
				sendResultToRequester(40406, resource.getServiceMessage(40406) + "[" + badResult + "]");
			}
			else
			{
				sendResultToRequester(20000, resource.getServiceMessage(20000));
			}

			log.debug("reloadCode() : 캐싱 코드 재적재 --- 종료");
		}
		catch(ClassNotFoundException ce)
		{
			// Class loading, SQL and any other failure all reply 40401; only the log level
			// differs.
			sendResultToRequester(40401, resource.getServiceMessage(40401));
			if(log.isErrorEnabled())
			{
				log.error("ClassNotFoundException : " + ce);
			}
		}
		catch(SQLException se)
		{
			sendResultToRequester(40401, resource.getServiceMessage(40401));
			if(log.isWarnEnabled())
			{
				log.warn("SQLException : " + se);
			}
		}
		catch(Exception e)
		{
			sendResultToRequester(40401, resource.getServiceMessage(40401));
			if(log.isWarnEnabled())
			{
				log.warn("Exception : " + e);
			}
		}
		finally
		{
			try
			{
				// Closes the result set and the shared statement; a close failure is ignored so
				// the connector release below still runs.
				if (rs != null)
				{
					rs.close();
				}
		
				if (stmt != null)
				{
					stmt.close();
				}
				
				rs = null;
				stmt = null;
			}
			catch (SQLException wse )
			{
				;
			}
		
			// Runs on every exit, including early returns from the try, handing the connector for
			// protocol back to the ConnectionManager.
			if(cm != null)
			{
				cm.release(protocol, ctor);
			}
		}
	}
	
	/**
	 * 요청한 코드 데이터를 조회하여 클라이언트에게 소켓으로 직접 전달한다.
	 */
	private void pushCode()
	{ 
		log.debug("pushCode() : Client 코드 재적재 요청 --- 시작");

		// 코드분류를 가져와서 검색을 먼저한다.
		String name = null;

		// 코드에 대한 조회 조건을 셋팅한다.
		ServiceDataList list = req.getServiceDataList();
		ServiceData sData = null;

		// Same first type-2 lookup as retrieveCode, but no searchWord is passed, so every code of
		// each class is gathered.
		for(int i = 0; i < list.size(); i++)
		{
			sData = (ServiceData)list.get(i);
			if(sData.getType() == 2)
			{
				name = sData.get("name");
				break;
			}
		}
		log.debug("코드 분류 name = [" + name + "]");

		Vector vData = null;

		if(isCache && CodeData.getInstance().countCodes() != 0)
		{
			vData = (Vector)getCacheCodeData(name, null);
		}
		else
		{
			vData = (Vector)getCodeData(name, null);
		}

		// Null means a reply was already made; for pushCode, getCodeData may already have sent
		// partial results through CodeSocket.
		if(vData == null)
		{
			return;
		}

		log.debug("DB에서 검색해 온 Code데이터 = [" + vData + "]");

		// 클라이언트에게 코드 데이터를 전달한다.
		CodeSocket conSocket = new CodeSocket(this, req, vData, null);
		// run is called directly, so delivery happens on this thread before pushCode returns; the
		// null argument means no bad class names, and no response list is set here on success.
		conSocket.run();

		log.debug("pushCode() : Client 코드 재적재 요청 --- 종료");
	}

	/**
	 * 우편번호 조회 : 구분에 따라서 우편번호를 검색하여 응답한다.
	 */
	private void retrieveZipCode()
	{
		log.debug("retrieveZipCode() : 우편번호 조회 --- 시작");
		
		// 검색어를 가져와서 검색대상을 조회한다.
		String searchWord = getKeyValue("searchWord");
		
		// 검색어 필수 검사
		if(StringUtilities.isEmpty(searchWord))
		{
			// A search word is required; empty gives 40405.
			sendResultToRequester(40405, resource.getServiceMessage(40405));
			return;
		}
		
		// 검색 Scope 검사
		String searchScope = getKeyValue("searchScope");
		// An empty scope falls back to the configured scope field.
		if(StringUtilities.isEmpty(searchScope))
		{
			searchScope = scope;
		}

		log.debug("검색어=[" + searchWord + "], 검색 Scope=[" + searchScope + "]");

		// 시작에 대한 serviceData생성해서 받아온다.
		ServiceDataList list = new ServiceDataList();
		// The 20000 header is built before querying; if getZipData fails it sets its own error
		// list on res and this list is dropped.
		list.add(this.getHeader(20000, resource.getServiceMessage(20000)));
		
		ServiceData sData = getZipData(searchScope, searchWord);

		if(sData == null)
		{
			return;
		}

		list.add(sData);

		log.debug("우편번호 조회 결과 = [" + list + "]");

		// 검색해온 결과를 요청자에게 알린다.
		res.setServiceDataList(list);

		log.debug("retrieveZipCode() : 우편번호 조회 --- 종료");
	}

	private ServiceData getHeader(int flag, String message)
	{
		// Type 1 marks the header; transactionSeq is copied from the request header so the
		// requester can pair response and request, and flag travels as a string.
		ServiceData serviceData = new ServiceData("header", 1); // 헤더타입

		// 요청에 대한 transactionSeq를 응답시에도 필수적으로 사용하여야함.
		serviceData.add("transactionSeq", req.getServiceDataList().get("header").get("transactionSeq"));
		serviceData.add("flag", new Integer(flag).toString());
		serviceData.add("message", message);

		return serviceData;
	}

	/**
	 * 캐시에서 코드 데이터 얻어오기
	 *	@param name : 코드 종류 
	 *	@param searchWord : 코드 검색어(요청에 따라서는 null로 할수 있다.)
	 *
	 *	@return vector : 캐시에서 얻어온 코드값 
	 */
	private Vector getCacheCodeData(String name, String searchWord)
	{
		log.debug("getCacheCodeData() : Cache에서 코드 조회 --- 시작");

		Vector vector = new Vector();

		// serviceData생성	
		ServiceData serviceData = null;

		CodeData codeData = CodeData.getInstance();
		String[] keys = null;
		Code code = null;
		
		String strCode = "";
		String value = "";

		// Collects requested class names that are not cached, each followed by '|'.
		String badResult = new String();
		// 모든 코드분류를 다 조회하는 경우
		// 코드 분류이름, {code명, name}개로 만들어야 한다.
		if(name != null && !"".equals(name))
		{
			// For "*", each cached class becomes one ServiceData named after the class, dataType 2
			// and target "code", whose code and value fields are '|'-joined lists in code.keys()
			// order.
			if(name.equals("*"))
			{
				log.debug("Cache에서 전체 코드 조회");

				String [] names = codeData.keys();
				
				//CodeData 에서 코드를 가져와서 생성한다.
				for(int i = 0; i < names.length; i++)
				{
					code = codeData.getCode(names[i]);
					keys = code.keys();
					
					strCode = "";
					value = "";
					serviceData = new ServiceData(names[i]);
					serviceData.setDataType(2);
					serviceData.setTargetType("code");
					
					// 코드 분류를 만들고 ServiceData를 만든다.
					for(int j = 0; j < keys.length; j++)
					{
						// code값에 대해서 검색어가 있는 경우는 검색어에 대한 코드에 해당한 값만 유일하게 serviceData로 만든다.
						if(searchWord != null)
						{
							// With a search word only entries whose value equals it are kept; e.g.
							// 01→x, 02→y with searchWord "y" give code "02", value "y".
							if(code.getCode(keys[j]).equals(searchWord))
							{
								strCode = strCode + keys[j] + "|";
								value = value + code.getCode(keys[j]) + "|";
							}
						}
						// 아닌 경우는 모두 다 serviceData로 만든다.
						else
						{
							strCode = strCode + keys[j] + "|";
							value = value + code.getCode(keys[j]) + "|";
						}
					}

					// A class with no matching entry aborts the whole lookup with 40402 and
					// returns null, sending the classes built so far.
					if(strCode.length() == 0 || value.length() == 0)
					{
						sendResultToRequester(vector, 40402, resource.getServiceMessage(40402));
						return null;
					}

					// Drops the trailing separator, e.g. "01|02|" becomes "01|02".
					strCode = strCode.substring(0, strCode.length() - 1);
					value = value.substring(0, value.length() - 1);
					
					serviceData.add("code", strCode);
					serviceData.add("value", value);

					vector.addElement(serviceData);
				}
				
				log.debug("Cache에서 코드 조회한 결과 vector = [" + vector + "]");
			}
			// 전체 조회가 아닌 하나의 코드를 요청한 경우
			// 있는 코드의 경우 결과를 저장하고... 아닌 코드의 경우는 에러처리한다.
			else
			{
				log.debug("Cache에서 특정 코드 조회");

				String [] names = StringUtilities.split(name, '|');

				//CodeData 에서 코드를 가져와서 생성한다.
				for(int i = 0; i < names.length; i++)
				{
					code = codeData.getCode(names[i]);

					// 코드가 존재하지 않는 경우 badResult에 추가한다.
					if(code == null)
					{
						badResult = badResult + names[i] + "|";
					}

					// Once any name is missing, later names are only checked for absence: found
					// ones are skipped and missing ones appended.
					if(!StringUtilities.isEmpty(badResult))
					{
						continue;
					}

					keys = code.keys();
					
					strCode = "";
					value = "";
					serviceData = new ServiceData(names[i]);
					serviceData.setDataType(2);
					serviceData.setTargetType("code");
					
					// 코드 분류를 만들고 ServiceData를 만든다.
					for(int j = 0; j < keys.length; j++)
					{
						// code값에 대해서 검색어가 있는 경우는 검색어에 대한 코드에 해당한 값만 유일하게 serviceData로 만든다.
						if(searchWord != null)
						{
							if(code.getCode(keys[j]).equals(searchWord))
							{
								strCode = strCode + keys[j] + "|";
								value = value + code.getCode(keys[j]) + "|";
							}
						}
						// 아닌 경우는 모두 다 serviceData로 만든다.
						else
						{
							strCode = strCode + keys[j] + "|";
							value = value + code.getCode(keys[j]) + "|";
						}
					}

					if(strCode.length() == 0 || value.length() == 0)
					{
						sendResultToRequester(vector, 40402, resource.getServiceMessage(40402));
						return null;
					}
					
					strCode = strCode.substring(0, strCode.length() - 1);
					value = value.substring(0, value.length() - 1);
					
					serviceData.add("code", strCode);
					serviceData.add("value", value);
				
					vector.addElement(serviceData);
				}
			}
			
			// e.g. "A|X|B|Y" with X and Y uncached sends only A's data under 40406 with "[X|Y]"
			// and returns null.
			if(!StringUtilities.isEmpty(badResult))
			{
				badResult = badResult.substring(0, badResult.length() - 1);
				
				sendResultToRequester(vector, 40406, resource.getServiceMessage(40406) + "[" + badResult + "]");

				return null;
			}
		}
		else
		{
			// Null or empty name replies 40408.
			sendResultToRequester(40408, resource.getServiceMessage(40408));
			return null;
		}
			
		return vector;
	}

	/**
	 * DB에서 코드 데이터 얻어오기
	 *	@param name : 코드 종류 
	 *	@param searchWord : 코드 검색어(요청에 따라서는 null로 할수 있다.)
	 *
	 *	@return vector : DB에서 얻어온 코드값 
	 */
	private Vector getCodeData(String name, String searchWord)
	{
		log.debug("getCodeData() : DB에서 코드 조회 --- 시작");
		
		Connection con = null;

		String code = "";
		String value = "";
		
		String sql[] = null;
		String countSql[] = null;

		Vector vector = new Vector();
		ServiceData serviceData = null;

		String badResult = new String();

		ResultSet rs = null;

		try
		{
			// Checked before a connection is taken; the finally block still runs on this return.
			if(name == null || "".equals(name))
			{
				sendResultToRequester(40408, resource.getServiceMessage(40408));
				return null;
			}

			con = getConnectionManager(host);
			stmt = con.createStatement();

			// 조회 쿼리를 만든다.
			if(!name.equals("*"))
			{
				String [] names = StringUtilities.split(name, '|');
				String [] searchWords = null;
				// Search words are split by '|' and matched to classes by position; a non-empty
				// word at index i adds a name filter to class i's queries, e.g. "A|B" with "x|y"
				// filters A by x and B by y.
				if(!StringUtilities.isEmpty(searchWord))
				{
					searchWords = StringUtilities.split(searchWord, '|');
				}

				sql = new String[names.length];
				countSql = new String[names.length];

				for(int i = 0; i < names.length; i++)
				{
					sql[i] = "select * from code_info where code_class='" + escapeSql(names[i]) + "'";
					countSql[i] = "select count(*) from code_info where code_class='" + escapeSql(names[i]) + "'";
					if(searchWords != null && !StringUtilities.isEmpty(searchWords[i]))
					{
						sql[i] += (" and name='" + escapeSql(searchWords[i]) + "'");
						countSql[i] += (" and name='" + escapeSql(searchWords[i]) + "'");
					}
				}
			}
			else
			{
				sql = new String[1];
				countSql = new String[1];
				sql[0] = "select * from code_info order by code_class";
				countSql[0] = "select count(*) from code_info";
			}

			if(name.equals("*"))
			{
				rs = stmt.executeQuery(sql[0]);

				String [] eachData = null;
				String code_class = "";		// 현재 결과셋의 코드분류
				int count = 0;
				Vector vData = new Vector();
				while(rs.next())
				{
					eachData = new String[3];
					eachData[0] = rs.getString("code_class");
					eachData[1] = rs.getString("code");
					eachData[2] = rs.getString("name");

					vData.addElement(eachData);
					count++;
				}

				if(count == 0)
				{
					sendResultToRequester(40402, resource.getServiceMessage(40402));
					return null;
				}

				Code objCode = new Code();

				// Each row's code and name join the running strings; at a class boundary they are
				// trimmed and emitted as one ServiceData, then reset, e.g. A/01/x, A/02/y, B/01/z
				// give A with "01|02" and "x|y", B with "01" and "z".
				for(int i = 0; i < vData.size(); i++)
				{
					eachData = (String [])vData.elementAt(i);
					code = code + eachData[1] + "|";
					value = value + eachData[2] + "|";
					code_class = eachData[0];

					if(i == vData.size() - 1 || !eachData[0].equals(((String [])vData.elementAt(i + 1))[0]))
					{
						code = code.substring(0, code.length() - 1);
						value = value.substring(0, value.length() - 1);
						
						serviceData = new ServiceData(eachData[0]);
						serviceData.setDataType(2);
						serviceData.setTargetType("code");
						
						serviceData.add("code", code);
						serviceData.add("value", value);
						
						vector.addElement(serviceData);
						
						code = "";
						value = "";
					}

					// The same boundary test fills the cache with one Code per class when caching
					// is on.
					if(isCache)
					{
						objCode.addCode(eachData[1], eachData[2]);

						if(i == vData.size() - 1 || !eachData[0].equals(((String [])vData.elementAt(i + 1))[0]))
						{
							CodeData.getInstance().addCode(eachData[0], objCode);
							objCode = new Code();
						}
					}
				}
			}
			// 전체 조회가 아닌 하나의 코드를 요청한 경우
			// 있는 코드의 경우 결과를 저장하고... 아닌 코드의 경우는 에러처리한다.
			else
			{
				String [] names = StringUtilities.split(name, '|');

				Code objCode = null;

				int count = 0;
				for(int i = 0; i < sql.length; i++)
				{
					// The count query ensures at least one row before building, which the trimming
					// at the end of the row loop needs.
					rs = stmt.executeQuery(countSql[i]);
					rs.next();
					
					if(rs.getInt(1) != 0)
					{
						rs = stmt.executeQuery(sql[i]);
					
						objCode = new Code();
						
						while(rs.next())
						{
							objCode.addCode(rs.getString("code"), rs.getString("name"));
							code = code + rs.getString("code") + "|";
							value = value + rs.getString("name") + "|";
						}

						code = code.substring(0, code.length() - 1);
						value = value.substring(0, value.length() - 1);
						
						serviceData = new ServiceData(names[i]);
						serviceData.setDataType(2);
						serviceData.setTargetType("code");

						serviceData.add("code", code);
						serviceData.add("value", value);

						vector.addElement(serviceData);

						code = "";
						value = "";

						// The loaded Code is cached under the requested name only when caching is
						// on.
						if(isCache)
						{
							CodeData.getInstance().addCode(names[i], objCode);
						}						
					}
					else
					{
						count++;
						badResult = badResult + names[i] + "|";
						
						// 없는 데이터를 요청한 경우
						if( i == (sql.length - 1) ) 	// 마지막에 다다를 경우
						{
							if(StringUtilities.isEmpty(badResult))
							{
								continue;
							}
							else
							{
								if(count == sql.length)
								{
									sendResultToRequester(40402, resource.getServiceMessage(40402));
									return null;
								}
								else
								{
									// Trims the last separator; for pushCode the found classes and
									// the bad names go through CodeSocket and the response is not
									// set.
									badResult = badResult.substring(0, badResult.length() - 1);

									// pushCode()를 통해 Client 코드값 재적재 요청이 올경우
									// 응답은 보내지 않고, Socket로 직접 데이터 전달
									if("pushCode".equals(transactionNo))
									{
										// 코드데이터를 클라이언트에게 전달...
										CodeSocket conSocket = new CodeSocket(this, req, vector, badResult);
										conSocket.run();

										return null;
									}

									// Otherwise 40406 lists the absent names and sends the classes
									// found so far.
									sendResultToRequester(vector, 40406, resource.getServiceMessage(40406) + "[" + badResult + "]");
								
									return null;
								}
							}
						}
					}
				}
			}
		}
		catch(ClassNotFoundException ce)
		{
			// Every failure replies 40401 and returns null so callers stop.
			sendResultToRequester(40401, resource.getServiceMessage(40401));
			if(log.isErrorEnabled())
			{
				log.error("ClassNotFoundException : " + ce);
			}
			return null;
		}
		catch(SQLException se)
		{
			sendResultToRequester(40401, resource.getServiceMessage(40401));
			if(log.isWarnEnabled())
			{
				log.warn("SQLException : " + se);
			}
			return null;
		}
		catch(Exception e)
		{
			sendResultToRequester(40401, resource.getServiceMessage(40401));
			if(log.isWarnEnabled())
			{
				log.warn("Exception : " + e);
			}
			return null;
		}
		finally
		{
			// Closes the result set and shared statement, ignoring close failures so the release
			// below still runs.
			try
			{
				if (rs != null)
				{
					rs.close();
				}
		
				if (stmt != null)
				{
					stmt.close();
				}
				
				rs = null;
				stmt = null;
			}
			catch (SQLException wse )
			{
				;
			}
		
			if(cm != null)
			{
				cm.release(protocol, ctor);
			}
		}
		
		// pushCode()를 통해 Client 코드값 재적재 요청이 올경우
		// 응답은 보내지 않고, Socket로 직접 데이터 전달
		if(!StringUtilities.isEmpty(badResult)) 
		{
			// Reached when the last class had rows but earlier ones were absent; here CodeSocket
			// gets badResult with its trailing '|', while the response path trims it first.
			if("pushCode".equals(transactionNo))
			{
				// 코드데이터를 클라이언트에게 전달...
				CodeSocket conSocket = new CodeSocket(this, req, vector, badResult);
				conSocket.run();

				return null;
			}

			badResult = badResult.substring(0, badResult.length() - 1);
			
			sendResultToRequester(vector, 40406, resource.getServiceMessage(40406) + "[" + badResult + "]");

			return null;
		}
		
		log.debug("getCodeData() : DB에서 코드 조회 --- 종료");

		// A non-null vector means every requested class was found; the caller adds the 20000
		// header.
		return vector;
	}
	
	/**
	 * 우편번호를 DB에서 가져오는 경우
	 */
	private ServiceData getZipData(String searchScope, String searchWord)
	{
		log.debug("getZipData() --- 시작");

		Connection con = null;
		ResultSet rs = null;
		// An empty or unrecognized scope leaves no where clause, so every zip_code row is read;
		// the scope is lower-cased first, so "Dong" matches "dong".
		String sql = "select * from zip_code";
		if(!StringUtilities.isEmpty(searchScope))
		{
			searchScope = searchScope.toLowerCase();
			if("gugun".equals(searchScope))
			{
				sql = sql + " where gugun='" + escapeSql(searchWord) + "'";
			}
			else if("dong".equals(searchScope))
			{
				sql = sql + " where dong='" + escapeSql(searchWord) + "'";
			}
			else if("ri".equals(searchScope))
			{
				sql = sql + " where ri='" + escapeSql(searchWord) + "'";
			}
		}

		String zipcode = null;
		String sido = null;
		String gugun = null;
		String dong = null;
		String ri = null;
		String startBunji = null;
		String endBunji = null;

		ServiceDataList reqList = req.getServiceDataList();
		String title = null;
		// The result ServiceData takes its name from the last type-2 request entry.
		for(int i = 0; i < reqList.size(); i++)
		{
			if(reqList.get(i).getType() == 2)
			{
				title = reqList.get(i).getName();
			}
		}

		ServiceData sData = new ServiceData(title);
		sData.setDataType(2);
		sData.setTargetType("zipcode");

		try
		{
			con = getConnectionManager(host);
			stmt = con.createStatement();
			rs = stmt.executeQuery(sql);

			boolean isData = false;
			int count = 0;
			//  ServiceData를 생성해서 결과 값을 저장한다.
			while(rs.next())
			{
				// All rows go into the one ServiceData, with seven add calls per row.
				sData.add("zipcode", StringUtilities.getString(rs.getString("zipcode")));
				sData.add("sido", StringUtilities.getString(rs.getString("sido")));
				sData.add("gugun", StringUtilities.getString(rs.getString("gugun")));
				sData.add("dong", StringUtilities.getString(rs.getString("dong")));
				sData.add("ri", StringUtilities.getString(rs.getString("ri")));
				sData.add("start_bunji", StringUtilities.getString(rs.getString("start_bunji")));
				sData.add("end_bunji", StringUtilities.getString(rs.getString("end_bunji")));

				isData = true;
				count++;
			}
			
			// No rows replies 40402 and returns null.
			if(!isData)
			{
				sendResultToRequester(40402, resource.getServiceMessage(40402));
				return null;
			}
		}
		catch(SQLException se)
		{
			// Failures reply 40401 and return null, so retrieveZipCode keeps that reply.
			sendResultToRequester(40401, resource.getServiceMessage(40401));
			if(log.isWarnEnabled())
			{
				log.warn("SQLException : " + se);
			}
			return null;
		}
		catch(Exception e)
		{
			sendResultToRequester(40401, resource.getServiceMessage(40401));
			if(log.isWarnEnabled())
			{
				log.warn("Exception : " + e);
			}
			return null;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
		
				if (stmt != null)
				{
					stmt.close();
				}
				
				rs = null;
				stmt = null;
			}
			catch (SQLException wse )
			{
				;
			}
		
			// Hands the connector back on every exit, including the early returns above.
			if(cm != null)
			{
				cm.release(protocol, ctor);
			}
		}

		log.debug("getZipData() --- 종료");

		return sData;
	}

	/**
	 * SQL 문자열 리터럴에 들어갈 값의 작은따옴표를 이스케이프한다.
	 */
	private static String escapeSql(String value)
	{
		// Doubles each single quote, e.g. O'Neil becomes O''Neil, so the value stays inside the
		// quoted literal; null returns null, which concatenates as "null".
		return (value == null) ? null : value.replace("'", "''");
	}

	private String getTransactionNo()
	{
		// The header is found by name; without one the result is null, which matches no branch in
		// execute.
		ServiceData sData = (ServiceData)req.getServiceDataList().get("header");

		return (sData == null) ? null:(String)sData.get("transactionNo");
	}

	/**
	 * 요청한 비지니스로직의 데이터에서 인자으로 지정한 key에 대한 값을 가져와서 응답한다.
	 */
	private String getKeyValue(String key)
	{
		String name = null;
		
		// Scans every entry, so the last type-2 entry holding the key wins; null when none does.
		for(int i = 0; i < req.getServiceDataList().size(); i++)
		{
			ServiceData sData = (ServiceData)req.getServiceDataList().get(i);
			if(sData.getType() == 2)	// 비지니스 로직 타입인 경우
			{
				name = sData.get(key);
			}
		}

		return name;
	}

	/**
	 * 요청자에게 결과 알리기(정상적으로 처리된 경우)
	 * @param vData
	 */
	private void sendResultToRequester(Vector vData)
	{
		int flag = 20000;
		// This built-in message is used only when no service resource was obtained.
		String message = "정상적으로 수행되었습니다.";

		if(resource != null)
		{
			message = resource.getServiceMessage(flag);
		}
		
		sendResultToRequester(vData, flag, message);
	}

	/**
	 * 요청자에게 결과 알리기
	 * @param vData
	 * @param flag
	 * @param message
	 */
	private void sendResultToRequester(Vector vData, int flag, String message)
	{
		log.debug("요청자에게 결과 알리기");

		ServiceDataList list = new ServiceDataList();

		list.add(this.getHeader(flag, message));

		// The header comes first, then the data entries in order; the list replaces any list
		// already on the response, so the last call wins.
		for(int i = 0; i < vData.size(); i++)
		{
			list.add((ServiceData)vData.elementAt(i));
		}

		res.setServiceDataList(list);
	}

	/**
	 * 요청자에게 결과 알리기(flag, message 에러정보만)
	 * @param flag
	 * @param message
	 */
	private void sendResultToRequester(int flag, String message)
	{
		log.debug("요청자에게 결과 알리기");

		ServiceDataList list = new ServiceDataList();

		list.add(this.getHeader(flag, message));

		// Sends a header-only list, replacing any earlier list on the response.
		res.setServiceDataList(list);
	}

    /**
     * ServiceManager로 부터 요청을 받는다.
     */
    public void setRequest(ServiceRequest req)
    {
		this.req = req;
    }

	/**
	 * ServiceManager로 응답객체를 넘겨준다.
	 */
	public ServiceResponse getResponse()
	{		
		return res;
	}

	/**
	 * 서비스 매니저로 부터 응답객체를 받는다.
	 */
	public void setResponse(ServiceResponse res)
	{
		// Replaces the response the constructor created.
		this.res = res;
	}

	/**
	 * getConnectionManager()에서 연결한 Connection을 가져와서 리턴한다.
	 * @param host
	 * @return con
	 * @throws Exception
	 */
	private Connection getConnectionManager(String host) throws java.lang.Exception
	{
		// ctor is cleared first so a failed lookup leaves it null; the protocol is "efsql." plus
		// host, e.g. host "db1" gives "efsql.db1".
		ctor = null;
		cm = ConnectionManager.getInstance();
		protocol = "efsql." + host;
		
		try
		{
			ctor = cm.getConnection(protocol);
			decode = ctor.getDecode();
			encode = ctor.getEncode();
		}
		catch(java.lang.Exception e)
		{
			// The failure is printed and rethrown so the caller's catch replies 40401.
			e.printStackTrace();
			throw e;
		}
		
		// The JDBC Connection comes from the connector; callers never close it and release the
		// connector instead.
		Connection con = (Connection)ctor.getObject();
		
		return con; 
	} 
}
