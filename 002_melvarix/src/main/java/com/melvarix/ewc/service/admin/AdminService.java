/*
 * Dispatches an admin request by the "transactionNo" value in the request's "header" data. The
 * value "ConfigReload" reloads configuration from config/service.properties under the configured
 * service home. Any other value is taken as a simple class name in this package, which is
 * instantiated by reflection and run against the held request and response. setRequest must be
 * called before execute, and getResponse returns the response that execute fills.
 */
package com.melvarix.ewc.service.admin;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.config.ConfigurationException;
import com.melvarix.ewc.config.PropertyConfigurator;
import com.melvarix.ewc.service.Service;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.ewc.service.common.AbstractTransaction;
import com.melvarix.wasf.util.WasfUtil;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdminService implements Service {

  static Log log = LogFactory.getLog(AdminService.class);
  private ServiceRequest req;
  /**
   * Created once per instance, so the transaction writes into the same object that getResponse
   * hands back.
   */
  private ServiceResponse res = new ServiceResponse();

  public void setRequest(ServiceRequest req) {
    this.req = req;
  }
  public ServiceResponse getResponse() {
    return res;
  }

  public void execute() {

    // The comparison below is case-sensitive, so only the exact text "ConfigReload" takes the
    // reload branch; everything else goes to class lookup.
    String strTransactionNo = req.getServiceDataList().get("header").get("transactionNo");
    log.debug("AdminService transactionNo = " + strTransactionNo);

    if (strTransactionNo.equals("ConfigReload")) {
        Configuration config = ServiceManager.getConfiguration();
        // Falls back to the built-in default when service.home is unset; the properties path is
        // then built as <home>/config/service.properties with the platform separator.
        String serviceHome = config.getString("service.home", "/data/anylink/jeus42/webhome/servlet_home/webapps/ewc-server");
        String configuration = serviceHome + File.separatorChar + "config" + File.separatorChar + "service.properties";
        try {
            PropertyConfigurator.configure(serviceHome, configuration);
        } catch (ConfigurationException ex) {
            if (log.isErrorEnabled()) {
                String msg = "동환경설정 오류가 발생하였습니다.";
                log.error(msg);
            }
        }
    } else {
        AbstractTransaction oAdminTran = getTransaction(strTransactionNo);
        // Null means loading or instantiating the class failed and was already logged, so nothing
        // runs and the response stays empty.
        if (oAdminTran != null) {
            oAdminTran.execute(req, res);
        }
    }

    log.debug("AdminService End");

  }

  /**
   * Copies userNo from the "user" data into the "fields" data, adding the date as yyyyMMdd, the
   * current time and "dt" as date followed by time.
   */
  private void fillRequest(ServiceRequest req) {

    log.debug("AdminService Start");

    ServiceDataList list = req.getServiceDataList();
    ServiceData oReqData = list.get("user");
    String userNo = oReqData.get("userNo");

    oReqData = list.get("fields");

    if (oReqData == null) {
      oReqData = new ServiceData("fields", 2);
    }

    String strDate = WasfUtil.getInstance().getDate("yyyyMMdd");
    String strTime = WasfUtil.getCurrentTime();

    oReqData.add("date", strDate);
    oReqData.add("time", strTime);
    oReqData.add("dt", strDate + strTime);

    oReqData.add("userNo", userNo);

    req.setServiceDataList(list);

  }

  /**
   * For example, tranNo "IOBatch" loads com.melvarix.ewc.service.admin.IOBatch; the class needs a
   * no-argument constructor and must extend AbstractTransaction, and any failure, including the
   * cast, is logged and yields null.
   */
  private static AbstractTransaction getTransaction(String tranNo) {
    String className = "com.melvarix.ewc.service.admin." + tranNo;

    log.debug("Loading Class Name = " + className);

    try {
      Class clazz = Class.forName(className);
      AbstractTransaction service = (AbstractTransaction) clazz.newInstance();
      return service;
    } catch (Exception ex) {
      log.error("Exception 발생", ex);
    }
    return null;
  }

}
