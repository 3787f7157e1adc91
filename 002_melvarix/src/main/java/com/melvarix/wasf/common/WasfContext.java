/*
 * Holds the state of one processing run: typed fields for the request, session, user table, script
 * engine, loaded maps and their file names, and the current table, source and SQL map, plus 2PC
 * flags, while the inherited HashMap takes any other named values. Callers move the current source
 * and SQL map along as they process; getCurrentKey and toString read them back to build a key and
 * a diagnostic dump. getGlobal does not read a field but returns the Global singleton.
 */
package com.melvarix.wasf.common;

import com.melvarix.wasf.dom.DataSourceMap;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.protocol.EF2PCMgr;
import com.melvarix.wasf.wjs.ScriptEngine;
import com.melvarix.wasf.xmlmap.COLUMNContainable;
import com.melvarix.wasf.xmlmap.LMAP;
import com.melvarix.wasf.xmlmap.PMAP;
import com.melvarix.wasf.xmlmap.SOURCE;
import com.melvarix.wasf.xmlmap.TABLE;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class WasfContext extends HashMap implements Serializable {
	private UserRequest request;
	private UserSession session;
	private Hashtable user;
	private ScriptEngine scriptEngine;

	private LMAP lmap;
  private String lmpFileName;
	private PMAP pmap;
  private String pmpFileName;
	private TABLE currentOmapTable;
	private DataSourceMap dsm;
  private EFRecordSet dom;
	private COLUMNContainable currentSQLmap;
	private SOURCE currentSource;
  	private String currentSourceURL;

  	private String reqClient;

  	/**
  	 * two_pc_flag and two_pc_mgr start off and unset, and cur_src_commit starts true, so a context
  	 * nobody configured for 2PC reports no 2PC and a committing current source.
  	 */
  	private boolean two_pc_flag = false;
  	private EF2PCMgr two_pc_mgr = null;
  	boolean cur_src_commit = true;

  	public void set2PCFlag(boolean flag) {
  		two_pc_flag=flag;
  	}
  	public boolean is2PCFlag() {
  		return two_pc_flag;
  	}
  	public void set2PCMGR(EF2PCMgr tw) {
  		two_pc_mgr=tw;
  	}
  	public EF2PCMgr get2PCMGR() {
  		return two_pc_mgr;
  	}
  	public void setCurSrcCommit(boolean commit) {
  		cur_src_commit=commit;
  	}
  	public boolean isCurSrcCommit() {
  		return cur_src_commit;
  	}
  	
  	
  	/**
  	 * Requires currentSource to be set, since its ID is read without a null check, while a missing
  	 * SQL map only drops that line; any entries stored through the map methods follow under the
  	 * second heading.
  	 */
  	public String toString() {
  	  StringBuffer sb=new StringBuffer();
  	  sb.append("<<< WASF Context information >>\n");
  	  sb.append("Lmp file: ").append(lmpFileName).append("\n")
  	    .append("Last pmp file: ").append(pmpFileName).append("\n")
  	    .append("Last source URL: ").append(currentSourceURL).append("\n")
  	    .append("Last source ID: ").append(currentSource.getAttrValue("ID")).append("\n");
  	  if(currentSQLmap!=null){
  	    sb.append("Last SQL/TABLE ID: ").append(currentSQLmap.getAttrValue("ID")).append("\n");
  	  }
  	  sb.append("Last Process Key: ").append(getCurrentKey());
  	  
  	  sb.append("\n----------- Another infomation ---------------\n");
  	  Set set=entrySet();
  	  Iterator iter=set.iterator();
  	  while(iter.hasNext()){
  	    Map.Entry entry=(Map.Entry)iter.next();
  	    sb.append(entry.getKey()).append(": ");
  	    sb.append(entry.getValue()).append("\n");
  	  }
  	  
  	  sb.append("----------- End of current context ------------\n");
  	  return sb.toString();
  	}
  	
  	/**
  	 * Builds lmpFileName, "->", the source ID, ".", then the SQL map ID if one is set; for
  	 * "a.lmp", source "S1" and SQL map "Q2" this gives "a.lmp->S1.Q2", and "a.lmp->S1." with no
  	 * SQL map.
  	 */
  	public String getCurrentKey() {
  	  StringBuffer sb=new StringBuffer();
  	  sb.append(lmpFileName).append("->");
  	  sb.append(currentSource.getAttrValue("ID")).append(".");
  	  if(currentSQLmap!=null) sb.append(currentSQLmap.getAttrValue("ID"));
  	  return sb.toString();
  	}

	public WasfContext() {
		super();
	}
	public WasfContext(UserRequest r, UserSession s,Global g,Hashtable usr) {
		this(r,s,g,usr,null);
	}
	public WasfContext(UserRequest r, UserSession s,Global g, Hashtable usr, ScriptEngine engine) {
		super();
		this.request = r;
		this.session = s;
		this.user = usr;
		this.scriptEngine = engine;
	}
	/**
	 * Clears only request, session and user; the maps, current source, script engine, 2PC fields
	 * and the cached client address keep their values.
	 */
	public void initialize() {
		this.request = null;
		this.session = null;
		this.user = null;
	}  
	public void setScope(UserRequest req, UserSession ses, Global glob,Hashtable uuser) {
		this.request = req;
		this.session = ses;
		this.user =uuser;
	}
	public UserRequest getRequest() {
		return this.request;
	}
	public UserSession getSession() {
		return this.session;
	}
	public void setRequest(UserRequest ureq) {
		this.request = ureq;
	}
	public void setSession(UserSession uses) {
		this.session = uses;
	}
	public Global getGlobal() {
    return Global.getInstance();
	}

	public Hashtable getUser() {
		return this.user;
	}
	public ScriptEngine getScriptEngine() {
		return this.scriptEngine; 
	}
	public void setScriptEngine(ScriptEngine engine) {
		this.scriptEngine = engine;
	}
	
	/**
	 * The address is cached after the first success; getRequest() must be non-null, and if it has
	 * no HttpServletRequest the result stays null and the lookup is retried on the next call.
	 */
	public String getRequestClient(){
	  if(reqClient==null){
	    HttpServletRequest treq=getRequest().getHttpServletRequest();
	    if(treq!=null){
	      reqClient=treq.getRemoteAddr();
	      // Falls back to the host IP only when the servlet request exists but gives no remote
	      // address.
	      if(reqClient==null){
	        reqClient=getGlobal().getHostIp();
	      }
	    }
	  }
	  return reqClient;
	}
	

	public void setLMAP(LMAP lmp) {
	  lmap=lmp;
	}
  public void setLmpFileName(String name) {
    lmpFileName=name;
  }
	public LMAP getLMAP() {
	  return lmap;
	}
  public String getLmpFileName() {
    return lmpFileName;
  }


	public void setPMAP(PMAP pmp) {
	  pmap=pmp;
	}
  public void setPmpFileName(String name) {
    pmpFileName=name;
  }
	public PMAP getPMAP() {
	  return pmap;
	}
  public String getPmpFileName() {
    return pmpFileName;
  }
	

	public void setCurrentOMAPTable(TABLE ctab) {
	  currentOmapTable = ctab;
	}
	public TABLE getCurrentOMAPTable() {
	  return currentOmapTable;
	}
	public void setCurrentSOURCE(SOURCE src) {
	  currentSource = src;
	}
	public SOURCE getCurrentSOURCE() {
	  return currentSource;
	}

	public void setCurrentSourceURL(String url) {
	  currentSourceURL=url;
  	}
  	public String getCurrentSourceURL() {
  	  return currentSourceURL;
  	}
  	

	public void setCurrentSQLmap(COLUMNContainable cSQL) {
	  currentSQLmap = cSQL;
	}
	public COLUMNContainable getCurrentSQLmap () {
		return currentSQLmap;
	}

	public void setDataSourceMap(DataSourceMap dsm){
    this.dsm = dsm;
  }
  public DataSourceMap getDataSourceMap(){
    return dsm;
  }

  public void setDom(EFRecordSet dom) {
    this.dom = dom;
  }
  public EFRecordSet getDom(){
    return dom;
  }

  public static void main(String[] args) {
    UserRequest r = new UserRequest();
    r.put("r1","rrrrrr");
    WasfContext context = new WasfContext(r,null,null,null);
    System.out.println(context.getRequest().get("r1"));
  }
}
