package com.melvarix.hanacms.util;

import com.melvarix.ewc.service.IniServiceRequestReader;
import com.melvarix.ewc.service.Service;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.ewc.service.wasf.ParsingWasfData;
import com.melvarix.ewc.util.StringUtilities;
import com.melvarix.wasf.util.WasfUtil;

import java.io.ByteArrayInputStream;

public class GWSendDataManager {
    
    /** 라인 구분자 */
    public static String nl = System.getProperty("line.separator");
    
    private static String IP;
    private static String PORT;
    
    /**
     * 생성자
     */
    public GWSendDataManager(){
        try{
        	IP = ServiceManager.getConfiguration().getString("hanacbs.ip");
        }catch(Exception e){
        	IP = null;
        }
        try{
        	PORT = ServiceManager.getConfiguration().getString("hanacbs.port");
        }catch(Exception e){
        	PORT = null;
        }
    	if(IP==null){
    		IP = "203.0.113.10";
    	}
    	if(PORT==null){
    		PORT = "8880";
    	}
    }
    
    /**
     * INI 파일의 헤더 부분을 문자열로 생성하여 반환한다.
     * 
     * @return INI 파일의 헤더 부분
     */
    public StringBuffer getINIHeader() {
        StringBuffer sb = new StringBuffer("[@header]").append(nl);
        WasfUtil wu = WasfUtil.getInstance();
        sb.append("@type=header").append(nl);
        sb.append("@dataType=free").append(nl);
        sb.append("requestDate=").append(wu.getDate()).append(nl);
        sb.append("requestTime=").append(wu.getTimeNow()).append(nl);
        return sb;
    }
    
    /**
     * INI 파일의 Free 데이터의 시작부분을 문자열로 생성하여 반환한다.
     * 
     * @return INI 파일의 Free 데이터 시작부분
     */
    public StringBuffer getINIFreeDataHeader()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("[fields]").append(nl);
        sb.append("@type=data").append(nl);
        sb.append("@dataType=free").append(nl);
        sb.append("@target=screen").append(nl);

		addProtocol(sb);

