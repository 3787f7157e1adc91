package com.melvarix.wasf.cm;

import com.melvarix.wasf.util.WasfUtil;

import java.util.Observable;

/**
 * <p>Title: 컨넥션 모니터(Connection Monitor) - 데몬(daemon)</p>
 * <p>Description: 에러 연결을 제거하기 위한 모니터</p>
 */
public class CMMonitor extends Monitor{

    WasfUtil wu = WasfUtil.getInstance();

    public void update( Observable obj, Object arg){
        // Connection status checks are not performed here.
    }

}
