/*
 * Stand-in for the CardConnect gateway's REST service, as the app's "Card Connect" gateway (extension/SecuredProcessor)
 * calls it: PUT {host}/cardconnect/rest/auth, capture, void and refund with a JSON body, and the connection test, a PUT
 * to /cardconnect/rest/ answered with the servlet banner. Every request carries Basic authentication, checked with the
 * merchant id in its body against the merchant's credentials this stand-in is given (401 otherwise).
 * An auth is declined (respstat C) when its amount's cents are .13, or when it names no card (account, or the card
 * number read from a swipe's track); otherwise approved (respstat A), numbered (retref, authcode) and kept, with the
 * account masked but for its last four digits. Capture, void and refund name an approved retref, and are refused
 * (respstat C) when it is unknown (or already voided; a capture also when already captured).
 *
 * Start: java -cp <classes>:gson-2.8.9.jar server.CardConnectServer <port> <merchid> <username> <password>
 * and point the app at it with the current terminal's property "securedHostURL" = http://127.0.0.1:<port>
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardConnectServer {

	private static final String ROOT = "/cardconnect/rest/";
	/** The card number of a track: track 1 "%B<number>^NAME^...", track 2 ";<number>=...". */
	private static final Pattern TRACK_NUMBER = Pattern.compile("^[%;]?B?(\\d{12,19})[\\^=]");

	private static HttpServer server;
	private static String merchantId;
	private static String authorization;
	private static int approvals;
	/** retref -> the approved auth: amount, and whether captured and voided. */
	private static final Map<String, Auth> auths = new HashMap<>();

	private static class Auth {
		String amount;
		boolean captured;
		boolean voided;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
		System.out.println("CardConnect stand-in on http://127.0.0.1:" + server.getAddress().getPort() + ROOT + " for merchant " + merchantId);
	}

	public static synchronized void start(int port, String merchid, String username, String password) throws IOException {
		merchantId = merchid;
		authorization = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
		approvals = 0;
		auths.clear();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(ROOT, CardConnectServer::handle);
		server.start();
	}

	public static void stop() {
		HttpServer stopping;
		// Taken under the lock and stopped outside it: stopping waits for the request in hand, which may wait for the lock.
		synchronized (CardConnectServer.class) {
			stopping = server;
			server = null;
		}
		if (stopping != null) {
			stopping.stop(0);
		}
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(ROOT.length());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JsonObject request = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
		int status = 200;
		String answer;
		if (!"PUT".equals(exchange.getRequestMethod())) {
			status = 405;
			answer = "PUT only";
		} else if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization")) || !merchantId.equals(str(request, "merchid"))) {
			status = 401;
			answer = "Unauthorized";
		} else if (path.isEmpty()) {
			answer = "CardConnect REST Servlet";
		} else {
			JsonObject response = answer(path, request);
			answer = response == null ? "Not found" : response.toString();
			status = response == null ? 404 : 200;
		}
		System.out.println("CardConnect " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
				+ request.toString().replaceAll("\"(account|cvv2|track)\":\"[^\"]*\"", "\"$1\":\"****\"") + " -> " + status + " " + answer);
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", (answer.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static JsonObject answer(String path, JsonObject request) {
		String amount = str(request, "amount");
		if ("auth".equals(path)) {
			String account = str(request, "account");
			Matcher track = TRACK_NUMBER.matcher(str(request, "track"));
			if (account.isEmpty() && track.find()) {
				account = track.group(1);
			}
			if (!account.matches("\\d{12,19}")) {
				return declined("Invalid card");
			}
			if (!amount.matches("\\d+(\\.\\d+)?")) {
				return declined("Invalid amount");
			}
			if (new BigDecimal(amount).movePointRight(2).remainder(BigDecimal.valueOf(100)).intValue() == 13) {
				return declined("Declined");
			}
			Auth auth = new Auth();
			auth.amount = amount;
			auth.captured = "Y".equals(str(request, "capture"));
			JsonObject approved = approved(String.format("%012d", approvals + 1), amount);
			auths.put(approved.get("retref").getAsString(), auth);
			approved.addProperty("account", account.replaceAll("\\d(?=\\d{4})", "*"));
			return approved;
		}
		String retref = str(request, "retref");
		Auth auth = auths.get(retref);
		if (!"capture".equals(path) && !"void".equals(path) && !"refund".equals(path)) {
			return null;
		}
		if (auth == null || auth.voided) {
			return declined("Txn not found");
		}
		switch (path) {
		case "capture":
			if (auth.captured) {
				return declined("Txn already captured");
			}
			auth.captured = true;
			return approved(retref, amount.isEmpty() ? auth.amount : amount);
		case "void":
			auth.voided = true;
			return approved(retref, amount.isEmpty() ? auth.amount : amount);
		default:
			return approved(String.format("%012d", approvals + 1), amount.isEmpty() ? auth.amount : amount);
		}
	}

	/** An approval, numbered: its authcode is the approval's number. */
	private static JsonObject approved(String retref, String amount) {
		approvals++;
		JsonObject response = new JsonObject();
		response.addProperty("respstat", "A");
		response.addProperty("respcode", "00");
		response.addProperty("resptext", "Approval");
		response.addProperty("merchid", merchantId);
		response.addProperty("retref", retref);
		response.addProperty("authcode", String.format("%06d", approvals));
		response.addProperty("amount", amount);
		return response;
	}

	private static JsonObject declined(String text) {
		JsonObject response = new JsonObject();
		response.addProperty("respstat", "C");
		response.addProperty("resptext", text);
		response.addProperty("merchid", merchantId);
		return response;
	}

	private static String str(JsonObject object, String key) {
		return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
	}
}
