package standin;

import com.lordara.cs.hanabank.HanaCipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * STAND-IN for the Hana MBS host (site.hana.SockManager): a send port and a recv port, frames of a
 * 10-digit length and the payload. Handshake (H...SND/RCV) and alive (A...ALV) frames are answered
 * as they came (reason 0000). A transaction on the send port, 20-byte header "T..<qType 6>0000 Y..."
 * + HanaCipher(SM type 3 + input), is answered on a recv connection with the same header and
 * HanaCipher(SM type + the input upper-cased, EUC-KR); a blank input gets reason "E001" and an error
 * text instead. The ports and framing are MrsHost's.
 */
public class MbsHost extends MrsHost {
	public MbsHost(int sendPort, int recvPort) throws IOException {
		super(sendPort, recvPort);
	}

	protected void serve(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		while (true) {
			byte[] p = frame(in);
			if (p[0] != 'T') {
				write(out, p);
				continue;
			}
			try {
				HanaCipher cipher = new HanaCipher();
				String body = new String(cipher.decrypt(Arrays.copyOfRange(p, 20, p.length)), "EUC-KR");
				String input = body.substring(3);
				boolean blank = input.trim().length() == 0;
				byte[] header = Arrays.copyOf(p, 20);
				if (blank) System.arraycopy("E001".getBytes(), 0, header, 10, 4);
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				reply.write(header);
				reply.write(cipher.encrypt((body.substring(0, 3) + (blank ? "empty request" : input.toUpperCase())).getBytes("EUC-KR")));
				write(recvOut, reply.toByteArray());
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
	}
}
