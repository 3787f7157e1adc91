/*
 * Builds one daemon worker's setup from XmlConfig, keyed by the worker name. The constructor runs
 * every step in a fixed order: loop time, DaemonContext, an empty UserRequest, the
 * MessageSendingStrategy sender with its port, and then the Getter. Sender and getter failures are
 * only logged, so those fields can stay null after construction. createSendList is called later
 * with a caller's UserRequest. It reads a "$E:"-prefixed sendList setting, fills the request from
 * that section's name/value lists, and returns the result of running the section's map as an .lmp
 * via ResultOfLmp.
 */
package com.melvarix.common.daemon.allimi;

import com.melvarix.common.daemon.DaemonContext;
import com.melvarix.common.daemon.common.XmlConfig;
import com.melvarix.common.daemon.getter.Getter;
import com.melvarix.common.daemon.proc.message.MessageSendingStrategy;
import com.melvarix.common.daemon.util.DaemonUtil;
import com.melvarix.ewc.service.wasf.ResultOfLmp;
import com.melvarix.wasf.common.UserRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 알리미 서비스를 위한 서포터 클래스이다.
 */
public class AllimiSupporter
{
	static Log log = LogFactory.getLog(AllimiSupporter.allimiSupporterClass == null ? (allimiSupporterClass = loadClass("com.melvarix.common.daemon.allimi.AllimiSupporter")) : AllimiSupporter.allimiSupporterClass);

	/**
	 * <code>ureq</code>은 발송 목록 조회 파라미터를 담는 UserRequest이다.
	 */
	private UserRequest			ureq			= null;

	/**
	 * <code>workerName</code>은 현재 생성하고 있는 서포터의 워커이름이다.
	 */
	private String				workerName		= null;

	/**
	 * sender에 설정한 port값을 가지고 있다.
	 */
	private int					port			= 0;

	/**
	 * <code>sleepTime</code>은 데몬의 루프타임(밀리초)을 가지고 있다. 설정값은 분 단위이며 설정파일에 없을 시 기본 값은
	 * 3분이다.
	 */
	private long				sleepTime		= 0;

	/**
	 * <code>xConf</code> config 설정정보를 가져오는 xml 컨피그.
	 */
	private XmlConfig			xConf			= XmlConfig.getXmlConfig();

	/**
	 * All setup happens here. Callers can use the accessors once this returns, but getSender and
	 * getGetter may return null.
	 */
	public AllimiSupporter(String name)
	{
		this.workerName = name;
		log.error("[" + workerName + "]'s service AllimiSupporter Start");
		initSupport();
	}

	private void initSupport()
	{
		log.error("1. [" + workerName + "] Start initialize supporter");
		setSleepTime();

		// The context must exist before createUserRequest, because that method calls
		// context.setUserRequest.
		createDaemonContext();
		createUserRequest();
		// The sender and getter each have their own try block, so a failing sender does not stop
		// the getter from being created.
		try
		{
			createSender();
		}
		catch (Exception e)
		{
			log.error("createSender Fail", e);
		}
		try
		{
			createGetter();
		}
		catch (Exception e)
		{
			log.error("createGetter Fail", e);
		}
		log.error("1. [" + workerName + "] End initialize supporter");
	}

	/**
	 * 설정의 loopTime(분 단위)을 밀리초로 변환하여 sleepTime에 설정한다.
	 */
	private void setSleepTime()
	{
		/**
		 * loop time setting <br>
		 * default value is 3 minute
		 */
		String loopTime = null;
		if (log.isInfoEnabled())
			log.info("1.0 Set loop time start");

		loopTime = xConf.getProperty("loopTime", "3", workerName);
		try
		{
			// Minutes are converted to milliseconds: the default "3" gives 180000 and "5" gives
			// 300000. A value that does not parse is logged and leaves sleepTime at 0.
			sleepTime = 60 * 1000 * Long.parseLong(loopTime);
		}
		catch (Exception e)
		{
			log.error("LoopTime Set Fail", e);
		}

		if (log.isInfoEnabled())
			log.info("1.0 Set loop time end");
	}

	/**
	 * DaemonContext
	 */
	private DaemonContext		context			= null;
	private void createDaemonContext()
	{
		if (log.isInfoEnabled())
			log.info("1.1 Create DaemonContext start");
		context = new DaemonContext();
		// The worker name is stored in the context under the key WORKER_NAME.
		context.put("WORKER_NAME", workerName);
		if (log.isInfoEnabled())
			log.info("1.1 Create DaemonContext end");
	}

	private void createUserRequest()
	{
		log.error("1.2 [" + workerName + "] Create Empty UserRequest start");

		ureq = new UserRequest();

		context.setUserRequest(ureq);
		log.error("1.2 [" + workerName + "] Create Empty UserRequest end");
	}

	/**
	 * <code>sender</code> <br>
	 * 설정의 sender 이름으로 생성한 메시지 발송 객체
	 */
	private MessageSendingStrategy	sender		= null;
	private void createSender() throws IllegalArgumentException, IllegalStateException
	{
		log.error("1.3 [" + workerName + "] Creating Sender start");
		String senderName = xConf.getProperty("sender", null, workerName);
		// A missing or empty sender throws here, and initSupport catches it and logs it.
		if ((senderName == null) || (senderName.length() == 0))
		{
			throw new IllegalArgumentException(workerName + " 에 sender가 지정되지 않았습니다.");
		}
		else
		{
			try
			{
				// A "$M:" prefix is removed before the lookup, so "$M:sms" looks up "sms". Any
				// lookup exception is rethrown as IllegalStateException carrying only its message.
				if (senderName.startsWith("$M:"))
				{
					sender = xConf.getSender(senderName.substring(3));
				}
				else
				{
					sender = xConf.getSender(senderName);
				}
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e.getMessage());
			}
		}

