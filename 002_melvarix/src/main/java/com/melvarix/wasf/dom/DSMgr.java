/*
 * Abstract base for data source managers that carries the request, session, global, user and
 * script-engine state, either from separate arguments or unpacked from a WasfContext. Subclasses
 * implement getContent and use the getSourceValue helpers, which resolve references through
 * DomUtil.getColumnValue against the shared context, plus getURL and getProtocol to inspect the
 * source URL.
 */
package com.melvarix.wasf.dom;

import com.melvarix.wasf.common.Global;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.common.UserSession;
import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.supp.Logable;
import com.melvarix.wasf.wjs.ScriptEngine;
import com.melvarix.wasf.xmlmap.SOURCE;

import java.util.Hashtable;

abstract public class DSMgr implements Logable {

    // DSM 을 Create 하는데 필요한 Context 정보.
    public WasfContext context = null;
    public UserRequest request = null;
    public UserSession session = null;
    public Global global = null;
    public Hashtable user = null;

    // 실제 Data가 저장되는 객체..
    public DataSourceMap dsmRecordSet = null;

    // Transaction 명령어 질의에 이용될 정보
    public String sourceURL = null;
    public SOURCE mapSource = null;

    public ScriptEngine jsEngine = null;

    /**
     * Construct Datasource Management Object
     */

    public DSMgr() {
    }

    /**
     * Copies each argument into its field and builds a new WasfContext from only the request,
     * session, global and user map; the record-set map and script engine are kept as fields.
     */
    public DSMgr(String url, SOURCE src, UserRequest req,
            UserSession ses, Global glob, Hashtable userIn, DataSourceMap recordSets, ScriptEngine js_engine) {

        sourceURL = url;
        mapSource = src;
        request = req;
        session = ses;
        global = glob;
        user = userIn;
        context = new WasfContext(req, ses, glob, userIn);
        dsmRecordSet = recordSets;
        jsEngine = js_engine;
    }


    /**
     * Takes every field from the context, so sourceURL and mapSource reflect whatever source the
     * context reports as current at construction time.
     */
    public DSMgr(WasfContext cx) {

        context = cx;
        sourceURL = context.getCurrentSourceURL();
        mapSource = context.getCurrentSOURCE();
        request = context.getRequest();
        session = context.getSession();
        global = context.getGlobal();
        user = context.getUser();
        dsmRecordSet = context.getDataSourceMap();
        jsEngine = context.getScriptEngine();
    }

    abstract public EFRecordSet getContent();

    /**
     * The shorter overloads fix the row at 0 and the default at null; all three return the
     * resolved value's string form.
     */
    protected final String getSourceValue(String inputRef)
    throws InvalidReferenceException {
        return DomUtil.getColumnValue(context, inputRef, 0, null).toString();
    }

    protected final String getSourceValue(String inputRef, String defaultVal)
    throws InvalidReferenceException {
        return DomUtil.getColumnValue(context, inputRef, 0, defaultVal).toString();
    }

    protected final String getSourceValue(String inputRef, int index, String defaultVal)
    throws InvalidReferenceException {
        return DomUtil.getColumnValue(context, inputRef, index, defaultVal).toString();
    }

    protected final String getURL() {
        return sourceURL;
    }
    /**
     * Returns the text before the first colon, e.g. "jdbc:oracle:thin" gives "jdbc"; with no
     * colon, indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
     */
    protected final String getProtocol() {
        return sourceURL.substring(0, sourceURL.indexOf(':'));
    }

}
