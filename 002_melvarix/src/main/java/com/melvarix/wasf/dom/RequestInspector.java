/*
 * Holds one request's user request, session, map id and result record set, so that subclasses can
 * examine them in doInspect.
 */
package com.melvarix.wasf.dom;

import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.common.UserSession;
import com.melvarix.wasf.efsql.EFRecordSet;


abstract public class RequestInspector {

  private UserRequest request;
  private UserSession session;
  private String mapId;
  private EFRecordSet rset;

  public RequestInspector(UserRequest req, UserSession ses, String mapName, EFRecordSet result) {

    setScope(req, ses, mapName, result);
  }

  /**
   * Overwrites all four fields together, which lets one instance be reused for another request;
   * the constructor also goes through here.
   */
  public void setScope(UserRequest req, UserSession ses, String mapName, EFRecordSet result) {

    request = req;
    session = ses;
    mapId = mapName;
    rset = result;
  }

  public UserRequest getUserRequest() {

    return request;
  }

  public UserSession getUserSession() {

    return session;
  }

  public String getMapId() {

    return mapId;
  }

  public EFRecordSet getResultRecordSet() {

    return rset;
  }

  /**
   * Subclasses supply the inspection and read the state through the getters, because the fields
   * are private.
   */
  abstract public void doInspect();
}
