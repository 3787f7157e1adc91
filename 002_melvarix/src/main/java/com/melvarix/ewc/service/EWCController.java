/*
 * Runs one stream-based service transaction from start to finish. It reads a request from the
 * input stream, through gzip when request.reader.compress is true, then checks authentication and
 * then permission. It runs the Service registered for the request's serviceType, follows at most
 * one redirect to a second service, and writes the response to the output stream, gzipped when
 * response.writer.compress is true. Configuration, messages, reader, writer and services all come
 * from ServiceManager. On any failure process returns null and leaves an ini-style error header in
 * errorMsg, so callers must check the return value before reading getErrorMsg.
 */
package com.melvarix.ewc.service;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.security.SecurityService;
import com.melvarix.ewc.service.user.UserService;
import com.melvarix.ewc.util.StringUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EWCController {

    private static final String SERVICE_TYPE_USER = "user";
    private static final String SERVICE_TYPE_SECURITY = "security";

    /**
     * Read once in the constructor; when it is null, both compression flags stay false.
     */
    private Configuration config;

    private ServiceResource resource;

    private InputStream in;
    private OutputStream out;
    /**
     * Empty until process fails, then holds the text from getExceptionResponse; process never
     * resets it, so a later successful call leaves an earlier error in place.
     */
    private String errorMsg = "";


    public EWCController( InputStream in, OutputStream out ) {
        config = ServiceManager.getConfiguration();
        resource = ServiceManager.getServiceResource();
        this.in = in;
        this.out = out;
    }


    public String getErrorMsg() {
        return errorMsg;
    }


    /**
     * Returns the stream given to the constructor after the response is written, or null after
     * recording 40001 for an unreadable request, 40002 for failed authentication, 40009 for denied
     * permission or 40012 for a missing response. Authentication runs before permission, and both
     * run before any service lookup. An unknown serviceType is not treated as a failure here: it
     * is answered with a 40007 header in the normal response.
     */
    public OutputStream process() {

        ServiceRequestReader reqReader = ServiceManager
                .getServiceRequestReader();

        boolean readerCompress = false;
        // 환경 설정에서 TRUE이면 압축함.
        if ( config != null )
            readerCompress = config.getBoolean("request.reader.compress");
        log.debug("Reader압축 여부=[" + readerCompress + "]");

        ServiceRequest req = null;
        // An IOException from the reader or the gzip wrapper is dropped, which leaves req null so
        // the 40001 branch below takes over.
        try {
            if ( readerCompress )
                req = reqReader.read(new GZIPInputStream(in));
            else
                req = reqReader.read(in);
        }
        catch ( IOException ie ) {}
        if ( req == null ) {
            // 요청 오류가 발생하면 예외처리
            errorMsg = getExceptionResponse(40001);
            return null;
        }

        // 인증검사
        if ( !verifyAuthentification(req) ) {
            errorMsg = getExceptionResponse(40002);
            return null;
        }
        log.debug("인증검사 완료");

        // 권한 검사
        if ( !verifyPermission(req) ) {
            errorMsg = getExceptionResponse(40009);
            return null;
        }
        log.debug("권한 검사 완료");

        String serviceType = req.getServiceType();
        log.debug("serviceType=" + serviceType);
        Service service = ServiceManager.getService(serviceType);
        log.debug("service=" + service);
        ServiceResponse res = null;
        if ( service != null ) {
            service.setRequest(req);
            service.execute();
            res = service.getResponse();
        }
        else {
            // Builds by hand the same header fields that getExceptionResponse writes as text, with
            // flag 01 and s_code 40007; it has no redirect key, so the sequence step below is
            // skipped.
            res = new ServiceResponse();
            ServiceDataList list = new ServiceDataList();
            ServiceData header = new ServiceData("header", 1);
            header.add("flag", "01");
            header.add("s_code", new Integer(40007).toString());
            header.add("s_message", resource.getServiceMessage(40007));
            header.add("h_code", "");
            header.add("h_message", "");
            list.add(header);
            res.setServiceDataList(list);
        }

        log.debug("연속거래 여부: " + isSequence(res));
        // The service name comes from the redirectService entry of the response's redirect
        // section; that service runs once on the request rebuilt by getSequenceRequest, and its
        // response replaces res without being checked for another redirect.
        if ( isSequence(res) ) {
            // 연속거래 이면...
            ServiceDataList redirectList = res.getServiceDataList();
            ServiceData redirectData = redirectList.get("redirect");
            String redirectServiceType = redirectData.get("redirectService");
            Service redirectService = ServiceManager
                    .getService(redirectServiceType);
            redirectService.setRequest(getSequenceRequest(req, res));
            redirectService.execute();
            res = redirectService.getResponse();
        }
        if ( res == null ) {
            errorMsg = getExceptionResponse(40012);
            return null;
        }
        log.debug("res: " + res);

        ServiceResponseWriter resWriter = ServiceManager
                .getServiceResponseWriter();

        boolean writerCompress = false;
        // 환경 설정에서 TRUE이면 압축함.
        if ( config != null )
            writerCompress = config.getBoolean("response.writer.compress");
        log.debug("Writer압축 여부=[" + writerCompress + "]");

        log.debug("내려준 데이터 = [" + res + "]");
        GZIPOutputStream gzipOut = null;
        try {
            if ( writerCompress == true ) {
                gzipOut = new GZIPOutputStream(out);
                resWriter.write(gzipOut, res);
                // finish writes the gzip trailer without closing the underlying stream, so out
                // stays usable for the caller.
                gzipOut.finish();
            }
            else {
                // without GZIPOutputStream.
                resWriter.write(out, res);
            }
        } catch ( IOException ie ) {}

        return out;
    }

    private String getExceptionResponse( int state ) {
        String message = ServiceManager.getServiceResource().getServiceMessage(
                state);
        String nl = StringUtilities.LINE_SEP;
        String str = "[@header]" + nl + "@type=header" + nl + "@dataType="
                + "free" + nl + "flag=" + "01"
                + nl + "s_code=" + state + nl + "s_message=" + message + nl
                + "h_code=" + "" + nl + "h_message=" + "";
        return str;
    }

    protected UserService getUserService() {
        return (UserService) ServiceManager.getService(SERVICE_TYPE_USER);
    }

    protected SecurityService getSecurityService() {
        return (SecurityService) ServiceManager
                .getService(SERVICE_TYPE_SECURITY);
    }

    /**
     * The real check runs only when the user service says this request needs authentication;
     * otherwise the request passes.
     */
    private boolean verifyAuthentification( ServiceRequest req ) {
        if ( getUserService().isVerifyAuthentification(req) ) {
            return getUserService().verifyAuthentification(req);
        }
        // 인증 처리를 하지 않아도 될 경우는 true
        else return true;
    }

    private boolean verifyPermission( ServiceRequest req ) {
        if ( getSecurityService().isVerifyPermission(req) ) {
            return getSecurityService().verifyPermission(req);
        }
        // 권한 처리를 하지 않아도 될 경우는 true
        else return true;
    }

    /**
     * True only when the response has a header section whose redirect value equals TRUE ignoring
     * case, so true and True also redirect; a missing list, header or value gives false.
     */
    private boolean isSequence( ServiceResponse req ) {
        if ( req != null && req.getServiceDataList() != null ) {
            ServiceData header = req.getServiceDataList().get(
                    "header");
            if ( header == null )
                return false;
            if ( header.get("redirect") != null ) {
                return header.get("redirect")
                        .toUpperCase().equals("TRUE");
            }
            else return false;
        }
        else return false;
    }

    /**
     * Changes the original request and returns it rather than a copy. Its header gets serviceType
     * sequence and loses lmp, and its data list is replaced by header, user section and the
     * response's sequence section, in that order, so any other request sections are dropped.
     */
    private ServiceRequest getSequenceRequest( ServiceRequest req,
            ServiceResponse res ) {
        /* 연속거래(Sequence)이면... */
        /*
         * req: ServiceDataList header user [res.sequence.XXX] ...
         * 
         * 위와 같이 res의 sequence영역의 데이터를 header와 user영역만 남기고 나머지는 버린다.
         */
        ServiceDataList redirectList = req.getServiceDataList();
        ServiceDataList list = new ServiceDataList();
        ServiceData header = redirectList.get("header");

        // 연속거래의 경우는 sequence로 처리 한다.
        header.set("serviceType", "sequence");

        // 연속 거래 후의 transaction의 metaData인 lmp는 제거해 준다.
        header.remove("lmp");
        list.add(header);
        list.add(redirectList.get("user"));
        list.add(res.getServiceDataList().get("sequence"));
        req.setServiceDataList(list);
        log.debug("Redirect Request: " + req);
        return req;
    }

    static Log log = LogFactory.getLog(EWCController.class);

    public static void main( String[] args ) {

    }
}
