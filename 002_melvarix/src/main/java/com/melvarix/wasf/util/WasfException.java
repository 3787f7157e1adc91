package com.melvarix.wasf.util;

/**
 * Wasf의 실행 중 발생할 수 있는 예외 처리
 */
public class WasfException extends Exception
{
  private int SQLState = 99999;
  private String SQLMsg = "Wasf Exception ";

  public WasfException(int errNo) {
    SQLState = errNo;
  }

  public WasfException(int errNo, String msg) {
    SQLState = errNo;
    SQLMsg = msg;
  }

  public String getMessage() {
    return (SQLState + " : " + SQLMsg);
  }
}
