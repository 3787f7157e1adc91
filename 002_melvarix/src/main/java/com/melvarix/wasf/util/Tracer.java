/*
 * Writes trace content to a file through WasfUtil, logging an error instead of writing when the
 * file name or content is null or empty. The byte-array overload turns its bytes into a String
 * with the platform default charset and passes it to the String overload.
 */
package com.melvarix.wasf.util;

import org.apache.commons.logging.LogFactory;

/**
 * 디버그용 HTML 또는 Error html를 파일로 Trace한다.
 */
public class Tracer {
  //-- 로거
  static org.apache.commons.logging.Log log = LogFactory.getLog(Tracer.class);
  WasfUtil wasfUtil = WasfUtil.getInstance();
  
  public Tracer() {
  }

  public synchronized void write(String file, String content)
  {
    if (content == null || content.length() == 0 ||
        file == null || file.length() == 0)
    {
      log.error("Trace할 파일이나 내용이 null 이거나 잘 못 지정되었습니다!! (file=" +
                file + ", content=" + content + ")");
      
    } else {

      wasfUtil.writeToFile(wasfUtil.setTarget(file), content);
    }
  }

  public synchronized void write(String file, byte[] content)
  {
    if (content == null || content.length == 0 ||
        file == null || file.length() == 0)
    {
      log.error("Trace할 파일이나 내용이 null 이거나 잘 못 지정되었습니다!! (file=" +
                file + ", content=" + (content == null ? null : new String(content)) + ")");
    } else {
      // Both overloads lock this instance, so this nested call re-enters the monitor it already
      // holds.
      write(file, new String(content));
    }
  }
}
