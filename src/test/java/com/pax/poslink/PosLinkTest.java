package com.pax.poslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * A sale packed and sent by PosLink.ProcessTrans over TCP to a stand-in terminal on loopback, and the terminal's
 * reply unpacked: an approval that echoes the request, and a reply whose LRC is wrong.
 */
public class PosLinkTest {

	private static final char STX = 0x02, ETX = 0x03, EOT = 0x04, ACK = 0x06, NAK = 0x15, FS = 0x1c, US = 0x1f;

	@Test(timeout = 20000)
	public void approvalEchoesTheRequest() throws Exception {
		Terminal terminal = new Terminal(false);
		PosLink posLink = sale(terminal.server.getLocalPort());
		ProcessTransResult result = posLink.ProcessTrans();
		terminal.join();
		assertEquals(ProcessTransResult.ProcessTransResultCode.OK, result.Code);
		assertEquals("SUCC", result.Msg);
		assertEquals("000000", posLink.PaymentResponse.ResultCode);
		assertEquals("OK", posLink.PaymentResponse.ResultTxt);
		assertEquals("1234", posLink.PaymentResponse.ApprovedAmount);
		assertEquals("A42", posLink.PaymentResponse.AuthCode);
		assertEquals("42", posLink.PaymentResponse.ECRRefNum);
		assertEquals(ACK, terminal.answer);
	}

	@Test(timeout = 20000)
	public void replyWithBadLrcIsRejected() throws Exception {
		Terminal terminal = new Terminal(true);
		PosLink posLink = sale(terminal.server.getLocalPort());
		ProcessTransResult result = posLink.ProcessTrans();
		terminal.join();
		assertEquals(ProcessTransResult.ProcessTransResultCode.ERROR, result.Code);
		assertEquals("RECV DATA ERROR", result.Msg);
		assertNull(posLink.PaymentResponse);
		assertEquals(NAK, terminal.answer);
	}

	private static PosLink sale(int port) {
		CommSetting setting = new CommSetting();
		setting.setType(CommSetting.TCP);
		setting.setDestIP("127.0.0.1");
		setting.setDestPort(String.valueOf(port));
		setting.setTimeOut("10000");
		PosLink posLink = new PosLink();
		posLink.SetCommSetting(setting);
		posLink.PaymentRequest = new PaymentRequest();
		posLink.PaymentRequest.TenderType = 1; // CREDIT
		posLink.PaymentRequest.TransType = 1; // SALE
		posLink.PaymentRequest.Amount = "1234";
		posLink.PaymentRequest.ECRRefNum = "42";
		return posLink;
	}

	/** STX, body, ETX, then the XOR of body and ETX (spoilt if asked). */
	private static String frame(String body, boolean badLrc) {
		body += ETX;
		char lrc = 0;
		for (char c : body.toCharArray()) {
			lrc ^= c;
		}
		return STX + body + (char) (badLrc ? lrc ^ 0x20 : lrc);
	}

	/**
	 * Terminal stand-in: takes one request frame, ACKs it if its LRC is right, answers an approval of its command
	 * (T00 -> T01) that echoes its amount and ECR reference, notes the byte it gets back, then sends EOT.
	 */
	private static class Terminal extends Thread {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final boolean badLrc;
		volatile int answer = -1;

		Terminal(boolean badLrc) throws IOException {
			this.badLrc = badLrc;
			server.setSoTimeout(15000);
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			try (ServerSocket s = server; Socket socket = server.accept()) {
				socket.setSoTimeout(15000);
				InputStream in = socket.getInputStream();
				OutputStream out = socket.getOutputStream();
				StringBuilder request = new StringBuilder();
				for (int c = in.read(); c >= 0 && c != ETX; c = in.read()) {
					request.append((char) c);
				}
				String body = request.substring(request.indexOf(String.valueOf(STX)) + 1);
				String sent = frame(body, false);
				if (in.read() != sent.charAt(sent.length() - 1)) {
					out.write(NAK);
					return;
				}
				out.write(ACK);
				out.flush();
				// request: command, version, trans type, amounts, account, trace (ECR reference first)
				String[] fields = body.split(String.valueOf(FS));
				String command = String.format("T%02d", Integer.parseInt(fields[0].substring(1)) + 1);
				String amount = fields[3].split(String.valueOf(US))[0];
				String ecrRef = fields[5].split(String.valueOf(US))[0];
				String reply = "0" + FS + command + FS + "1.37" + FS + "000000" + FS + "OK" + FS
						+ "000000" + US + "APPROVAL" + US + "A" + ecrRef + US + "7001" + FS + fields[2] + FS
						+ amount + US + "0" + FS + "************1111" + US + "01" + FS
						+ "1" + US + ecrRef + US + "20240101120000";
				out.write(frame(reply, badLrc).getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				answer = in.read();
				out.write(EOT);
				out.flush();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
