/*
 * Servlet entry point that answers a service call sent as HTTP parameters. doGet turns the
 * parameters into a request and tags the ServiceLog session with host, user and, for listed users,
 * group. It then checks authentication and then permission, runs the Service named by serviceType,
 * follows one redirect when the response asks for it, and writes the result with the
 * ServiceManager writer. Each failure is answered through the doException chain with an ini-style
 * error header rather than an HTTP error status.
 */
package com.melvarix.ewc.service;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.log.ServiceLog;
import com.melvarix.ewc.service.security.SecurityService;
import com.melvarix.ewc.service.user.UserService;
import com.melvarix.ewc.util.StringUtilities;
import com.melvarix.wasf.util.WasfUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpServiceController extends HttpServlet {

    public WasfUtil wu = WasfUtil.getInstance();

    private static final String SERVICE_TYPE_USER = "user";
    private static final String SERVICE_TYPE_SECURITY = "security";

    /**
     * Holds the configuration that is consulted for response.writer.compress.
     */
    private Configuration config;

    public HttpServiceController() {
        super();
        config = ServiceManager.getConfiguration();
    }

    @Override
    public void doGet( HttpServletRequest servletReq,
            HttpServletResponse servletRes ) throws ServletException,
            IOException {

        // Start time for the elapsed-time log at the end; for 1250 ms the info line reports 1.25
        // 초.
        long startTime = System.currentTimeMillis();

        if ( log.isInfoEnabled() )
            log.info("[Step:1.1] 서비스 시작 합니다.");

        // A new reader is made on each call because the reader collects parameters in an instance
        // table that is never emptied.
        HttpServiceRequestReader reqReader = new HttpServiceRequestReader();
        ServiceRequest req = reqReader.read(servletReq);
        ServiceUser userlist = ServiceManager.getUserList();
        String userNo = getUserNo(req);

        // 단말구분
        ServiceLog.putSession("host", "단말");

        if ( userNo != null ) {

            // 사용자
            ServiceLog.putSession("user", userNo);

            String logflag = userlist.getString("userlogflag");
            String users = userlist.getString("users");

            // Group tagging needs userlogflag to be exactly Y and users to be set; each entry of
            // StringToArray(users, ",") is compared with userNo, and the loop stops at the first
            // match.
            if ( logflag != null && logflag.equals("Y") && users != null ) {
                // 로그를 남길 사용자 목록에 있는지 확인
                String[] usersID = wu.StringToArray(users, ",");
                for ( int i = 0; i < usersID.length; i++ ) {

                    if ( userNo.equals(usersID[i]) ) {
                        // 그룹번호
                        String groupNo = getGroupNo(req);
                        groupNo = "anonymous";

                        log.debug("사용자별 로그남김 = [" + userNo + "," + groupNo + "]");
                        ServiceLog.putSession("group", groupNo);
                        break;
                    }
                }
            }
        }

        // 인증검사
        if ( !verifyAuthentification(req) ) {
            // Codes used in doGet: 40002 failed authentication, 40009 denied permission, 40007
            // unknown serviceType, 40012 no response. Each writes its error page and returns
            // before the response writer is touched.
            doException(servletReq, servletRes, 40002);
            return;
        }
        log.debug("인증검사 완료");

        // 권한 검사
        if ( !verifyPermission(req) ) {
            doException(servletReq, servletRes, 40009);
            return;
        }
        log.debug("권한 검사 완료");

        // 서비스명
        String serviceType = req.getServiceType();
        ServiceLog.putSession("service", serviceType);

        log.debug("serviceType1 = [" + serviceType + "]");
        Service service = ServiceManager.getService(serviceType);
        log.debug("service = [" + service + "]");

        // 서비스를 찾지 못하면 예외처리
        if ( service == null ) {
            doException(servletReq, servletRes, 40007);
            return;
        }

        service.setRequest(req);
        service.execute();
        ServiceResponse res = service.getResponse();

        log.debug("연속거래 여부 = [" + isSequence(res) + "]");
        // The redirect section's redirectService names a second service, which runs once on the
        // request rebuilt by getSequenceRequest; its response replaces the first and is not
        // checked for a further redirect.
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
            // 응답값이 null일 경우에 예외처리
            doException(servletReq, servletRes, 40012);
            return;
        }
        ServiceResponseWriter resWriter = ServiceManager
                .getServiceResponseWriter();
        boolean writerCompress = false;

        // 환경 설정에서 TRUE이면 압축함.
        if ( config != null )
            writerCompress = config.getBoolean("response.writer.compress");
        writerCompress = false;
        log.debug("Writer압축 여부 = [" + writerCompress + "]");

        // 압축 설정에 따라 압축
        OutputStream out = servletRes.getOutputStream();
        // This path uses getOutputStream while doException uses getWriter; both are never used on
        // one request, because every doException call is followed by a return.
        GZIPOutputStream gzipOut = null;
        if ( writerCompress == true ) {
            gzipOut = new GZIPOutputStream(out);
            resWriter.write(gzipOut, res);
            // finish completes the gzip trailer before the underlying stream is flushed and closed
            // below.
            gzipOut.finish();
        }
        else {
            resWriter.write(out, res);
        }

        out.flush();
        out.close();

        // Removes the ServiceLog tags put at the start of this request; the early returns above do
        // not reach this line.
        ServiceLog.clearSession();

        long elapsedTime = System.currentTimeMillis() - startTime;
        log.debug("EWC Elapsed Time=[" + elapsedTime + "] millis");
        if ( log.isInfoEnabled() )
            log.info("[Step:1.2] 서비스 끝났습니다.(걸린시간 :"
                    + (((double) elapsedTime) / 1000.0) + " 초)");

    }

    protected UserService getUserService() {
        return (UserService) ServiceManager.getService(SERVICE_TYPE_USER);
    }

    protected SecurityService getSecurityService() {
        return (SecurityService) ServiceManager
                .getService(SERVICE_TYPE_SECURITY);
    }

    /**
     * Looks up the display text for a status code in the shared service resource.
     */
    protected String getServiceMessage( int state ) {
        return ServiceManager.getServiceResource().getServiceMessage(state);
    }

    /**
     * First of three steps: status code to message, message to ini text, and text to the HTTP
     * response.
     */
    private void doException( HttpServletRequest servletReq,
            HttpServletResponse servletRes, int state ) throws ServletException,
            IOException {
        doException(servletReq, servletRes, state, getServiceMessage(state));
    }

    private void doException( HttpServletRequest servletReq,
            HttpServletResponse servletRes, int state, String message )
            throws ServletException, IOException {
        String response = getExceptionResponse(state, message);
        doException(servletReq, servletRes, response);
    }

    private void doException( HttpServletRequest servletReq,
            HttpServletResponse servletRes, String response )
            throws ServletException, IOException {
        // The error page is sent as text/html in KSC5601 with caching disabled, and the writer is
        // closed so nothing more can follow it.
        servletRes.setContentType("text/html; charset=KSC5601");
        servletRes.setHeader("Cache-Control", "no-cache");
        PrintWriter out = servletRes.getWriter();

        out.println(response);
        out.close();
    }

    /**
     * Same layout as the stream controller's error text: a header section with flag=01, s_code and
     * s_message, an empty h_code and h_message, and no trailing line separator.
     */
    private String getExceptionResponse( int state, String message ) {
        String nl = StringUtilities.LINE_SEP;
        String str = "[@header]" + nl + "@type=header" + nl + "@dataType="
                + "free" + nl + "flag=" + "01"
                + nl + "s_code=" + state + nl + "s_message=" + message + nl
                + "h_code=" + "" + nl + "h_message=" + "";
        return str;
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
        else
            return true;
    }

    private boolean verifyPermission( ServiceRequest req ) {
        if ( getSecurityService().isVerifyPermission(req) ) {
            return getSecurityService().verifyPermission(req);
        }
        // 권한 처리를 하지 않아도 될 경우는 true
        else
            return true;
    }

    /**
     * A redirect is signalled by a header value of TRUE in any letter case; a missing list, header
     * or value means no redirect.
     */
    private boolean isSequence( ServiceResponse req ) {
        if ( req != null && req.getServiceDataList() != null ) {
            ServiceData header = req.getServiceDataList().get("header");
            if ( header == null )
                return false;
            if ( header.get("redirect") != null ) {
                return header.get("redirect")
                        .toUpperCase().equals("TRUE");
            }
            else
                return false;
        }
        else
            return false;
    }

    /**
     * Rewrites the original request in place. The header's serviceType becomes sequence and its
     * lmp is removed, then the data list is replaced by header, user section and the response's
     * sequence section, which drops any other sections.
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
        log.debug("Redirect Request = [" + req + "]");

        // Updates the service tag so that later log lines show sequence instead of the first
        // service's name.
        ServiceLog.putSession("service", header.get("serviceType"));

        return req;
    }

    /**
     * 메타데이터인 LMP번호를 가져온다.
     */
    private String getLmpNo( ServiceRequest req ) {
        // With no header section the result is null. When the header's lmp is null or empty, the
        // result falls back to transactionNo plus .lmp, so transactionNo T100 gives T100.lmp.
        ServiceDataList reqList = req.getServiceDataList();
        ServiceData header = reqList.get("header");
        String lmp_no = null;
        if ( header != null ) {
            lmp_no = header.get("lmp");
            if ( lmp_no == null || StringUtilities.isEmpty(lmp_no) ) {
                lmp_no = header.get("transactionNo")
                        + ".lmp";
            }
        }
        return lmp_no;

    }

    /**
     * 사용자번호를 가져온다.
     */
    private String getUserNo( ServiceRequest req ) {
        // Null when the request has no user section or that section has no userNo; doGet then
        // skips both user and group tagging.
        ServiceDataList reqList = req.getServiceDataList();
        ServiceData user = reqList.get("user");
        String userNo = null;
        if ( user != null ) {
            userNo = user.get("userNo");
        }
        return userNo;
    }

    /**
     * 그룹번호를 가져온다.
     */
    private String getGroupNo( ServiceRequest req ) {
        // Reads groupNo from the user section, or gives null when either the section or the value
        // is absent.
        ServiceDataList reqList = req.getServiceDataList();
        ServiceData user = reqList.get("user");
        String userNo = null;
        if ( user != null ) {
            userNo = user.get("groupNo");
        }
        return userNo;
    }

    static Log log = LogFactory.getLog(HttpServiceController.class);
}
