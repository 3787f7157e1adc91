-- Derby schema of the tables the program's SQL reads and writes.
-- The build loads it with Derby's ij into jdbc:derby:target/derby/ewc (phase process-test-resources,
-- so both `mvn -B verify` and `mvn jetty:run` find it); a table that already exists is left as it is.

-- Allimi push daemon (003_daemon, maps maps/lmap/*_ALL, com_*): messages to push and their recipients.
-- SEND_STA of a message: R registered, 9 pushed to every recipient, 1 some recipient failed (tried again).
-- SEND_STA of a recipient: R registered, 0 pushed, 1 failed.
CREATE TABLE ALLIMI_MSG (DATA_TYPE CHAR(1) NOT NULL, REG_DATE CHAR(8) NOT NULL, SEQ INT NOT NULL,
	TITLE VARCHAR(100), BODY VARCHAR(2000), SEND_STA CHAR(1) DEFAULT 'R' NOT NULL, PRIMARY KEY (DATA_TYPE, REG_DATE, SEQ));
CREATE TABLE ALLIMI_RCV (DATA_TYPE CHAR(1) NOT NULL, REG_DATE CHAR(8) NOT NULL, SEQ INT NOT NULL,
	RCV_USERID VARCHAR(20) NOT NULL, RCV_IP VARCHAR(40) NOT NULL, SEND_STA CHAR(1) DEFAULT 'R' NOT NULL,
	PRIMARY KEY (DATA_TYPE, REG_DATE, SEQ, RCV_USERID));

-- EWC start-up and INI transactions (issue 8): request/response log (TRLog), activity log (ActivityLog),
-- the users allowed to run transactions (maps/lmap/COMACCESS.lmp, xBankAccess).
CREATE TABLE GWSINILOGINFO (STRINICODE VARCHAR(40), STRRCVGB VARCHAR(1), STRSDRCVFLAG VARCHAR(1), STRDATA CLOB,
	STRUSERID VARCHAR(20), STRREGDATE VARCHAR(8), STRREGTIME VARCHAR(9), STRRCVCODE VARCHAR(10),
	STRERRMSG VARCHAR(1000), STRRCVCODE2 VARCHAR(20), STRERRMSG2 VARCHAR(1000));
CREATE TABLE GWSACTHIS (STRCIFNO VARCHAR(20), STRUSERID VARCHAR(20), STRCHEORIDATE VARCHAR(8), STRCHEORITIME VARCHAR(9),
	STRGEORAEGUBUN VARCHAR(40), STRERRORGB VARCHAR(10), STRERRORMSG VARCHAR(1000), STRSVRSENDYN VARCHAR(1),
	STRERRORGB2 VARCHAR(20), STRERRORMSG2 VARCHAR(1000));
CREATE TABLE GWSACCESSUSER (STRASSENTID VARCHAR(20) NOT NULL PRIMARY KEY);

-- EWC users, login and messages (issue 9 jobs 1, 4, 6: JdbcUserRepository, UserService, NotificationService).
-- user_info holds both forms the code reads: the login columns (user_id ... LOGIN_IP) and UserService's
-- id/name/group_id; channel_info gives each user's terminal address; tbcm_code names branches (01000) and
-- departments (34000). message_info is NotificationService's store (its SQL is Oracle's: on Derby it fails, logged).
CREATE TABLE user_info (user_id VARCHAR(20), USER_PWD VARCHAR(40), USER_NAME_KOR VARCHAR(40), USER_NAME_ENG VARCHAR(40),
	BRANCH_CODE VARCHAR(10), DEPT_CODE VARCHAR(10), CHANNEL_ID VARCHAR(20), USER_GBN VARCHAR(1), LOGIN_FG VARCHAR(1),
	LOGIN_IP VARCHAR(40), id VARCHAR(20), name VARCHAR(40), group_id VARCHAR(10));
CREATE TABLE channel_info (id VARCHAR(20), ip VARCHAR(40));
CREATE TABLE tbcm_code (code_gubun VARCHAR(5), code VARCHAR(10), CODE_NAME_KOR VARCHAR(40));
CREATE TABLE message_info (seq VARCHAR(10), message_type VARCHAR(20), register_date VARCHAR(8), register_time VARCHAR(14),
	sender VARCHAR(20), receiver_type VARCHAR(10), receiver VARCHAR(20), title VARCHAR(200), content VARCHAR(2000));
