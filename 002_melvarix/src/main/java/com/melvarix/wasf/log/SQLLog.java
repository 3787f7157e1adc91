package com.melvarix.wasf.log;

import com.melvarix.wasf.common.WasfContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>SQL 거래 로그</p>
 *
 * <li>업무구분: 로깅 처리</li>
 * <li>간략기술: SQL 거래 로그 생성 클래스</li>
 * <li>상세기술: WASF_SQL 테이블 업무 </li>
 *
 */
public class SQLLog {
    static Log log = LogFactory.getLog((SQLLog.sqlLogClass == null)  ? (SQLLog.sqlLogClass = classForName("com.melvarix.wasf.log.SQLLog")) : SQLLog.sqlLogClass);
    static Class sqlLogClass;

    /**
     * @remark WASF SQL 데이터 로그 기록 액션
     * @param context WASF Context 데이터
     */
    public static void efSqlLog(WasfContext context) {
        log.info((String)context.get("__current_sql_statement__"));
    }

    static Class classForName(final String className) {
        try {
          return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        } // try
    } // classForName
}
