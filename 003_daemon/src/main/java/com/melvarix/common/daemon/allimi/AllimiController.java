/*
 * Servlet that lets an administrator stop or restart the Allimi workers listed in
 * MessageSender.Allimi_Register, a shared map from worker key to a Boolean flag. A GET with
 * param=stop sets every true flag to false. A GET with param=start reloads the XML configuration,
 * then calls MessageSender.startApartAllimiService for each key whose flag is false. When the
 * container destroys the servlet, destroy runs the same stop step.
 */
package com.melvarix.common.daemon.allimi;

import com.melvarix.common.daemon.common.XmlConfig;
import com.melvarix.common.daemon.proc.message.MessageSender;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 알리미 서비스 컨트롤용 서블릿
 */
public class AllimiController extends HttpServlet
{

    static Log log = LogFactory.getLog(AllimiController.class);

    private static final long serialVersionUID = 3798680654255794390L;

    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
    }

    protected String getServiceHome()
    {
        // Prefers the wasf.home system property; an empty value counts as unset and falls back to
        // the servlet context's real root path.
        String webappHome = null;
        webappHome = System.getProperty("wasf.home");
        if (webappHome == null || "".equals(webappHome))
        {
            webappHome = this.getServletContext().getRealPath("/");
        }
        return webappHome;
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        PrintWriter out = res.getWriter();

        String param = req.getParameter("param");

        // A missing or empty param gets the usage URL back as plain text and nothing else happens.
        if (param == null || param.length() == 0)
        {
            if (log.isInfoEnabled())
                log.info("Allimi Service를 제어 코드가 없습니다.");
            out.println("xbank-server/servlet/com.melvarix.common.daemon.allimi.AllimiController?param=stop");
            out.flush();
            out.close();
            return;
        }

        // Matching ignores case, so "STOP" or "Start" are accepted; any other value gets the same
        // usage text.
        if (!(param.equalsIgnoreCase("stop") || param.equalsIgnoreCase("start")))
        {
            if (log.isInfoEnabled())
                log.info("Allimi Service를 제어 코드가 잘못되었습니다. param[" + param + "] is illegal");
            out.println("xbank-server/servlet/com.melvarix.common.daemon.allimi.AllimiController?param=stop");
            out.flush();
            out.close();
            return;
        }

        if (param.equalsIgnoreCase("stop"))
        {
            log.error("Allimi Service를 수동으로 멉춥니다.");
            allimStop();
            out.println("Allimi Service has been interrupted by admin");
            log.error("Allimi Service를 수동으로 정지되었습니다.");
        }
        else if (param.equalsIgnoreCase("start") && MessageSender.Allimi_Register.size() != 0)
        {
            // This branch runs only when the register has at least one key. A start with an empty
            // register skips it and returns an empty body.
            log.error("Allimi Service를 수동으로 시작합니다.");
            // 해당 Xml설정 리로드 진행
            XmlConfig.getXmlConfig().reloadConfig();
            Set keySet = MessageSender.Allimi_Register.keySet();
            Iterator ite = keySet.iterator();
            while (ite.hasNext())
            {
                String key = (String) ite.next();
                if (log.isDebugEnabled())
                    log.debug("loop>>" + key);
                Boolean tmp = (Boolean) MessageSender.Allimi_Register.get(key);
                boolean bol = tmp.booleanValue();
                // Only workers flagged false are restarted; a worker still flagged true is left
                // alone, so a repeated start does not launch it twice.
                if (!bol)
                {
                    MessageSender.startApartAllimiService(key);
                    log.error("Allimi Service work[" + key + "] now restart. ");
                }
            }
            out.println("Allimi Service has been started by admin");
            log.error("Allimi Service를 수동으로 시작되었습니다.");
            out.flush();
            out.close();
            return;
        }
        // Reached after stop, or after a start against an empty register.
        out.flush();
        out.close();

    }

    /**
     * Shared by the stop request and destroy; it only changes flags in the register and does not
     * wait for any worker.
     */
    private void allimStop()
    {
        if (log.isInfoEnabled())
            log.info("Allimi Stop Process Start");

        try
        {
            if (log.isDebugEnabled())
                log.debug("size>>" + MessageSender.Allimi_Register.size());
            Set keySet = MessageSender.Allimi_Register.keySet();
            Iterator ite = keySet.iterator();
            while (ite.hasNext())
            {
                String key = (String) ite.next();
                if (log.isDebugEnabled())
                    log.debug("loop>>" + key);
                Boolean tmp = (Boolean) MessageSender.Allimi_Register.get(key);
                boolean bol = tmp.booleanValue();
                // Keys already false are skipped, so a second stop changes nothing. For example,
                // flags {a=true, b=false} become {a=false, b=false}.
                if (bol)
                {
                    MessageSender.Allimi_Register.put(key, new Boolean(!bol));
                    if (log.isDebugEnabled())
                    {
                        log.debug("Allimi Service work[" + key + "] now interrupt. ");
                    }
                }
            }

        }
        catch (Exception e)
        {
            log.error("destory중 오류 발생. AllimiService가 비정상 종료되었습니다.", e);
            return;
        }
        if (log.isInfoEnabled())
            log.info("Allimi Stop Process End");
    }

    /**
     * Runs when the container takes the servlet out of service, so workers are flagged to stop
     * without an admin request.
     */
    public void destroy()
    {
        log.error("Allimi Service를 자동으로 멉춥니다.");
        allimStop();
        log.error("Allimi Service를 자동으로 멉췄습니다.");
    }

}
