/*
 * Stand-in for FESI's FESI.jslib.JSUtil: makeEvaluator returns a global object whose scripts run on
 * Rhino (org.mozilla:rhino), so wjs.scripttype=fesi works without FESI. Extensions are ignored:
 * Rhino always gives scripts access to Java objects.
 */
package FESI.jslib;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

public class JSUtil {
	public static JSGlobalObject makeEvaluator(String[] extensions) throws JSException {
		return new RhinoGlobal();
	}

	static class RhinoGlobal implements JSGlobalObject {
		private final Scriptable scope;

		RhinoGlobal() {
			Context cx = Context.enter();
			try {
				scope = cx.initStandardObjects();
			} finally {
				Context.exit();
			}
		}

		public Object makeBeanWrapper(Object bean) {
			Context.enter();
			try {
				return Context.javaToJS(bean, scope);
			} finally {
				Context.exit();
			}
		}

		public void setMember(String name, Object value) {
			scope.put(name, scope, makeBeanWrapper(value));
		}

		public Object evalAsFunction(String body) throws JSException {
			Context cx = Context.enter();
			try {
				Object r = cx.evaluateString(scope, "(function(){\n" + body + "\n})()", "evalAsFunction", 1, null);
				return r instanceof org.mozilla.javascript.Undefined ? null : Context.toString(r);
			} catch (RhinoException e) {
				throw new JSException(e.getMessage(), e);
			} finally {
				Context.exit();
			}
		}
	}
}
