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
