package com.melvarix.wasf.efsql;

/**
 * @remark Mass Query 대량처리 를 위해 필요한 정의
 */
public interface MassConst {
    /**
     * @remark Mass Query 대량처리 를 위해 필요한 정의
     * @return Mass Query 대량처리 Session Name
     */
    String MASS = "-metadata";

    /**
     * @remark Mass Query 대량처리 를 위해 필요한 정의
     * @return 한번의 Fetch 레코드 Count Of Size
     *         한번에 보여줘야 하는 레코드 카운트
     *         한번에 SQL 이 조회해줘야 하는 Resultset 레코드 카운트
     */
    String FETCH_SIZE = "FETCH_SIZE";
    /**
     * @remark Mass Query 대량처리 를 위해 필요한 정의
     * @return 한번의 Fetch 레코드 Count Of Size
     *         한번에 보여줘야 하는 레코드 카운트
     *         한번에 SQL 이 조회해줘야 하는 Resultset 레코드 카운트
     */
    String QUERY_CNT = "SQL_GET_CNT";

    /**
     * @remark Mass Query 대량처리 를 위해 필요한 정의
     * @return 현재 쿼리하고자 하는 레코드 시작위치
     */
    String QUERY_POINT = "SQL_START_POINT";

    /**
     * @remark Mass Query 대량처리 를 위해 필요한 정의
     * @return Type of Read Flow
     */
    String READ_TYPE = "SQL_FLOW_TYPE";

    /**
     * @remark Mass Query 대량처리 를 위해 필요한 정의
     * @return Now Page
     */
    String NOW_PAGE = "SQL_CURT_PAGE";

    /**
     * @remark Mass Query 대량처리 를 위해 필요한 정의
     * @return Last Page Y/N
     */
    String LAST_PAGE_YN = "SQL_LAST_FLAG";

    /**
     * @remark Mass Query 대량처리 를 위해 필요한 정의
     * @return Mass Key Arrays
     */
    String[] MASS_KEYS = {
            FETCH_SIZE,
            QUERY_CNT,
            QUERY_POINT,
            READ_TYPE,
            NOW_PAGE,
            LAST_PAGE_YN
    };

    /**
     * @remark 한번에 Query 가 조회할 수 있는 최대 레코드수
     */
    String ONE_MAX_COUNT_KEY = "query.max_count";

    /**
     * @remark 한번에 Query 가 조회할 수 있는 최대 레코드 Size
     */
    String ONE_MAX_COUNT_SIZE = "query.max_size";

    /**
     * @remark Default Count Size to Fetch
     */
    String DEFAULT_FETCH_SIZE = "fetch.size";

    /**
     * @remark Minimum Count Size to Fetch
     */
    String FETCH_SIZE_MIN = "fetch.min_size";

    /**
     * @remark Maximum Count Size to Fetch
     */
    String FETCH_SIZE_MAX = "fetch.max_size";

    /**
     * @remark Type of Read Flow
     */
    int READ_TYPE_NEXT = 1;

    /**
     * @remark Type of Read Flow
     */
    int READ_TYPE_PREV = -1;

    /**
     * @remark Type of Read Flow
     */
    String STR_READ_TYPE_NEXT = "NEXT";

    /**
     * @remark Type of Read Flow
     */
    String STR_READ_TYPE_PREV = "PREV";

    /**
     * @remark Last Page
     */
    String STR_LAST_PAGE_Y = "Y";

    /**
     * @remark Not Last Page
     */
    String STR_LAST_PAGE_N = "N";

    /**
     * @remark Total Record Count
     */
    String TOTAL_CNT = "TOTAL_CNT";
}
