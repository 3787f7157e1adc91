package com.melvarix.ewc.file;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/** Apache FtpServer on 127.0.0.1, an ephemeral port, user ewcftp/ewcftp with its home under target/. */
public class TestFtpServer {
	public static final String USER = "ewcftp";
	public static final File HOME = new File("target/ftp-test/home").getAbsoluteFile();
	private static FtpServer server;
	private static int port;

	public static synchronized int start() throws Exception {
		// A repeated call returns the same port and leaves the files of the running server
		// untouched.
		if (server != null) return port;
		if (HOME.exists()) // files of an earlier run
			try (Stream<Path> old = Files.walk(HOME.toPath())) {
				// Reverse order deletes children before their folders.
				old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		HOME.mkdirs();
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		// Port 0 lets the system choose a free port; the real one is read after start.
		lf.setPort(0);
		DataConnectionConfigurationFactory dc = new DataConnectionConfigurationFactory();
		// The passive data connections are announced on the loopback address, the same address as
		// the control channel.
		dc.setPassiveAddress("127.0.0.1");
		lf.setDataConnectionConfiguration(dc.createDataConnectionConfiguration());
		Listener listener = lf.createListener();
		sf.addListener("default", listener);
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(USER);
		user.setHomeDirectory(HOME.getPath());
		// Without WritePermission the put, rename and delete calls of the tests would be refused.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		sf.getUserManager().save(user);
		server = sf.createServer();
		server.start();
		// The listener knows its bound port only once the server has started.
		port = listener.getPort();
		return port;
	}

	public static synchronized void stop() {
		// Setting server to null makes the next start() wipe HOME and bind anew.
		if (server != null) server.stop();
		server = null;
	}
}
