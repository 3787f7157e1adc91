/*
 * Writes a response through the parent ini writer and then appends an [@end] line, so a reader can
 * tell where the document stops.
 */
package com.melvarix.ewc.service;

import com.melvarix.ewc.util.StringUtilities;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 기존 IniServiceResponseWriter를 상속 받는 EndIniServiceResponseWriter 로 ini문서
 * 끝에 "[@end]"를 붙여 주는 역할을 한다.
 */
public class EndIniServiceResponseWriter extends IniServiceResponseWriter {

    private static final String SECTION_END = "end";

    public void write( OutputStream out, ServiceResponse res )
            throws IOException {
        ServiceDataList list = res.getServiceDataList();
        // A response with no data list produces no output at all, not even the end marker.
        if ( list == null )
            return;

        super.write(out, res);

        // 파일 마지막에 "[@end]"를 붙여준다.
        String nl = StringUtilities.LINE_SEP;
        StringBuffer buffer = new StringBuffer();
        // The separating newline is added only when there were sections; an empty list yields just
        // [@end] and a line separator. The bytes use the platform default charset.
        if ( list.size() > 0 ) {
            buffer.append(nl);
        }
        buffer.append("[@");
        buffer.append(SECTION_END);
        buffer.append("]");
        buffer.append(nl);
        out.write(buffer.toString().getBytes());

    }

}
