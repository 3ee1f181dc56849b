/*
 * Stand-in for a Dejavoo card terminal's SPIn web interface, as the app's Dejavoo gateway (dejapay/DejavooProcessor)
 * and its Dejavoo printer route (dejapay/DejavooPayment, print/DejavooPrintService) call it: HTTP GET
 * /spin/cgi.html?TerminalTransaction=<URL-encoded XML <request>> for a payment, ?Printer=<...> for a receipt or
 * kitchen ticket. Each request's AuthKey and RegisterId must be the ones this terminal is given.
 * A Sale or Auth is declined (ResultCode 1) when its amount's cents are .13; otherwise approved (ResultCode 0),
 * numbered (InvNum, PNRef, AuthCode) and kept under the request's RefId. The card is the one on this terminal's
 * reader, a VISA ending in 1111. A Capture, Void, Return or TipAdjust names its sale by RefId, and is refused
 * (ResultCode 2) when no approved, unvoided one has it. Printing prints the receipt's text lines to standard output.
 *
 * Start: java -cp <classes> server.DejavooTerminal <port> <auth key> <register id>
 * and point the app at it on the Dejavoo settings screen: http, IP 127.0.0.1, the port, the auth key and register id.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DejavooTerminal {

	private static final Pattern LINE = Pattern.compile("<t>(.*?)</t>|<lf/>");

	private static HttpServer server;
	private static String authKey;
	private static String registerId;
	private static int approvals;
	/** RefId -> the approved Sale or Auth: { amount, voided }. */
	private static final Map<String, String[]> sales = new HashMap<>();

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("Dejavoo terminal stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/spin/cgi.html, register " + registerId);
	}

	public static synchronized void start(int port, String key, String register) throws IOException {
		authKey = key;
		registerId = register;
		approvals = 0;
		sales.clear();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/spin/cgi.html", DejavooTerminal::handle);
		server.start();
	}

	public static void stop() {
		HttpServer stopping;
		// Taken under the lock and stopped outside it: stopping waits for the request in hand, which may wait for the lock.
		synchronized (DejavooTerminal.class) {
			stopping = server;
			server = null;
		}
		if (stopping != null) {
			stopping.stop(0);
		}
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		int eq = query == null ? -1 : query.indexOf('=');
		String name = eq < 0 ? "" : query.substring(0, eq);
		String request = eq < 0 ? "" : URLDecoder.decode(query.substring(eq + 1), StandardCharsets.UTF_8);
		String answer;
		if (!authKey.equals(tag(request, "AuthKey")) || !registerId.equals(tag(request, "RegisterId"))) {
			answer = response(2, "Error", "Invalid AuthKey or RegisterId", "");
		} else if ("Printer".equals(name)) {
			answer = response(0, "Success", "Printed", "");
		} else if ("TerminalTransaction".equals(name)) {
			answer = transaction(request);
		} else {
			answer = response(2, "Error", "Unknown request", "");
		}
		if ("Printer".equals(name)) {
			System.out.println("Dejavoo print -> " + answer + "\n" + receipt(request));
		} else {
			System.out.println("Dejavoo " + request.replaceAll("<AuthKey>.*?</AuthKey>", "<AuthKey>****</AuthKey>") + " -> " + answer);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String transaction(String request) {
		String type = tag(request, "TransType");
		String refId = tag(request, "RefId");
		BigDecimal amount = amount(tag(request, "Amount"));
		BigDecimal tip = amount(tag(request, "Tip"));
		if (amount == null || tip == null) {
			return response(2, "Error", "Invalid amount", "");
		}
		if ("Sale".equals(type) || "Auth".equals(type)) {
			if (amount.movePointRight(2).remainder(BigDecimal.valueOf(100)).intValue() == 13) {
				return response(1, "Declined", "DECLINE", "");
			}
			sales.put(refId, new String[] { amount.toPlainString(), "" });
		} else if ("Capture".equals(type) || "Void".equals(type) || "Return".equals(type) || "TipAdjust".equals(type)) {
			String[] sale = sales.get(refId);
			if (sale == null || !sale[1].isEmpty()) {
				return response(2, "Error", "Transaction not found", "");
			}
			if ("Void".equals(type)) {
				sale[1] = "voided";
			}
		} else {
			return response(2, "Error", "Unsupported TransType " + type, "");
		}
		int number = ++approvals;
		String extData = "InvNum=" + number + ",CardType=VISA,AcntLast4=1111,Amount=" + amount.toPlainString() + ",Tip="
				+ tip.toPlainString() + ",TotalAmt=" + amount.add(tip).toPlainString();
		return response(0, "Approved", "APPROVAL", "<AuthCode>" + String.format("%06d", number) + "</AuthCode><PNRef>" + number
				+ "</PNRef><ExtData>" + extData + "</ExtData>");
	}

	private static String response(int resultCode, String message, String respMsg, String more) {
		return "<xmp><response><ResultCode>" + resultCode + "</ResultCode><Message>" + message + "</Message><RespMSG>"
				+ URLEncoder.encode(respMsg, StandardCharsets.UTF_8) + "</RespMSG>" + more + "</response></xmp>";
	}

	/** The receipt's lines: each <t> a line (<c> centred, <l> and <r> at either end of the width), each <lf/> a blank one. */
	private static String receipt(String request) {
		Matcher width = Pattern.compile("<printer width=\"(\\d+)\">").matcher(request);
		int columns = width.find() ? Integer.parseInt(width.group(1)) : 48;
		StringBuilder text = new StringBuilder();
		Matcher line = LINE.matcher(request);
		while (line.find()) {
			String t = line.group(1) == null ? "" : line.group(1);
			String centre = tag(t, "c");
			String left = tag(t, "l");
			String right = tag(t, "r");
			if (!centre.isEmpty()) {
				t = " ".repeat(Math.max(0, (columns - centre.length()) / 2)) + centre;
			} else if (t.contains("<l>") || t.contains("<r>")) {
				t = left + " ".repeat(Math.max(1, columns - left.length() - right.length())) + right;
			}
			text.append(t.replaceAll("<[^>]*>", "")).append('\n');
		}
		return text.toString();
	}

	private static BigDecimal amount(String text) {
		return text.matches("\\d+(\\.\\d+)?") ? new BigDecimal(text) : null;
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : "";
	}
}
