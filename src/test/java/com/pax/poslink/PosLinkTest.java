package com.pax.poslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.PaxTerminal;

/**
 * A sale packed and sent by PosLink.ProcessTrans over TCP to the PAX terminal stand-in on loopback, and the
 * terminal's reply unpacked: an approval that echoes the request, and a reply whose LRC is spoilt on the way; a
 * setting without a port fails as a result, and a Bluetooth address must have six pairs.
 */
public class PosLinkTest {

	private static final int ETX = 0x03, NAK = 0x15;
	private int port;

	@Before
	public void startTerminal() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		PaxTerminal.start(port);
	}

	@After
	public void stopTerminal() {
		PaxTerminal.stop();
	}

	@Test(timeout = 20000)
	public void approvalEchoesTheRequest() throws Exception {
		PosLink posLink = sale(port);
		ProcessTransResult result = posLink.ProcessTrans();
		assertEquals(ProcessTransResult.ProcessTransResultCode.OK, result.Code);
		assertEquals("SUCC", result.Msg);
		assertEquals("000000", posLink.PaymentResponse.ResultCode);
		assertEquals("OK", posLink.PaymentResponse.ResultTxt);
		assertEquals("1234", posLink.PaymentResponse.ApprovedAmount);
		assertEquals("A00001", posLink.PaymentResponse.AuthCode);
		assertEquals("1", posLink.PaymentResponse.RefNum);
		assertEquals("42", posLink.PaymentResponse.ECRRefNum);
		assertEquals("VISA", posLink.PaymentResponse.CardType);
	}

	@Test(timeout = 20000)
	public void replyWithBadLrcIsRejected() throws Exception {
		Relay relay = new Relay(port);
		PosLink posLink = sale(relay.server.getLocalPort());
		ProcessTransResult result = posLink.ProcessTrans();
		assertEquals(ProcessTransResult.ProcessTransResultCode.ERROR, result.Code);
		assertEquals("RECV DATA ERROR", result.Msg);
		assertNull(posLink.PaymentResponse);
		assertEquals(NAK, relay.answer);
	}

	@Test(timeout = 20000)
	public void settingWithoutPortFailsAndBluetoothAddressIsChecked() throws Exception {
		PosLink posLink = sale(port);
		CommSetting setting = new CommSetting();
		setting.setType(CommSetting.TCP);
		posLink.SetCommSetting(setting);
		ProcessTransResult result = posLink.ProcessTrans();
		assertEquals(ProcessTransResult.ProcessTransResultCode.ERROR, result.Code);
		assertEquals("INVALID DEST PORT", result.Msg);

		assertFalse(setting.setMacAddr("00:11:22:33"));
		assertTrue(setting.setMacAddr("00:1A:7D:DA:71:13"));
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

	/**
	 * Passes one connection between PosLink and the terminal, spoiling the LRC (the byte after ETX) of each frame the
	 * terminal sends, and keeps the first byte PosLink answers after its request frame.
	 */
	private static class Relay {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		volatile int answer = -1;

		Relay(int terminalPort) throws IOException {
			server.setSoTimeout(15000);
			Thread thread = new Thread(() -> {
				try (ServerSocket s = server; Socket client = server.accept();
						Socket terminal = new Socket(InetAddress.getLoopbackAddress(), terminalPort)) {
					Thread back = new Thread(() -> pump(terminal, client, true));
					back.setDaemon(true);
					back.start();
					pump(client, terminal, false);
					back.join();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			thread.setDaemon(true);
			thread.start();
		}

		private void pump(Socket from, Socket to, boolean spoil) {
			try {
				InputStream in = from.getInputStream();
				OutputStream out = to.getOutputStream();
				boolean afterEtx = false, afterFrame = false;
				for (int c = in.read(); c >= 0; c = in.read()) {
					if (!spoil && afterFrame && answer < 0) {
						answer = c;
					}
					afterFrame |= afterEtx;
					out.write(spoil && afterEtx ? c ^ 0x20 : c);
					out.flush();
					afterEtx = c == ETX;
				}
				to.shutdownOutput();
			} catch (IOException e) {
				// one side closed
			}
		}
	}
}
