package com.melvarix.ewc.session;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface EwcSession 
{
    public static final String EWC_SESSION_KEY = "EWC_USER";
    
    /**
     *  return value
     *  t - login, f - not login
     */
    public boolean isLive(HttpServletRequest request,
                          HttpServletResponse response);

    /**
     *  오류 코드를 반환한다.
     */
    public int getErrorCode(); 

    /**
     *  오류 메시지를 반환한다.
     */
    public String getErrorMsg();


    /**
    *세션을 종료 시킨다.
    */
    public void invalidate();


    /**
     * 세션에서 객체를 가져온다.
     * @param name 변수명
     * @return 객체
     */
     public Object getAttribute(String name);

    public Enumeration getAttributeNames();
  
    /**
     * 세션의 생성 시간
     */
    public long getCreationTime();

    /**
     *세션의 최근 사용 시간
     */
    public long getLastAccessedTime();

    /**
     * 세션의 유지 시간
     */
    public long getMaxInactiveInterval();

    /**
     * 세션에서 객체를 제거한다.
     */
    public void removeAttribute(String name);

    /**
     * 세션에 객체를 설정한다.
     */
    public void setAttribute(String name,
                             Object value);

    /**
     * 세션의 유지 시간을 설정한다. 
     */
    public void setMaxInactiveInterval(int interval);

}
