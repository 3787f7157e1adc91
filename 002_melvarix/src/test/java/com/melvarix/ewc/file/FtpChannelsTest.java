/*
 * Tests the FTP channels against the local TestFtpServer: FTPUtil with an encoded password from
 * the service configuration, the site and WASF FTPClient classes through put, list, rename, get
 * and delete, and an effile map read of a remote file. start() must run first, because it starts
 * the server, creates the local and remote folders, begins WASF and stores the server's port as
 * effile.ftp.port. Every test reads and writes text in EUC-KR through write() and read(). stop()
 * shuts down only the FTP server.
 */
package com.melvarix.ewc.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvarix.common.encrypt.EwcCrypto;
import com.melvarix.ewc.config.BaseConfiguration;
import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.wasf.WasfTestSupport;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.dom.DataObjectManager;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;
import com.melvarix.wasf.util.Const;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** FTP channels against Apache FtpServer on 127.0.0.1: FTPUtil, both FTPClients over the IBM bean stand-in, effile. */
public class FtpChannelsTest {
	static int port;
	/**
	 * Made absolute so that the path FTPUtil returns can be compared as an exact string.
	 */
	static File local = new File("target/ftp-test/local").getAbsoluteFile();

	@BeforeClass
	public static void start() throws Exception {
		port = TestFtpServer.start();
		local.mkdirs();
		new File(TestFtpServer.HOME, "up").mkdirs();
		WasfTestSupport.begin();
		// The ephemeral port is known only after TestFtpServer.start, so the effile channel gets
		// it here.
		Const.getProtocolConfig().setProperty("effile.ftp.port", String.valueOf(port));
	}

	@AfterClass
	public static void stop() {
		TestFtpServer.stop();
	}

	@Test
	public void ftpUtilPutsAndGetsWithTheEncryptedPassword() throws Exception {
		Configuration conf = ServiceManager.getConfiguration(); // the web app's, when a servlet test ran first (its log appenders read it)
		if (conf == null) ServiceManager.setConfiguration(conf = new BaseConfiguration());
		// TestFtpServer uses the user name as the password too, so the stored value is that name
		// encoded with EwcCrypto.
		conf.setProperty("service.ftp.hostip", "127.0.0.1");
		conf.setProperty("service.ftp.hostport", String.valueOf(port));
		conf.setProperty("service.ftp.hostpwd", EwcCrypto.encodeData(TestFtpServer.USER));
		File src = write("util.txt", "업로드 12345");
		FTPUtil ftp = new FTPUtil();
		// The arguments are the user, the local source, the charset and the remote folder; the put
		// into the missing /nodir returns false.
		assertTrue(ftp.putWithFtp(TestFtpServer.USER, src.getPath(), "euc-kr", "/up"));
		assertEquals("업로드 12345", read(new File(TestFtpServer.HOME, "up/util.txt")));
		assertFalse(ftp.putWithFtp(TestFtpServer.USER, src.getPath(), "euc-kr", "/nodir"));
		File got = new File(local, "got");
		got.mkdirs();
		// On success getWithFtp returns the local folder, a separator and the file name; for a
		// missing remote file it returns null.
		assertEquals(got + File.separator + "util.txt", ftp.getWithFtp(TestFtpServer.USER, "util.txt", got.getPath(), "euc-kr", "/up"));
		assertEquals("업로드 12345", read(new File(got, "util.txt")));
		assertNull(ftp.getWithFtp(TestFtpServer.USER, "none.txt", got.getPath(), "euc-kr", "/up"));
	}

	@Test
	public void siteFtpClientListsPutsGetsRenamesDeletes() throws Exception {
		com.melvarix.site.channel.FTPClient c = new com.melvarix.site.channel.FTPClient("ftp");
		assertTrue(c.put(write("site.txt", "site").getPath(), "site.txt"));
		assertTrue(c.getFileNameList(true).contains("site.txt"));
		assertTrue(c.rename("site.txt", "site2.txt", true));
		assertTrue(c.get("site2.txt", new File(local, "site3.txt").getPath()));
		assertEquals("site", read(new File(local, "site3.txt")));
		assertTrue(c.deleteFile("site2.txt", true));
		assertFalse(c.getFileNameList(true).contains("site2.txt"));
		// A file deleted on the server can no longer be fetched, so get returns false.
		assertFalse(c.get("site2.txt", new File(local, "site4.txt").getPath()));
		c.close();
	}

	@Test
	public void wasfFtpClientListsPutsGetsRenamesDeletes() throws Exception {
		com.melvarix.wasf.cm.FTPClient c = new com.melvarix.wasf.cm.FTPClient("ftp");
		assertTrue(c.put(write("wasf.txt", "wasf").getPath(), "wasf.txt"));
		assertTrue(c.getFileNameList(true).contains("wasf.txt"));
		assertTrue(c.rename("wasf.txt", "wasf2.txt", true));
		assertTrue(c.get("wasf2.txt", new File(local, "wasf3.txt").getPath()));
		assertEquals("wasf", read(new File(local, "wasf3.txt")));
		assertTrue(c.deleteFile("wasf2.txt", true));
		assertFalse(c.getFileNameList(true).contains("wasf2.txt"));
		c.close();
	}

	@Test
	public void effileReadsARemoteFileThroughAPmap() throws Exception {
		// Written with the 8859_1 charset, so each character is one byte of the fixed-length
		// record the map parses: id B002 and amt 000777.
		Files.write(new File(TestFtpServer.HOME, "remote.dat").toPath(), "B002 000777".getBytes("8859_1"));
		UserRequest req = new UserRequest();
		req.put("file", "remote.dat");
		EFRecordSet rs = new DataObjectManager("ftp.lmp", req).getContent();
		// rs.toString() serves as the failure message, so a wrong state shows the whole record
		// set.
		assertEquals(rs.toString(), 70000, rs.getWASFState());
		EFResultSet out = rs.getEFTable("out");
		assertEquals("B002", out.getString("id", 0));
		assertEquals("000777", out.getString("amt", 0));
	}

	private static File write(String name, String text) throws Exception {
		File f = new File(local, name);
		Files.write(f.toPath(), text.getBytes("euc-kr"));
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "euc-kr");
	}
}