		if (log.isInfoEnabled())
			log.info("1.3.1 [" + workerName + "] Sender Object Created");

		try
		{
			// The port path uses senderName as configured, with any "$M:" prefix still in it. For
			// worker "w1" and sender "$M:sms", the path is "w1/$M:sms". The default port is 10001.
			port = new Integer(xConf.getProperty("port", "10001", workerName + "/" + senderName)).intValue();

			// A zero or negative port, or text that does not parse, ends up in the catch below and
			// is rethrown as IllegalStateException.
			if (port <= 0)
			{
				throw new IllegalArgumentException("port number is illegal value");
			}

		}
		catch (Exception e)
		{
			throw new IllegalStateException(e.getMessage());
		}

		if (log.isInfoEnabled())
			log.info("1.3.2 [" + workerName + "] Sender Port setting complete! port[" + port + "]");
		log.error("1.3 [" + workerName + "] Creating Sender end");

	}

	/**
	 * @return Object list and set param.<br>
	 *         execute lmp map and getting send list;
	 */
	public Object createSendList(UserRequest userRequest) throws IllegalArgumentException, IllegalStateException
	{
		// The ureq field is replaced with the caller's request, and the configured parameters are
		// added to that request.
		log.error("[" + workerName + "] Create SendList start");
		Object tmpTargetObj = null;
		ureq = userRequest;

		String sendListStr = xConf.getProperty("sendList", null, workerName);

		if ((sendListStr == null) || (sendListStr.length() == 0))
		{
			throw new IllegalArgumentException("sendList value is null!!");
		}
		else
		{
			// Only "$E:" values are accepted, and anything else throws IllegalStateException. For
			// "$E:list1", map and param settings are read from the list1 section.
			if (sendListStr.startsWith("$E:"))
			{
				String getMethod = sendListStr.substring(3);
				String map = xConf.getProperty("map", null, getMethod);

				if (map == null || map.length() == 0)
				{
					// A section with no map returns null instead of throwing.
					log.error("거래 실행 lmap이 없음.");
					return null;
				}
				else
				{
					String nameList = xConf.getProperty("name", null, getMethod + "/param");
					String valList = xConf.getProperty("value", null, getMethod + "/param");

					if (log.isDebugEnabled())
					{
						log.debug("name>" + nameList);
						log.debug("valList>" + valList);
					}

					// The comma-separated names and values are paired by position. "a,b" with "1"
					// gives counts 2 and 1, which throws.
					String[] nList = DaemonUtil.getUtil().parseWithDeli(",", nameList);
					String[] vList = DaemonUtil.getUtil().parseWithDeli(",", valList);

					if (nList.length != vList.length)
					{
						throw new IllegalArgumentException("param설정이 잘못되었습니다. 개수를 확인 하세요.");
					}
					if (log.isInfoEnabled())
						log.info("start set UserRequest.");

					if ((nList == null) || (vList == null))
					{
						if (log.isInfoEnabled())
							log.info("no param setting");
					}
					else
					{
						for (int s = 0, len = nList.length; s < len; s++)
						{
							ureq.put(nList[s], vList[s]);
							if (log.isDebugEnabled())
								log.debug("set param name[" + nList[s] + "] value[" + vList[s] + "]");
						}
					}
					if (log.isInfoEnabled())
						log.info("start set UserRequest.");

					context.setUserRequest(ureq);
					if (log.isDebugEnabled())
						log.debug(context.toString());
					if (log.isInfoEnabled())
						log.info("[" + workerName + "] UserRequest set complete");

					// ".lmp" is appended to the map name, so "sendMap" runs "sendMap.lmp". The
					// execution result is returned unchanged.
					ResultOfLmp runMap = new ResultOfLmp(map + ".lmp");
					tmpTargetObj = runMap.execute(ureq);

					if (log.isInfoEnabled())
						log.info("[" + workerName + "] Getter run complete");
					log.error("[" + workerName + "] Sender List setting complete! list[" + tmpTargetObj.toString() + "]");
				}
			}
			else
			{
				throw new IllegalStateException("sendList value not valid");

			}

		}
		return tmpTargetObj;
	}

	/**
	 * <code>getter</code>는 보내고자 하는 데이터를 가져오는 Getter이다.
	 */
	private Getter		getter		= null;
	private void createGetter() throws IllegalArgumentException, IllegalStateException
	{
		log.error("1.4 [" + workerName + "] Getter create start");

		// The getter is looked up by the worker name alone.
		getter = xConf.getGetter(workerName);

		log.error("1.4 [" + workerName + "] Getter create end.");
	}

	// GET/SET 메소드부
	public int getPort()
	{
		return port;
	}

	public DaemonContext getContext()
	{
		return context;
	}

	public MessageSendingStrategy getSender()
	{
		return sender;
	}

	public Getter getGetter()
	{
		return getter;
	}

	public long getSleepTime()
	{
		return sleepTime;
	}

	public String toString()
	{
		// The context is always set by the constructor, so context.toString() here runs on a
		// non-null object.
		StringBuffer sbf = new StringBuffer();
		sbf.append("Worker[" + workerName + "]").append("\n");
		sbf.append("Context[" + context.toString() + "]").append("\n");
		sbf.append("Sender[" + sender + "]").append("\n");
		sbf.append("Getter[" + getter + "]").append("\n");
		return sbf.toString();
	}

	static Class loadClass(String className)
	{
		try
		{
			// A missing class becomes NoClassDefFoundError, which aborts static initialization of
			// log.
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * This field has no initializer, so the class cached while log was initialized is not reset to
	 * null afterwards.
	 */
	static Class	allimiSupporterClass;
}
