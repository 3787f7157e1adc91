package com.melvarix.site;

import com.melvarix.wasf.util.Const;

/**
 * <p>Title: Map Constance</p>
 * <p>Description: 사용자 정의 Map용 Constance</p>
 */
public class mapConst extends Const 
{

    public final static String TR_SUCCESS 		= "01";
    public final static String TR_MSG_SUCCESS 	= "정상적으로 데이타를 수신 하였습니다.";



}
