/*
 * Stand-in for a PAX card terminal on the network, as the app's PAX gateway (payment/pax/PaxProcessor, through POSLink's
 * PosLink.ProcessTrans over TCP) talks to it: one request frame a connection, STX + fields (split on FS, parts on US)
 * + ETX + LRC (the XOR of what follows STX, ETX included). A frame whose LRC is wrong is answered NAK; a right one ACK,
 * then the reply frame (STX "0" FS reply...), sent again on NAK (three times at most), then EOT.
 * Payments (T00 credit, T02 debit; field 2 the transaction type, 3 the amount in cents, 5 the trace: ECR reference US
 * invoice US auth code US original reference): a SALE or AUTH is declined (result 000100) when its amount's cents are
 * 13; otherwise approved (000000), numbered (reference, transaction number, auth code) and kept. The card is the one
 * on this terminal's reader, a VISA ending in 1111. A POSTAUTH, VOID or RETURN names the reference of an approval
 * (original reference), and is refused (000100) when no approved, unvoided one has it.
 * The local detail report (R02) finds an approval by its ECR reference and transaction type (000000), or none (000100).
 *
 * Start: java -cp <classes> server.PaxTerminal <port>
 * and point the app at it on the PAX settings screen: IP 127.0.0.1 and the port.
 */
package server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PaxTerminal {

	private static final char STX = 0x02, ETX = 0x03, EOT = 0x04, ACK = 0x06, NAK = 0x15, FS = 0x1c, US = 0x1f;
	/** POSLink's transaction type codes, by index (01 SALE, 02 RETURN, 03 AUTH, 04 POSTAUTH, 16 VOID). */
	private static final String SALE = "01", RETURN = "02", AUTH = "03", POSTAUTH = "04", VOID = "16";

	private static ServerSocket server;
	private static Thread thread;
	/** The approvals, in order: { reference, transaction type, amount, ECR reference, voided }. */
	private static final List<String[]> approvals = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]));
		System.out.println("PAX terminal stand-in on 127.0.0.1:" + server.getLocalPort());
		thread.join();
	}

	public static synchronized void start(int port) throws IOException {
		approvals.clear();
		ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		server = socket;
		thread = new Thread(() -> {
			while (!socket.isClosed()) {
				try (Socket connection = socket.accept()) {
					serve(connection);
				} catch (IOException e) {
					if (!socket.isClosed()) {
						e.printStackTrace();
					}
				}
			}
		}, "PAX terminal");
		thread.setDaemon(true);
		thread.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			try {
				server.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			server = null;
		}
	}

	private static void serve(Socket connection) throws IOException {
		connection.setSoTimeout(30000);
		InputStream in = connection.getInputStream();
		OutputStream out = connection.getOutputStream();
		String request;
		while (true) {
			StringBuilder body = new StringBuilder();
			int c = in.read();
			while (c >= 0 && c != STX) {
				c = in.read();
			}
			for (c = in.read(); c >= 0 && c != ETX; c = in.read()) {
				body.append((char) c);
			}
			int lrc = in.read();
			if (lrc < 0) {
				return;
			}
			if (lrc == lrc(body + String.valueOf(ETX))) {
				request = body.toString();
				break;
			}
			out.write(NAK);
			out.flush();
		}
		out.write(ACK);
		out.flush();
		String reply = answer(request.split(String.valueOf(FS), -1));
		System.out.println("PAX " + request.replace(FS, '|').replace(US, '^') + " -> " + reply.replace(FS, '|').replace(US, '^'));
		String frame = STX + "0" + FS + reply + ETX;
		frame += lrc(frame.substring(1));
		for (int sent = 0; sent < 3; sent++) {
			out.write(frame.getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			if (in.read() != NAK) {
				break;
			}
		}
		out.write(EOT);
		out.flush();
	}

	private static synchronized String answer(String[] fields) {
		String command = fields[0];
		if (command.length() != 3 || !command.substring(1).matches("\\d\\d") || fields.length < 3) {
			return command + FS + "1.37" + FS + "100001" + FS + "UNKNOWN COMMAND";
		}
		String reply = String.format("%s%02d", command.charAt(0), Integer.parseInt(command.substring(1)) + 1) + FS + "1.37" + FS;
		if (command.equals("R02")) {
			// EDC type, payment type, card type, record number, reference, auth code, ECR reference
			String ecrRef = fields.length > 8 ? fields[8] : "";
			for (String[] approval : approvals) {
				if (approval[3].equals(ecrRef) && approval[1].equals(fields[3]) && approval[4].isEmpty()) {
					return reply + "000000" + FS + "OK";
				}
			}
			return reply + "000100" + FS + "NOT FOUND";
		}
		if (!command.equals("T00") && !command.equals("T02")) {
			return reply + "100001" + FS + "UNSUPPORTED";
		}
		String type = fields[2];
		String amount = part(fields, 3, 0);
		String ecrRef = part(fields, 5, 0);
		if (!amount.matches("\\d+")) {
			return reply + "100001" + FS + "INVALID AMOUNT";
		}
		if (type.equals(SALE) || type.equals(AUTH)) {
			if (Long.parseLong(amount) % 100 == 13) {
				return reply + "000100" + FS + "DECLINE";
			}
		} else if (type.equals(POSTAUTH) || type.equals(VOID) || type.equals(RETURN)) {
			String[] original = null;
			for (String[] approval : approvals) {
				if (approval[0].equals(part(fields, 5, 3)) && approval[4].isEmpty()) {
					original = approval;
				}
			}
			if (original == null) {
				return reply + "000100" + FS + "ORIGINAL TRANS NOT FOUND";
			}
			if (type.equals(VOID)) {
				original[4] = "voided";
			}
		} else {
			return reply + "100001" + FS + "UNSUPPORTED";
		}
		String number = String.valueOf(approvals.size() + 1);
		approvals.add(new String[] { number, type, amount, ecrRef, "" });
		// host: code, message, auth code, reference; type; amounts: approved, balance; account: masked number, card
		// type (01 VISA); trace: transaction number, ECR reference, time
		return reply + "000000" + FS + "OK" + FS + "000000" + US + "APPROVAL" + US + String.format("A%05d", approvals.size())
				+ US + number + FS + type + FS + amount + US + "0" + FS + "************1111" + US + "01" + FS + number + US
				+ ecrRef + US + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/** Part index (split on US) of field, or "". */
	private static String part(String[] fields, int field, int index) {
		String[] parts = field < fields.length ? fields[field].split(String.valueOf(US), -1) : new String[0];
		return index < parts.length ? parts[index] : "";
	}

	private static char lrc(String data) {
		char lrc = 0;
		for (char c : data.toCharArray()) {
			lrc ^= c;
		}
		return lrc;
	}
}
