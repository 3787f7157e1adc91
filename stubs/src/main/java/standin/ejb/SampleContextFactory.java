package standin.ejb;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * STAND-IN for the EJB server's JNDI (efejb/efejb2, efejb.<host>.factory): an in-JVM context whose
 * lookup("ejb/Sample") gives the home of the one sample bean (standin.ejb.Sample); close() does
 * nothing, any other call is not supported.
 */
public class SampleContextFactory implements InitialContextFactory {
	public Context getInitialContext(Hashtable env) {
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class },
				(proxy, m, args) -> {
					if (m.getName().equals("lookup")) {
						if (String.valueOf(args[0]).equals("ejb/Sample")) return new SampleHome();
						throw new NameNotFoundException(String.valueOf(args[0]));
					}
					if (m.getName().equals("close")) return null;
					throw new OperationNotSupportedException(m.getName());
				});
	}
}
