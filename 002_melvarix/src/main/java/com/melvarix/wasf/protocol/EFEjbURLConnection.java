/*
 * Runs a configured list of EJB calls through a JNDI context and gathers their results into one
 * EFRecordSet, which is returned as the connection's content. getContent first calls connect,
 * which reads a URL and a factory for the current protocol and host and opens the context. It then
 * takes each inherited EJBs descriptor in order: it loads the home and remote classes by name,
 * looks up the home, calls create, picks the named method and invokes it. Failures are not thrown;
 * they are reported as numeric result codes on the returned record set.
 */
package com.melvarix.wasf.protocol;

import com.melvarix.wasf.cm.ConnectionManager;
import com.melvarix.wasf.cm.Connector;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;
import com.melvarix.wasf.util.Const;
import com.melvarix.wasf.util.EJBInitialContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.Context;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EFEjbURLConnection extends com.melvarix.wasf.protocol.EFConnection
{
	static Log log = LogFactory.getLog(EFEjbURLConnection.class);
	
	private Connector ctor;
	private int encode;
	private int decode;
	private Context con;
	/**
	 * The configuration is read once per instance; connect looks up keys of the form protocol +
	 * "." + host + ".url" and ".factory".
	 */
	private Properties cmConfig	= Const.getProtocolConfig();
	ConnectionManager	cm = ConnectionManager.getInstance();
	
		public EFEjbURLConnection(Protocol p) {
		super(p);
	}

	public String getContentType() {
		return "text/efejb";
	}

	/**
	 * For protocol "efejb" and host "a", this reads "efejb.a.url" and "efejb.a.factory". It then
	 * sets connected, so a later getContent call on the same instance returns code 20001.
	 */
	public synchronized void connect() throws Exception
	{
		log.debug("connect() --- START");

		String protocol = getPROTOCOL().getProtocol();
		String host     = getPROTOCOL().getHost();
		
		String url     		= cmConfig.getProperty(protocol + "." + host + ".url");
		String factory 		= cmConfig.getProperty(protocol + "." + host + ".factory");
		
		log.debug("protocol=[" + protocol + "], host=[" + host + "]");
		log.debug("url=[" + url + "], factory=[" + factory + "]");

		con 	= EJBInitialContext.getInitialContext(url, factory);

		connected = true;

		log.debug("connect() --- END");
	}

	
	public Object getContent() 
	{
		log.debug("getContent() --- START");
		EFRecordSet recSet = new EFRecordSet();

		// Because connect sets this flag, each instance can run its EJB list only once.
		if (connected) {
			log.debug("Can't reset method: already connected");
			recSet.setWASFResult(20001, "getContent(): Can't reset method: already connecte.");
			return recSet;
		}

		try {
			connect();
		}
		catch (Exception e) {
			log.error("getContent(): connection fail : " + e.getMessage(), e);
			recSet.setWASFResult(20001, "getContent(): connection fail : " + e.getMessage());
			return recSet;
		}
		if (EJBs != null && EJBs.length != 0) {
                        EFResultSet     dataRS  = null;
			Object bean  = null;
			try {
				for (int i = 0; i < EJBs.length; i++) {	

					log.debug("getContent(): EJB[" + i + "] =" + EJBs[i].toString() );

					String tableID = EJBs[i].getID();
					String beanName = EJBs[i].getBeanName();
					EJBs[i].getBeanType();
					String beanJNDI = EJBs[i].getJndi();
					String beanMethodName = EJBs[i].getMethod();
					 dataRS = EJBs[i].getEFResultSet();
					 EFRecordSet dataRCS = EJBs[i].getEFRecordSet();
										
					// Class names come from suffixes: bean name "x.Order" loads "x.OrderHome" and
					// "x.OrderRemote", so both classes must be loadable here.
					String beanHomeName = beanName + "Home";

					Class beanHomeClass = null;
					Class beanClass = null;
					

					beanHomeClass = Class.forName(beanHomeName);					
					beanClass   = Class.forName(beanName + "Remote");
					
					Object beanHome = con.lookup(beanJNDI);

					// Only a no-argument create on the home is supported.
					Method beanHomeMethod = beanHomeClass.getMethod("create",new Class[0]);

					bean = beanHomeMethod.invoke(beanHome, new Object[0]);

					Method[] beanMethods = beanClass.getMethods();


					Method beanMethod = null;

					// A name match whose first parameter is EFResultSet or EFRecordSet ends the
					// search. If no overload matches, beanMethod keeps the last overload with that
					// name, whatever its parameters.
					for ( int j = 0; j < beanMethods.length; j++ ) {
						if ( !beanMethodName.equals( (beanMethods[j].getName() ))) {
							continue;
						}
						beanMethod = beanMethods[j];

						boolean match = false;					
						Class[] arguments = beanMethods[j].getParameterTypes();
						// only the first parameter type decides the match
						if ( arguments.length > 0 &&
							( arguments[0].getName().equals("com.melvarix.wasf.efsql.EFResultSet") ||
							arguments[0].getName().equals("com.melvarix.wasf.efsql.EFRecordSet")))
						{
							match = true;
						}
						if (!match) continue;						
						break;
					}

					// This is null only when no method on the remote class has the configured
					// name.
					if ( beanMethod == null ) {
						log.error("No Such Method in "+beanName );
						recSet.setWASFResult(27100, "getContent(): No Such Method in "+beanName );
						return recSet;					
					}
					
					Object[] arguments = null;
					// When both are set, the EFResultSet is passed in preference to the
					// EFRecordSet.
					if ( beanMethod.getParameterTypes().length > 0 ) {
						if ( dataRS != null ) {
							arguments = new Object[ ] { dataRS };
						} else if ( dataRCS != null ) {
							arguments = new Object[ ] { dataRCS };
						} 						
					} else  {
						arguments = new Object[0];					
					}

					// Void methods add nothing to recSet.
					if ( "void".equals( beanMethod.getReturnType().getName() ) ) {
						log.debug("void modifier");
						beanMethod.invoke(bean, arguments);						
					} else {
						log.debug("not void modifier");						
							Object ejbreturn = beanMethod.invoke(bean, arguments);
							// A returned EFResultSet is stored under tableID. A returned
							// EFRecordSet replaces recSet, which drops results added by earlier
							// EJBs.
							if ( ejbreturn instanceof EFResultSet ) recSet.addResultSet(tableID, (EFResultSet) ejbreturn);
							else if ( ejbreturn instanceof EFRecordSet ) recSet = (EFRecordSet) ejbreturn;
							else {
								log.error("Unsupported result value returned from EJB Method "+beanMethodName );
								recSet.setWASFResult(27200, "Unsupported result value returned from EJB Method "+beanMethodName );
								return recSet;																	
							}
					}					
					
				}
			} catch ( InvocationTargetException ite) {
				
				// The message is cut from the printed trace, from the first ':' to the first ';'
				// or, failing that, the first newline. For "java.rmi.RemoteException: boom;
				// nested", this gives ": boom" (indexes 24 to 30). If the substring fails, the
				// code falls back to ite.getMessage().
				ByteArrayOutputStream baout = new ByteArrayOutputStream();
				ite.printStackTrace(new PrintStream(baout));
				String ejbMsg = baout.toString();
				try {
					baout.close();
					int sIdx = ( ejbMsg.indexOf(":") > 0 ) ? ejbMsg.indexOf(":") : 0 ;
					int tIdx = ( ejbMsg.indexOf(";") > 0 ) ? ejbMsg.indexOf(";") : ejbMsg.indexOf("\n");
					log.debug("getContent() : ITE.... : " + sIdx+", "+tIdx);
					ejbMsg = ejbMsg.substring(sIdx, tIdx);				
					log.debug("getContent() : ITE.... : " + ejbMsg);
					recSet.setWASFResult(40020, "EJB Error Message : "+ejbMsg);
				} catch ( Exception eee ) {
					log.error("getContent() : EJBError ....");
					recSet.setWASFResult(40020, "EJB Error Message : "+ite.getMessage());	
				}
			} catch (Exception e) {
				log.error("getContent() : Fail.... : " + e.toString(), e);
				e.printStackTrace();
				recSet.setWASFResult(40020, "EJB Error Message : "+e.getMessage());	
				e.printStackTrace();
			} 	

		} else {
			log.error("getContent(): No EJBs to process ");
			recSet.setWASFResult(27000, "getContent(): No EJBs to process ");
			return recSet;
		}

		log.debug("getContent() --- END");
		// The loop finishes without error only when every EJB ran, so recSet then holds all of
		// their results.
		return recSet;
	}
	
	/**
	 * Only logs; it neither closes con nor resets connected.
	 */
	public synchronized void disconnect() throws SQLException {
		log.debug("disconnect() --- START");
	}
}
