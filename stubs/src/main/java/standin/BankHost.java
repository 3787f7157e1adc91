package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * STAND-IN for the bank host behind efmap/efmapunfix/efsse (site.channel.SocketPool + MapClient):
 * request = fixed-length header of headerLen bytes whose first 5 characters are the body length,
 * then the body; reply = 5-digit body length + 4-character result code ("0000", or "E001" when the
 * request body is blank), then the request body as the answer. Many requests per connection.
 */
public class BankHost extends HostStandIn {
	private final int headerLen;

	public BankHost(int port, int headerLen) throws IOException {
		super(port);
		this.headerLen = headerLen;
	}

	protected void serve(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		while (true) {
			byte[] header = read(in, headerLen);
			byte[] body = read(in, Integer.parseInt(new String(header, 0, 5).trim()));
			String code = new String(body).trim().length() == 0 ? "E001" : "0000";
			out.write((digits(body.length, 5) + code).getBytes());
			out.write(body);
			out.flush();
		}
	}

	public static void main(String[] args) throws Exception {
		new BankHost(Integer.parseInt(args[0]), Integer.parseInt(args[1])).run();
	}
}
