/*
 * Turns servlet parameters into a ServiceRequest with two sections: a header with serviceType, lmp
 * and transactionNo, and a data section with every parameter except lmp and transactionNo. read
 * first gathers the parameters into the instance table, and the header and data builders then read
 * from it. Stream input is not supported, so both stream read methods end in
 * UnsupportedOperationException.
 */
package com.melvarix.ewc.service;

import com.melvarix.ewc.util.StringUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletRequest;

public class HttpServiceRequestReader implements ServiceRequestReader {

    /**
     * Shared by all reads on this instance and never cleared, so a reused reader would carry
     * earlier parameters into later requests.
     */
    private Hashtable table = new Hashtable();

    public HttpServiceRequestReader() {
        super();
    }

    public ServiceRequest read( ServletRequest servletReq ) {

        Enumeration values = servletReq.getParameterNames();
        while ( values.hasMoreElements() ) {
            String name = (String) values.nextElement();

            // A parameter with several values is stored under indexed keys, so a with values x and
            // y becomes a[0]=x and a[1]=y; a single value keeps its plain name.
            if ( servletReq.getParameterValues(name).length > 1 ) {
                for ( int i = 0; i < servletReq.getParameterValues(name).length; i++ ) {
                    String value = servletReq.getParameterValues(name)[i];
                    String index = name + "[" + i + "]";
                    table.put(index, value);
                }
            }
            else {
                String value = servletReq.getParameterValues(name)[0];
                table.put(name, value);
            }
        }

        ServiceRequest req = new ServiceRequest();
        ServiceData header = getHeaderData();
        ServiceData data = getData();

        ServiceDataList list = new ServiceDataList();
        list.add(header);
        list.add(data);
        req.setServiceDataList(list);

        return req;
    }

    public ServiceRequest read( InputStream in ) throws IOException {
        throw new UnsupportedOperationException("지원하지 않습니다.");
    }

    private ServiceData getHeaderData() {
        ServiceData header = new ServiceData("header", 1);
        header.set("serviceType", StringUtilities.getString((String) table
                .get("serviceType")));
        header.set("lmp", StringUtilities.getString((String) table.get("lmp")));
        header.set("transactionNo", StringUtilities
                .getString((String) table.get("transactionNo")));
        return header;
    }

    private ServiceData getData() {
        ServiceData data = new ServiceData("data");
        // transactionCode is set first, but when that parameter exists the loop below sets it
        // again with the processed value; categoryCode stays empty unless a parameter of that name
        // overwrites it.
        data.set("transactionCode", StringUtilities.getString((String) table
                .get("transactionCode")));
        data.set("categoryCode", "");

        // lmp, transactionNo를 제외한 모든 파라미터를 data에 넣는다.
        Enumeration keys = table.keys();
        String key = "";
        String value = "";
        while ( keys.hasMoreElements() ) {
            key = (String) keys.nextElement();

            // Every value goes through processSeparatorFromC, including serviceType, which
            // therefore appears in both the header and the data section.
            value = StringUtilities.processSeparatorFromC((String) table.get(key));

            if ( !"lmp".equals(key) && !"transactionNo".equals(key) )
                data.set(key, value);

        }
        return data;
    }

    private Hashtable context = null;

    public void setContext( Hashtable hash ) {
        context = hash;
    }

    /**
     * Delegates to read(InputStream), so it always throws and convertType is ignored.
     */
    public ServiceRequest read( InputStream in, String convertType )
            throws IOException {

        return read(in);

    }

}
