package com.melvarix.ewc.service;

/**
 * 모든 ini 문서는 "[@end]"로 끝난다. 섹션 이름이 끝 섹션인지 검사한다.
 */
public class EndIniServiceRequestReader extends IniServiceRequestReader {

    private static final String SECTION_END = "end";

    /**
     * 마지막으로 "[@end]"가 있는 가를 체크 한다. 이름이 없으면 끝으로 본다.
     */
    protected boolean isEndSection( String name ) {
        if ( name == null || (SECTION_END.equals(name)) ) {
            return true;
        }
        else return false;
    }

}
