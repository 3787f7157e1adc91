/*
 * Keeps a static pool of FesiEngine instances, filled once at class load when wasf.script-enable
 * is true, with wjs.script.fesi.pool-size engines (default 5). getEngine takes an engine from the
 * pool and release puts one back. When scripting is disabled, getEngine returns null and release
 * does nothing.
 */
package com.melvarix.wasf.wjs;

import com.melvarix.wasf.util.Config;
import com.melvarix.wasf.util.Const;
import com.melvarix.wasf.util.Queue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Fesi 엔진 pool을 관리한다.
 */
public class FesiFactory {
  static Log log = LogFactory.getLog(FesiFactory.class);
  static Queue factory = null;
  
  final static boolean scriptable = Config.getPropertyByBoolean("wasf.script-enable");
  
  static {
  	if(scriptable) {
      //-- pool-size 설정 수만큼의 엔진으로 시작한다. (기본 5개)
      int fesiSize = Config.getPropertyByInt("wjs.script.fesi.pool-size", 5);
      factory = new Queue(fesiSize);
      
      for(int i = 0 ; i < fesiSize ; i++) {
        FesiEngine engine = new FesiEngine(true);
        factory.enqueue(engine);
      }
      log.debug("FesiFactory("+ fesiSize + ") created.");
  	} else {
  		log.debug("Script disabled...");
  	}
  }

  public final static FesiEngine getEngine() {
  	if(scriptable) {
      log.debug("Current fesi engine count is " + factory.size());
      // Each engine taken here must be handed back through release, or the pool holds fewer
      // engines from then on.
      return (FesiEngine) factory.dequeue();
  	} else {
  		return null;
  	}
  }

  public final static void release(ScriptEngine engine) {
  	if(scriptable) {
  	  factory.enqueue(engine);
   	  log.debug("Current fesi engine count is " + factory.size() + Const.getJVMstat());
  	}
  }
}
