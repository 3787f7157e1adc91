package standin;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * STAND-IN base for the outside bank hosts: a TCP server on 127.0.0.1 (port 0 = any free port)
 * that serves each accepted connection on its own daemon thread until the peer closes.
 */
public abstract class HostStandIn implements Runnable {
	protected final ServerSocket server;

	protected HostStandIn(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	/** starts accepting; returns this */
	public HostStandIn start() {
		Thread t = new Thread(this, getClass().getSimpleName());
		t.setDaemon(true);
		t.start();
		return this;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(() -> {
					try {
						serve(s);
					} catch (IOException e) {
						// peer gone
					} finally {
						try { s.close(); } catch (IOException e) { }
					}
				}, getClass().getSimpleName() + "-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** answers the requests of one connection */
	protected abstract void serve(Socket s) throws IOException;

	public void close() throws IOException {
		server.close();
	}

	/** exactly n bytes */
	static byte[] read(InputStream in, int n) throws IOException {
		byte[] b = in.readNBytes(n);
		if (b.length < n) throw new EOFException();
		return b;
	}

	/** a zero-padded decimal of the given width */
	static String digits(long value, int width) {
		return String.format("%0" + width + "d", value);
	}
}
