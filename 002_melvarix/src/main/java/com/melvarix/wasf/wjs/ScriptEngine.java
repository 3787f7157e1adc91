package com.melvarix.wasf.wjs;

import FESI.jslib.JSException;

import com.melvarix.wasf.supp.Logable;

/**
 * 스트립팅 엔진은 항상 thread safe해야 한다.
 * 클래스명과 setting & getting 메소드는 유일무이하게 구현을 강제하도록 한다.
 */
public interface ScriptEngine extends Logable {
  //-- initialize
  public void init();

  //-- scope의 멤버 변수 설정
  public void setScope(Object object, String name);
  public void removeScopes();

  //-- close script engine.
  public void close();

  //-- toString()
  public String getClassName();

  //-- 스크립트 실행
  public String eval(String script) throws JSException;
  public String exec(String script);

}
