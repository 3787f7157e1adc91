-- Derby schema of the tables the program's SQL reads and writes.
-- The build loads it with Derby's ij into jdbc:derby:target/derby/ewc (phase process-test-resources,
-- so both `mvn -B verify` and `mvn jetty:run` find it); a table that already exists is left as it is.

-- EWC start-up and INI transactions (issue 8): request/response log (TRLog), activity log (ActivityLog),
-- the users allowed to run transactions (maps/lmap/COMACCESS.lmp, xBankAccess).
CREATE TABLE GWSINILOGINFO (STRINICODE VARCHAR(40), STRRCVGB VARCHAR(1), STRSDRCVFLAG VARCHAR(1), STRDATA CLOB,
	STRUSERID VARCHAR(20), STRREGDATE VARCHAR(8), STRREGTIME VARCHAR(9), STRRCVCODE VARCHAR(10),
	STRERRMSG VARCHAR(1000), STRRCVCODE2 VARCHAR(20), STRERRMSG2 VARCHAR(1000));
CREATE TABLE GWSACTHIS (STRCIFNO VARCHAR(20), STRUSERID VARCHAR(20), STRCHEORIDATE VARCHAR(8), STRCHEORITIME VARCHAR(9),
	STRGEORAEGUBUN VARCHAR(40), STRERRORGB VARCHAR(10), STRERRORMSG VARCHAR(1000), STRSVRSENDYN VARCHAR(1),
	STRERRORGB2 VARCHAR(20), STRERRORMSG2 VARCHAR(1000));
CREATE TABLE GWSACCESSUSER (STRASSENTID VARCHAR(20) NOT NULL PRIMARY KEY);