        return sb;
    }

    /**
     * INI 파일 Free 데이터 부분에 KeyValue pair로 하나의 데이터를 추가한다.
     * 
     * @param name 데이터의 이름
     * @param value 데이터의 값
     */
    public void addINIFreeData(StringBuffer sb, String name, Object value)
    {
        sb.append(name).append("=").append(StringUtilities.processSeparatorToC(value.toString())).append(nl);
    }
    
    private void addProtocol(StringBuffer sb){
    	this.addINIFreeData(sb, "ip", IP);
    	this.addINIFreeData(sb, "port", PORT);
    }

    /**
     * INI 파일의 GridRow 데이터의 시작 부분을 문자열로 생성하여 반환한다.
     * 
     * @param gridName GridRow 데이터의 이름
     * @param columns GridRow 데이터의 컬럼명
     * @return INI 파일의 GridRow 데이터 시작 부분
     */
    public StringBuffer getINIGridRowDataHeader(String gridName, String[] columns)
    {
        StringBuffer sb = new StringBuffer();
        
		sb.append("[").append(gridName).append("]").append(nl);
		sb.append("@type=data").append(nl);
		sb.append("@dataType=gridRow").append(nl);
		sb.append("@target=screen").append(nl);
   
        sb.append("column=");
        for(int i = 0; i<columns.length; i++)
        {
            if(i > 0) sb.append('｜');
            sb.append(StringUtilities.processSeparatorToC(columns[i]));
        }
        sb.append(nl);

        return sb;
    }
    
    /**
     * INI 파일 GridRow 데이터 부분에 KeyValue pair로 하나의 데이터(하나의 Row)를 추가한다.
     * 
     * @param seq Row의 순번
     * @param values Row의 데이터
     */
    public void addINIGridRowData(StringBuffer sb, int seq, Object[] values)
    {
        String key = String.valueOf(seq);
        sb.append(key).append('=');
        int valueLength = values.length;
        for(int j = 0; j<valueLength; j++)
        {
            if(j > 0) sb.append('｜');
            sb.append(StringUtilities.processSeparatorToC(values[j].toString()));
        }
        sb.append(nl);
    }
        
    /**
     * ByteArrayInputStream으로 된 INI 파일을 ServiceDataList객체로 파싱해
     * 반환한다.
     * 
     * @param bas 입력으로 들어온 INI 파일
     * @return ServiceDataList객체로 파싱된 INI 데이터
     */
    public ServiceDataList ini2sdl(ByteArrayInputStream bas)
    {
        IniServiceRequestReader gwIsrr = null;
        ServiceRequest gwReader = null;
        ServiceDataList gwSdl = null;
        try
        {
            gwIsrr = new IniServiceRequestReader();
            gwReader = gwIsrr.read(bas);
            gwSdl = gwReader.getServiceDataList();
        }
        catch(Exception e)
        {
            // do nothing.
        }
        return gwSdl;
    }

    /**
     * SDL을 실행한다.
     * 
     * @param sdl 실행시킬 SDL
     * @return 실행 결과
     */
    public ServiceResponse executeLMP(ServiceDataList sdl, String lmap)
    {
        if(!setLMP(sdl, lmap)) return null;
        ServiceResponse res = new ServiceResponse();
        
        ParsingWasfData wasfData = new ParsingWasfData(sdl);
        
        res.setServiceDataList(wasfData.getWasfServiceDataList());
        res.setWasfContext(wasfData.getWasfContext());
        
        return res;
    }

    /**
     * SDL을 실행한다.
     * 
     * @param sdl 실행시킬 SDL
     * @return 실행 결과
     */
    public ServiceResponse executeClass(ServiceDataList sdl, String cls)
    {
        if(!setLMP(sdl, cls)) return null;
        
        Service service = ServiceManager.getService("xbank");
        
        ServiceRequest req = new ServiceRequest();
        req.setServiceDataList(sdl);
        
        service.setRequest(req);
        service.execute();
        ServiceResponse res = service.getResponse();
        
        return res;
    }

    /**
     * ServiceDataList가 정상 처리되었는지 확인한다.
     * 
     * @param sdl 검사대상이 되는 ServiceDataList
     * @return 정상 처리되었으면 true, 아니면 false
     */
    public boolean isSuccess(ServiceDataList sdl)
    {
    	boolean isSuccessFlag = false;
    	ServiceData header = sdl.get("header");
    	if(header!=null){
    		String flag = header.get("flag");
    		if(flag!=null&&flag.equals("20000")){
    			isSuccessFlag = true;
    		}
    	}
    	return isSuccessFlag;
    }
    
    /**
     * ServiceResponse가 정상 처리되었는지 확인한다.
     * 
     * @param res 검사대상이 되는 ServiceResponse
     * @return 정상 처리되었으면 true, 아니면 false
     */
    public boolean isSuccess(ServiceResponse res)
    {
        boolean isSuccessFlag = false;

        ServiceDataList sdl = res.getServiceDataList();
        if(sdl!=null) isSuccessFlag = isSuccess(sdl);
        
        return isSuccessFlag;
    }
    
    /**
     * ServiceDataList의 Header에 LMP를 설정한다.
     * 
     * @param sdl 함수값을 채우려는 SDL
     * @param lmap Local mapping
     * @return LMP 셋에 설정되면 true, 설정이 안되면 false
     */
    public boolean setLMP(ServiceDataList sdl, String lmap){
    	boolean isSuccess = false;
    	ServiceData header = sdl.get("header");
    	if(header!=null && lmap!=null && !lmap.equals("")){
    		header.set("transactionNo", lmap);
    		isSuccess = true;
    	}
    	return isSuccess;
    }
}
