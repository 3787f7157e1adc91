package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * STAND-IN for the LU gateway (site.channel.LU.LUClient): each request, as the client writes it
 * in one piece, is answered with a 4-byte big-endian length and the request as the answer. With
 * digits=true the length is 4 ASCII digits instead, as the Hana MRS host of HanaMRSClient sends it.
 */
public class LuGateway extends HostStandIn {
	private final boolean digits;

	public LuGateway(int port, boolean digits) throws IOException {
		super(port);
		this.digits = digits;
	}

	protected void serve(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(digits ? digits(n, 4).getBytes() : ByteBuffer.allocate(4).putInt(n).array());
			out.write(Arrays.copyOf(buf, n));
			out.flush();
		}
	}
}
