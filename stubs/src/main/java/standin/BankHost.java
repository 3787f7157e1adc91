package standin;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * STAND-IN for the bank host behind efmap/efmapunfix/efsse (site.channel.SocketPool + MapClient):
 * request = fixed-length header of headerLen bytes whose first 5 characters are the body length,
 * or (efsse, a header not starting with a digit) the delimited header "id|id;value|value;" and the
 * 1-character table delimiter, its field bodylen the body length; then the body. Reply = 5-digit
 * body length + 4-character result code ("0000", or "E001" when the request body is blank), then
 * the request body as the answer. Many requests per connection.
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
			int first = in.read(), length;
			if (first < 0) throw new EOFException();
			if (Character.isDigit(first)) {
				length = Integer.parseInt(((char) first + new String(read(in, headerLen - 1), 0, 4)).trim());
			} else {
				StringBuilder line = new StringBuilder().append((char) first);
				for (int rows = 0; rows < 2 && line.length() < 1000;) {
					int c = in.read();
					if (c < 0) throw new EOFException();
					if (c == ';') rows++;
					line.append((char) c);
				}
				read(in, 1);
				String[] rows = line.toString().split(";");
				length = Integer.parseInt(rows[1].split("\\|")[Arrays.asList(rows[0].split("\\|")).indexOf("bodylen")].trim());
			}
			byte[] body = read(in, length);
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
