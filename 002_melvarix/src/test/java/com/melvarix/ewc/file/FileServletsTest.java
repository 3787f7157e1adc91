/*
 * Checks FileUpLoader, FileDownloader and the upload/download services of the shipped web app end
 * to end, against the shared Jetty web app and a local FTP server. start() brings both servers up,
 * creates the FTP folders up and down, points service.ftp.hostport at the FTP server's port and
 * registers the access user EWCFILE before any test runs. Uploads go through upload(), which
 * builds a multipart body and hands it to send(); downloads use send() with a GET. The ini tests
 * go through EwcTestServer.post instead. clean() runs both before and after the class, so a run
 * always starts without the files an earlier, aborted run left behind.
 */
package com.melvarix.ewc.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvarix.ewc.EwcTestServer;
import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.wasf.WasfTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** FileUpLoader, FileDownloader and the upload/download services through the shipped web app, FTP on 127.0.0.1. */
public class FileServletsTest {
	static final File REPO = new File(WasfTestSupport.WEBAPP, "repository");
	/**
	 * Uploads sent with waspath=ewctest are stored here, so the expected paths and the cleanup
	 * both use this folder.
	 */
	static final File SUB = new File(REPO, "ewctest"); // waspath of the uploads
	/**
	 * Relative to the working directory; the ini upload service writes files here whose names
	 * start with the user id, which is why clean() removes only names starting with ewcfile_.
	 */
	static final File INI_REPO = new File("target/ewc/file"); // repository.file
	static String base;

	@BeforeClass
	public static void start() throws Exception {
		base = EwcTestServer.start();
		int port = TestFtpServer.start();
		new File(TestFtpServer.HOME, "up").mkdirs();
		new File(TestFtpServer.HOME, "down").mkdirs();
		// The FTP port is ephemeral and known only once TestFtpServer.start returns, so it is
		// written into the live configuration of the already running web app.
		ServiceManager.getConfiguration().setProperty("service.ftp.hostport", String.valueOf(port));
		// Deleting first keeps exactly one EWCFILE row, even when an earlier run already inserted
		// it.
		WasfTestSupport.sql("delete from GWSACCESSUSER where STRASSENTID = 'EWCFILE'", "insert into GWSACCESSUSER values ('EWCFILE')");
		// Without this, a leftover up.txt from a failed run would make the first upload come back
		// as up1.txt.
		clean();
	}

	@AfterClass
	public static void stop() throws Exception {
		clean();
		TestFtpServer.stop();
		EwcTestServer.stop();
	}

	static void clean() throws Exception {
		for (File f : new File[] { SUB, new File(REPO, "ewcfiletmp"), new File(REPO, "ftpdown.txt"), new File(REPO, "none.txt"),
				new File(REPO, "local.txt") })
			if (f.exists())
				try (Stream<Path> s = Files.walk(f.toPath())) {
					// Reverse order deletes children before their folders, because File.delete
					// fails on a non-empty folder.
					s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				}
		// listFiles returns null when the folder does not exist yet, hence the null check in the
		// loop.
		File[] mine = INI_REPO.listFiles((d, n) -> n.startsWith("ewcfile_"));
		for (int i = 0; mine != null && i < mine.length; i++) mine[i].delete();
	}

