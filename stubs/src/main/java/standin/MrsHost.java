package standin;

import com.lordara.cs.hanabank.HanaCipher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * STAND-IN for the Hana MRS host pair (site.hana.MRSClient over common.net.async): a send port and
 * a recv port, frames of a 10-digit length and the payload. Handshake (H...SND/RCV) and alive
 * (A...ALV) frames are answered as they came (reason 0000). A data frame on the send port is
 * 20-byte MRS header + HanaCipher(SM type 3 + capsule 50 + transaction header 150 + input, EBCDIC);
 * the answer goes out on the recv port: the same MRS header + HanaCipher(SM type + capsule +
 * transaction header + result "00" + the input upper-cased), EBCDIC (Cp933).
 */
public class MrsHost extends HostStandIn {
	private final HostStandIn recv;
	protected volatile OutputStream recvOut;

	public MrsHost(int sendPort, int recvPort) throws IOException {
		super(sendPort);
		recv = new HostStandIn(recvPort) {
			protected void serve(Socket s) throws IOException {
				InputStream in = s.getInputStream();
				recvOut = s.getOutputStream();
				while (true) write(recvOut, frame(in));
			}
		};
	}

	public HostStandIn start() {
		recv.start();
		return super.start();
	}

	public int getRecvPort() {
		return recv.getPort();
	}

	public void close() throws IOException {
		recv.close();
		super.close();
	}

	static byte[] frame(InputStream in) throws IOException {
		return read(in, Integer.parseInt(new String(read(in, 10))));
	}

	static void write(OutputStream out, byte[] payload) throws IOException {
		synchronized (out) {
			out.write(digits(payload.length, 10).getBytes());
			out.write(payload);
			out.flush();
		}
	}

	protected void serve(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		while (true) {
			byte[] p = frame(in);
			if (p.length == 23 && (p[0] == 'H' || p[0] == 'A')) {
				write(out, p);
				continue;
			}
			try {
				HanaCipher cipher = new HanaCipher();
				byte[] plain = cipher.decrypt(java.util.Arrays.copyOfRange(p, 20, p.length));
				String input = new String(plain, 203, plain.length - 203, "Cp933");
				java.io.ByteArrayOutputStream answer = new java.io.ByteArrayOutputStream();
				answer.write(plain, 0, 203);
				answer.write("00".getBytes("Cp933"));
				answer.write(input.toUpperCase().getBytes("Cp933"));
				java.io.ByteArrayOutputStream reply = new java.io.ByteArrayOutputStream();
				reply.write(p, 0, 20);
				reply.write(cipher.encrypt(answer.toByteArray()));
				write(recvOut, reply.toByteArray());
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
	}
}
