/*
 * STAND-IN for the teller terminals that receive pushes (the Allimi client and the like; not in
 * this code). A plain receiver on 127.0.0.1: on each given port it accepts TCP (a 5-digit byte
 * length, then the body; without the length, the body up to the end of the stream) and UDP
 * datagrams, prints what arrives, keeps it for tests, and writes back the answer given (with the
 * 5-digit length) where the sender waits for one. As a superior's terminal (approve(...)), it answers an
 * approval request pushed to it (serviceType=requestApproval) by posting responseApproval to the server.
 * Run by hand: java stub.TerminalReceiver [-answer text] [-approve serviceControllerUrl] [port ...]
 * (default port 10001)
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TerminalReceiver {
	private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();
	private final List<java.io.Closeable> sockets = new ArrayList<java.io.Closeable>();
	private final List<Thread> threads = new ArrayList<Thread>();
	private final String answer;
	private volatile String approvalUrl, approvalResponse;

	/** listens on 127.0.0.1, TCP and UDP, on each port; answer may be null (no answer) */
	public TerminalReceiver(String answer, int... ports) throws IOException {
		this.answer = answer;
		InetAddress local = InetAddress.getByName("127.0.0.1");
		for (int i = 0; i < ports.length; i++) {
			final ServerSocket server = new ServerSocket(ports[i], 50, local);
			final DatagramSocket udp = new DatagramSocket(ports[i], local);
			sockets.add(server);
			sockets.add(udp);
			final int port = ports[i];
			start(new Runnable() {
				public void run() {
					try {
						while (true) {
							Socket s = server.accept();
							try {
								tcp(port, s);
							} catch (IOException e) {
								System.out.println("[TCP " + port + "] " + e);
							} finally {
								s.close();
							}
						}
					} catch (IOException closed) {
					}
				}
			});
			start(new Runnable() {
				public void run() {
					byte[] buf = new byte[65535];
					try {
						while (true) {
							DatagramPacket p = new DatagramPacket(buf, buf.length);
							udp.receive(p);
							record("UDP", port, new String(p.getData(), 0, p.getLength()));
						}
					} catch (IOException closed) {
					}
				}
			});
		}
	}

	private void start(Runnable r) {
		Thread t = new Thread(r, "TerminalReceiver");
		t.setDaemon(true);
		threads.add(t);
		t.start();
	}

	private void tcp(int port, Socket s) throws IOException {
		s.setSoTimeout(5000);
		InputStream in = s.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] head = new byte[5];
		int n = in.readNBytes(head, 0, 5);
		String h = new String(head, 0, n, "ISO-8859-1");
		if (n == 5 && h.matches("\\d{5}")) {
			byte[] b = new byte[Integer.parseInt(h)];
			new DataInputStream(in).readFully(b);
			body.write(b);
		} else {
			body.write(head, 0, n);
			in.transferTo(body);
		}
		record("TCP", port, body.toString());
		if (approvalUrl != null && body.toString().contains("serviceType=requestApproval")) respond(body.toString());
		if (answer != null) {
			byte[] a = answer.getBytes();
			OutputStream out = s.getOutputStream();
			out.write((String.format("%05d", a.length)).getBytes("ISO-8859-1"));
			out.write(a);
			out.flush();
		}
	}

	/** answers each approval request with response (YES or NO) posted to the server's ServiceController URL */
	public void approve(String serviceControllerUrl, String response) {
		approvalResponse = response;
		approvalUrl = serviceControllerUrl;
	}

	private static String value(String ini, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?m)^" + key + "=(.*?)\\r?$").matcher(ini);
		return m.find() ? m.group(1) : "";
	}

	private void respond(String request) throws IOException {
		String superior = value(request, "superiorNo");
		String ini = "[@header]\n@type=header\nserviceType=responseApproval\ntransactionNo=" + value(request, "transactionNo")
				+ "\napprovalSeq=" + value(request, "approvalSeq") + "\nresponse=" + approvalResponse
				+ "\n\n[@user]\n@type=header\nuserNo=" + superior + "\nuserid=" + superior + "\n";
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(approvalUrl).openConnection();
		c.setDoOutput(true);
		c.setReadTimeout(10000);
		c.getOutputStream().write(("xbini=" + java.net.URLEncoder.encode(ini, "EUC-KR")).getBytes("ISO-8859-1"));
		record("HTTP", 0, new String(c.getInputStream().readAllBytes()));
	}

	private void record(String kind, int port, String text) {
		System.out.println("[" + kind + " " + port + "] " + text);
		received.add(kind + " " + text);
	}

	/** the next message received ("TCP body" or "UDP body"), or null after timeoutMillis */
	public String next(long timeoutMillis) throws InterruptedException {
		return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	/** closes the ports; returns once they are free again (a socket closed while accepting is freed by its thread) */
	public void close() throws IOException {
		for (int i = 0; i < sockets.size(); i++) sockets.get(i).close();
		try {
			for (int i = 0; i < threads.size(); i++) threads.get(i).join(5000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void main(String[] args) throws Exception {
		String answer = null, approve = null;
		List<Integer> ports = new ArrayList<Integer>();
		for (int i = 0; i < args.length; i++) {
			if ("-answer".equals(args[i])) answer = args[++i];
			else if ("-approve".equals(args[i])) approve = args[++i];
			else ports.add(Integer.valueOf(args[i]));
		}
		if (ports.isEmpty()) ports.add(10001);
		int[] p = new int[ports.size()];
		for (int i = 0; i < p.length; i++) p[i] = ports.get(i);
		TerminalReceiver receiver = new TerminalReceiver(answer, p);
		if (approve != null) receiver.approve(approve, "YES");
		System.out.println("TerminalReceiver on 127.0.0.1 " + ports + " (TCP and UDP); Ctrl-C stops it");
		Thread.currentThread().join();
	}
}
