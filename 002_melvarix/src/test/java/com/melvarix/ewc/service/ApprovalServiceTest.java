package com.melvarix.ewc.service;

import static org.junit.Assert.assertTrue;

import com.melvarix.ewc.EwcTestServer;
import com.melvarix.ewc.config.Configuration;
import com.melvarix.wasf.WasfTestSupport;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.TerminalReceiver;

/** approval / responseApproval / cancelApproval through ServiceController, the superior's terminal being the stand-in. */
public class ApprovalServiceTest {
	private static Configuration config;
	private static String base;

	@BeforeClass
	public static void setUp() throws Exception {
		base = EwcTestServer.start();
		WasfTestSupport.sql("delete from login_info where user_id like 'EWC%'", "insert into login_info values ('EWCSUP', 'ON')",
				"delete from channel_info where id like 'EWC%'", "insert into channel_info values ('EWCSUP', '127.0.0.1')",
				"delete from GWSACCESSUSER where STRASSENTID in ('EWCOP', 'EWCSUP')", "insert into GWSACCESSUSER values ('EWCOP'), ('EWCSUP')");
		config = ServiceManager.getConfiguration();
		config.setProperty("service.approval.timeout.sleep", "3000");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		config.setProperty("service.approval.timeout.sleep", "30000");
		EwcTestServer.stop();
	}

	/**
	 * The approval sequence is built from userNo, transactionNo and requestDate plus requestTime,
	 * for example ewcop_EWC9001_20240101100001. The extra text goes into the header section.
	 */
	static String ini(String type, String time, String superior, String extra) {
		return "[@header]\n@type=header\nserviceType=" + type + "\ntransactionNo=EWC9001\ntransactionSeq=0001\nscreenNo=0001\n"
				+ "requestDate=20240101\nrequestTime=" + time + "\n" + extra + "\n[@user]\n@type=header\nuserNo=ewcop\nuserid=ewcop\n"
				+ "superiorNo=" + superior + "\n";
	}

	private static TerminalReceiver terminal(String... ports) throws Exception {
		int[] p = new int[ports.length];
		// Each name selects the port key service.approval.socket.<name>.port.
		for (int i = 0; i < p.length; i++) p[i] = config.getInt("service.approval.socket." + ports[i] + ".port");
		return new TerminalReceiver(null, p);
	}

	@Test
	public void superiorApproves() throws Exception {
		// EWCNONE has no login_info row, so the request fails with 40101.
		assertTrue(EwcTestServer.post(ini("approval", "100000", "EWCNONE", "")).contains("flag=40101")); // not logged in
		TerminalReceiver superior = terminal("approval");
		// The receiver is given the controller URL and the answer YES. The second message it
		// records carries 20101 for that answer.
		superior.approve(base + "/servlet/ServiceController", "YES");
		try {
			String res = EwcTestServer.post(ini("approval", "100001", "EWCSUP", ""));
			assertTrue(res, res.contains("flag=20101") && res.contains("approvalSeq=ewcop_EWC9001_20240101100001"));
			String push = superior.next(1000);
			// A push opens with "TCP" and names both the request type and the superior.
			assertTrue(push, push.startsWith("TCP") && push.contains("serviceType=requestApproval") && push.contains("superiorNo=EWCSUP"));
			assertTrue(superior.next(1000).contains("flag=20101")); // the superior's own answer
		} finally {
			superior.close();
		}
	}

	@Test
	public void timeOutAndLateAnswer() throws Exception {
		TerminalReceiver superior = terminal("approval", "timeout");
		try {
			// With no answer set, the post blocks for the 3000 ms wait and returns 40103.
			// Meanwhile the terminal receives the request and then, on the timeout port, the
			// timeout notice.
			assertTrue(EwcTestServer.post(ini("approval", "100002", "EWCSUP", "")).contains("flag=40103"));
			assertTrue(superior.next(1000).contains("requestApproval"));
			assertTrue(superior.next(2000).contains("serviceType=timeoutApproval"));
			String late = "approvalSeq=ewcop_EWC9001_20240101100002\nresponse=YES\n";
			// An answer after the timeout still gets 40103, and an unknown sequence gets 40105.
			assertTrue(EwcTestServer.post(ini("responseApproval", "100003", "", late)).contains("flag=40103"));
			late = "approvalSeq=nosuch\nresponse=YES\n";
			assertTrue(EwcTestServer.post(ini("responseApproval", "100003", "", late)).contains("flag=40105"));
		} finally {
			superior.close();
		}
	}

	/** posts an approval request in the background and waits until the superior's terminal has it */
	private static CompletableFuture<String> requestApproval(TerminalReceiver superior, String time) throws Exception {
		// The post blocks while the superior decides, so it runs on another thread. An exception
		// becomes its text, so the future completes normally and a later contains check fails with
		// that message.
		CompletableFuture<String> request = CompletableFuture.supplyAsync(() -> {
			try {
				return EwcTestServer.post(ini("approval", time, "EWCSUP", ""));
			} catch (Exception e) {
				return e.toString();
			}
		});
		assertTrue(superior.next(2000).contains("requestApproval"));
		return request;
	}

	@Test
	public void operatorCancels() throws Exception {
		TerminalReceiver superior = terminal("approval", "cancel");
		try {
			CompletableFuture<String> request = requestApproval(superior, "100004");
			// The cancel finds the request by its date and time, which must equal the pending
			// approval's.
			String cancel = ini("cancelApproval", "100005", "EWCSUP", "approvalRequestDate=20240101\napprovalRequestTime=100004\n");
			assertTrue(EwcTestServer.post(cancel).contains("flag=20103"));
			assertTrue(superior.next(1000).contains("serviceType=canceledApproval"));
			// The pending approval ends with 40104 once it is canceled, and a repeated cancel gets
			// the same code.
			assertTrue(request.get(5, TimeUnit.SECONDS).contains("flag=40104"));
			assertTrue(EwcTestServer.post(cancel).contains("flag=40104")); // already canceled
		} finally {
			superior.close();
		}
	}

	@Test
	public void cancelWithSuperiorUnreachable() throws Exception {
		TerminalReceiver superior = terminal("approval"); // nothing listens on the cancel port
		try {
			CompletableFuture<String> request = requestApproval(superior, "100006");
			String res = EwcTestServer.post(ini("cancelApproval", "100007", "EWCSUP", "approvalRequestDate=20240101\napprovalRequestTime=100006\n"));
			// The cancel notice cannot be delivered, so the answer is 40102.
			assertTrue(res, res.contains("flag=40102"));
			// Waiting keeps the pending request from outliving the test. It ends when the 3000 ms
			// wait runs out, inside the 5-second limit.
			request.get(5, TimeUnit.SECONDS);
		} finally {
			superior.close();
		}
	}
}