	/** sends GET (body null) or a multipart POST; returns { body, Content-Disposition } */
	static String[] send(String path, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(30000);
		if (body != null) {
			c.setDoOutput(true);
			// The boundary must be the same EWCBOUNDARY text that upload() writes between the
			// parts.
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=EWCBOUNDARY");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		// For status 400 or higher the body comes from the error stream, so failure replies can
		// still be asserted.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; in != null && (n = in.read(b)) > 0;) got.write(b, 0, n);
		// The second element is null when the reply carries no Content-Disposition header, which
		// is the case for failed downloads.
		return new String[] { got.toString("EUC-KR"), c.getHeaderField("Content-Disposition") };
	}

	/** uploads name with content and the fields (name, value, ...) to FileUpLoader; returns the reply */
	static String upload(String name, byte[] content, String... fields) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// fields holds name/value pairs; an odd count makes fields[i + 1] throw. The form fields
		// are written before the file part.
		for (int i = 0; i < fields.length; i += 2)
			b.write(("--EWCBOUNDARY\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes());
		b.write(("--EWCBOUNDARY\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes());
		b.write(content);
		// The closing boundary carries the trailing "--" that ends the multipart body.
		b.write("\r\n--EWCBOUNDARY--\r\n".getBytes());
		return send("/servlet/FileUpLoader", b.toByteArray())[0];
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "EUC-KR");
	}

	@Test
	public void uploadOverwritesOrRenamesInTheRepository() throws Exception {
		String res = upload("up.txt", "one".getBytes(), "isover", "true", "waspath", "ewctest");
		// The reply lists the absolute stored path, the name and the size in bytes: "one" is 3
		// bytes, so filesize=3.
		assertTrue(res, res.startsWith("@OK\ndirectory=" + new File(SUB, "up.txt").getAbsolutePath() + "\nfilename=up.txt\nfilesize=3"));
		// isover is sent as TRUE here to show that the flag is read without regard to case.
		res = upload("up.txt", "two!".getBytes(), "isover", "TRUE", "waspath", "ewctest");
		assertTrue(res, res.contains("filename=up.txt\nfilesize=4"));
		assertEquals("two!", read(new File(SUB, "up.txt")));
		// Without isover, an existing name gets a number before the extension (up.txt becomes
		// up1.txt), and the old file keeps its content.
		res = upload("up.txt", "three".getBytes(), "waspath", "ewctest");
		assertTrue(res, res.contains("filename=up1.txt\nfilesize=5"));
		assertEquals("two!", read(new File(SUB, "up.txt")));
		assertEquals("three", read(new File(SUB, "up1.txt")));
		// The temporary folder ewcfiletmp must not survive a finished upload.
		assertFalse(new File(REPO, "ewcfiletmp").exists());
	}

	@Test
	public void uploadPutsOnFtpAndRefusesTooLarge() throws Exception {
		// In EUC-KR each Hangul syllable takes 2 bytes: 4 syllables plus one space give 9 bytes,
		// which matches filesize=9.
		String res = upload("ftpup.txt", "원격 파일".getBytes("EUC-KR"), "isover", "true", "waspath", "ewctest", "isftp", "true", "ftppath", "/up");
		assertTrue(res, res.startsWith("@OK\n") && res.contains("filename=ftpup.txt\nfilesize=9"));
		assertEquals("원격 파일", read(new File(TestFtpServer.HOME, "up/ftpup.txt")));
		assertFalse(new File(SUB, "ftpup.txt").exists()); // the local copy goes once it is on FTP
		// /nodir was never created in the FTP home, so the FTP put fails and the reply names step
		// STEP3_2.
		res = upload("ftpup2.txt", "x".getBytes(), "waspath", "ewctest", "isftp", "true", "ftppath", "/nodir");
		assertTrue(res, res.startsWith("@FAIL|EWC\n") && res.contains("STEP3_2"));

		Configuration conf = ServiceManager.getConfiguration();
		// A body of 1024 * 1024 + 1 bytes is one byte over 1 MiB. The finally block puts back 10
		// even if the upload throws, so later tests see the usual limit.
		conf.setProperty("service.fileupload.limit", "1");
		try {
			res = upload("big.bin", new byte[1024 * 1024 + 1], "waspath", "ewctest");
		} finally {
			conf.setProperty("service.fileupload.limit", "10");
		}
		assertEquals("@FAIL|EWC", res.trim());
		// A refused upload must leave no file behind in SUB.
		assertFalse(new File(SUB, "big.bin").exists());
	}

	@Test
	public void downloadGivesAnAttachmentFromTheRepositoryOrFtp() throws Exception {
		// The file is written at the repository root, because a download without waspath reads
		// from there.
		Files.write(new File(REPO, "local.txt").toPath(), "local data".getBytes());
		String[] res = send("/servlet/FileDownloader?fn=local.txt&uid=ewc1", null);
		assertEquals("local data", res[0]);
		// The expected header value includes its trailing semicolon exactly.
		assertEquals("attachment; filename=local.txt;", res[1]);

		Files.write(new File(TestFtpServer.HOME, "down/ftpdown.txt").toPath(), "from ftp".getBytes());
		// With isftp=true the file is fetched from the FTP folder named by ftppath instead of the
		// repository.
		res = send("/servlet/FileDownloader?fn=ftpdown.txt&uid=ewcftp&isftp=true&ftppath=/down", null);
		assertEquals("from ftp", res[0]);
		assertEquals("attachment; filename=ftpdown.txt;", res[1]);

		// A file missing on FTP gives a @FAIL body and no attachment header.
		res = send("/servlet/FileDownloader?fn=none.txt&uid=ewcftp&isftp=true&ftppath=/down", null);
		assertTrue(res[0], res[0].startsWith("@FAIL|EWC\n"));
		assertNull(res[1]);
		// A name that climbs out of the repository with ../ must be refused.
		res = send("/servlet/FileDownloader?fn=../WEB-INF/web.xml&uid=ewc1", null);
		assertTrue(res[0], res[0].startsWith("@FAIL|EWC\n"));
	}

	@Test
	public void uploadAndDownloadServicesThroughTheIniFileSection() throws Exception {
		// A format template for the request: %s becomes upload or download. userid ewcfile is
		// where the stored file's name prefix comes from.
		String head = "[@header]\n@type=header\nserviceType=%s\ntransactionNo=EWC0010\nscreenNo=0001\n\n"
				+ "[@user]\n@type=header\nuserNo=ewcfile\nuserid=ewcfile\ncustid=C1\n\n";
		// length=11 matches the content "hello\nworld": 5 + 1 + 5 characters.
		String res = EwcTestServer.post(String.format(head, "upload") + "[file]\nfilename=a.txt\nlength=11\nhello\nworld\n");
		assertTrue(res, res.contains("flag=20000") && res.contains("@targetType=fileupload"));
		// Exactly one match is expected, because clean() removed the files of earlier runs; the
		// 0001 in the name follows screenNo.
		File[] saved = INI_REPO.listFiles((d, n) -> n.startsWith("ewcfile_0001_"));
		assertEquals(1, saved.length);
		assertEquals("hello\nworld", read(saved[0]));
		// The reply reports the generated name under which the file was stored.
		assertTrue(res, res.contains("filename=" + saved[0].getName()));

		res = EwcTestServer.post(String.format(head, "download") + "[file]\nfilename=" + saved[0].getName() + "\nfiledir="
				+ INI_REPO.getAbsolutePath() + "\n");
		// A download reply keeps the [@header] first and ends with a [@file] section that repeats
		// the length and the content.
		assertTrue(res, res.startsWith("[@header]\n") && res.endsWith("\n\n[@file]\nfilename=" + saved[0].getName() + "\nlength=11\nhello\nworld\n") && res.contains("flag=20000"));
		res = EwcTestServer.post(String.format(head, "download") + "[file]\nfilename=none\nfiledir=" + INI_REPO.getAbsolutePath() + "\n");
		// A missing file still gets a [file] answer, with length=0 and flag 40802 in place of
		// 20000.
		assertTrue(res, res.contains("length=0\n") && res.contains("flag=40802"));
	}
}
