/*
 * Stand-in for the IBM FTP bean's com.ibm.network.ftp.protocol.FTPProtocol (not served on Maven
 * Central), over commons-net. Each call returns an FTP reply code; on success it is the code the
 * callers (wasf.cm.FTPClient, site.channel.FTPClient) take for success: 230 login, 226 transfer,
 * list and delete, 257 mkdir and cd, 350 rename. The local side works on a local current directory.
 */
package com.ibm.network.ftp.protocol;

import com.ibm.network.ftp.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class FTPProtocol {
	private final FTPClient ftp = new FTPClient();
	private File localDir = new File(System.getProperty("user.dir"));
	private boolean binary;
	private String status = "";

	public void setType(String type) {
		binary = "IMAGE".equalsIgnoreCase(type);
	}

	private int reply(boolean ok, int okCode) {
		status = ftp.getReplyString();
		if (status == null) status = "";
		return ok ? okCode : ftp.getReplyCode();
	}

	private int fail(IOException e) {
		status = e.toString();
		return 421;
	}

	private File local(String name) {
		File f = new File(name);
		return f.isAbsolute() ? f : new File(localDir, name);
	}

	public int connectLogin(String server, String port, String user, String pswd) {
		try {
			ftp.connect(server, Integer.parseInt(port));
			boolean ok = ftp.login(user, pswd);
			if (ok) {
				ftp.enterLocalPassiveMode();
				if (binary) ftp.setFileType(FTP.BINARY_FILE_TYPE);
			}
			return reply(ok, 230);
		} catch (IOException e) {
			return fail(e);
		}
	}

	public void disconnect() throws IOException {
		if (ftp.isConnected()) {
			try {
				ftp.logout();
			} finally {
				ftp.disconnect();
			}
		}
	}

	public boolean isStillConnected() {
		try {
			return ftp.isConnected() && ftp.sendNoOp();
		} catch (IOException e) {
			return false;
		}
	}

	public String getStatus() {
		return status;
	}

	public String getLocalDir() {
		return localDir.getPath();
	}

	public String getCurrentDir(boolean remote) {
		if (!remote) return getLocalDir();
		try {
			return ftp.printWorkingDirectory();
		} catch (IOException e) {
			fail(e);
			return null;
		}
	}

	public int putFile(String source, String target) {
		try (InputStream in = new FileInputStream(local(source))) {
			return reply(ftp.storeFile(target, in), 226);
		} catch (IOException e) {
			return fail(e);
		}
	}

	public int getFile(String source, String target) {
		try (OutputStream out = new FileOutputStream(local(target))) {
			return reply(ftp.retrieveFile(source, out), 226);
		} catch (IOException e) {
			return fail(e);
		}
	}

	public Vector fileList(boolean remote) {
		Vector v = new Vector();
		try {
			if (remote) {
				FTPFile[] files = ftp.listFiles();
				for (int i = 0; i < files.length; i++) v.addElement(new FileInfo(files[i].getName()));
				reply(true, 226);
			} else {
				String[] names = localDir.list();
				for (int i = 0; names != null && i < names.length; i++) v.addElement(new FileInfo(names[i]));
			}
		} catch (IOException e) {
			fail(e);
		}
		return v;
	}

	public int makeDir(String dir, boolean remote) {
		if (!remote) return local(dir).mkdirs() ? 257 : 550;
		try {
			return reply(ftp.makeDirectory(dir), 257);
		} catch (IOException e) {
			return fail(e);
		}
	}

	public int changeDir(String dir, boolean remote) {
		if (!remote) {
			File d = local(dir);
			if (!d.isDirectory()) return 550;
			localDir = d;
			return 257;
		}
		try {
			return reply(ftp.changeWorkingDirectory(dir), 257);
		} catch (IOException e) {
			return fail(e);
		}
	}

	public int deleteFile(String name, boolean remote) {
		if (!remote) return local(name).delete() ? 226 : 550;
		try {
			return reply(ftp.deleteFile(name), 226);
		} catch (IOException e) {
			return fail(e);
		}
	}

	public int rename(String from, String to, boolean remote) {
		if (!remote) return local(from).renameTo(local(to)) ? 350 : 550;
		try {
			return reply(ftp.rename(from, to), 350);
		} catch (IOException e) {
			return fail(e);
		}
	}
}
