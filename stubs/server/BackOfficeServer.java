/*
 * Stand-in for the cloud back office that the app signs in to and syncs with: everything the app sends to
 * AppConfig.getServerAddress() + "/service/" (sync/WebClient, DataRequestHandler, RetrofitRequestHandler,
 * DataDownloader, DataUploader, setup/SetupWizard). Sign-up (store/register, with the SMS registration code:
 * the SMS service is a stand-in that prints the code it would send), sign-in (store/login), and for each store
 * the data/store/{storeId}/... downloads and uploads. One JSON file per store in the data folder. It sets no
 * subscription for a store, so the app's free-plan limits stay in force.
 *
 * Start: java -cp <classes>:gson-2.8.9.jar server.BackOfficeServer <port> <data folder>
 * and point the app at it with AppConfig "host.address" = http://127.0.0.1:<port>
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BackOfficeServer {

	/** Download path (lower case) -> model name; the app parses each row into the model class of that name. */
	private static final Map<String, String> DOWNLOADS = new HashMap<>();
	/** Upload path, form field holding a PosResponse JSON whose "data" lists the rows (null: the body is the list), model. */
	private static final String[][] UPLOADS = { { "ticket/save", "ticket_json", "Ticket" },
			{ "kitchenTicket/save", "kitchen_ticket_json", "KitchenTicket" }, { "outlet/json/save", "request", "Outlet" },
			{ "voiditem/save", "void_json", "VoidItem" }, { "attendance/save", "data_json", "AttendenceHistory" },
			{ "users/attendance", "data_json", "User" }, { "tableStatus/save", "shop_table_status", "ShopTableStatus" },
			{ "cashdrawer/save", "cash_drawer", "CashDrawer" }, { "customer/save", null, "Customer" },
			{ "terminal/save", null, "Terminal" } };
	/** Permission names of model/UserPermission; the admin user type gets them all. */
	private static final String[] PERMISSIONS = { "Open_Close_Store", "Create New Ticket", "Edit other user's tickets",
			"Void Ticket", "Void Payments", "Perform Administrative Task", "Perform Manager Task", "View Back Office",
			"Authorize Tickets", "Drawer Assignment", "Drawer Pull", "Split Ticket", "Settle Ticket", "Reopen Ticket",
			"Pay Out", "Shut Down", "Add Discount", "Refund", "View Explorers", "View Reports", "Manage Table Layout",
			"Booking", "Modify Printed Ticket", "Transfer Ticket", "Kitchen Display", "All Functions", "Hold Ticket",
			"View Gift Cards", "Generate Gift Cards", "Manage Gift Cards", "Void Kitchen Sent Item", "Void Cooked Item" };
	/** util/AESencrp's cipher and key: the app sends the sign-in password in this form, so it is kept in it. */
	private static final byte[] PASSWORD_KEY = "hjbYY9C3wes2hSr7".getBytes(StandardCharsets.UTF_8);

	static {
		for (String ref : new String[] { "Store", "Outlet", "OrderType", "UserPermission", "UserType", "User", "Currency",
				"Terminal", "Shift", "Tax", "TaxGroup", "ShopFloor", "ShopTable", "ModifierGroup", "MenuModifier", "Discount",
				"CookingInstruction", "VoidReason", "Customer", "MenuCategory", "MenuGroup", "MenuItem", "InventoryLocation",
				"InventoryUnit", "InventoryUnitGroup", "ShopTableStatus", "StoreSession", "MenuItemSize", "PizzaCrust",
				"PizzaPrice" }) {
			DOWNLOADS.put(ref.toLowerCase(), ref);
		}
		DOWNLOADS.put("kitchentickets", "KitchenTicket");
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static HttpServer server;
	private static File folder;
	/** storeId -> the store's account and data, as kept in its file. */
	private static final Map<String, JsonObject> stores = new HashMap<>();
	/** phone -> registration code last sent to it. */
	private static final Map<String, String> smsCodes = new HashMap<>();

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Back office stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/service/, data in " + folder);
	}

	public static synchronized void start(int port, File dataFolder) throws IOException {
		folder = dataFolder;
		folder.mkdirs();
		stores.clear();
		smsCodes.clear();
		for (File f : folder.listFiles((dir, name) -> name.endsWith(".json"))) {
			JsonObject store = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
			stores.put(store.get("storeId").getAsString(), store);
		}
		// Binds to the loopback address only, so only clients on this machine can connect, unlike
		// the cloud back office, which the app reaches over the network.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/service/", BackOfficeServer::handle);
		server.start();
	}

	public static void stop() {
		HttpServer stopping;
		// Taken under the lock and stopped outside it: stopping waits for the request in hand, which may wait for the lock.
		synchronized (BackOfficeServer.class) {
			stopping = server;
			server = null;
		}
		if (stopping != null) {
			stopping.stop(0);
		}
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		Object answer;
		try {
			String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/").substring("/service/".length());
			Map<String, String> params = new HashMap<>();
			readParams(exchange.getRequestURI().getRawQuery(), params);
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				readParams(body, params);
			}
			answer = answer(URLDecoder.decode(path.replace("+", "%2B"), "UTF-8"), params, body);
		} catch (Exception e) {
			e.printStackTrace();
			answer = response(500, "Request failed: " + e);
		}
		// Always HTTP 200: the app reads the outcome from the body (responseCode, msg, or plain true/false).
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", (answer instanceof String ? "text/plain" : "application/json") + "; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Object answer(String path, Map<String, String> p, String body) throws Exception {
		switch (path) {
		case "store/register":
			return register(p);
		case "store/login":
			return login(p);
		case "client_country":
		case "store/location":
			// The client is on this machine, so its location is this machine's locale.
			JsonObject location = response(200, "success");
			if (!Locale.getDefault().getCountry().isEmpty()) {
				location.addProperty("country", Locale.getDefault().getDisplayCountry(Locale.US));
				location.addProperty("countryCode", Locale.getDefault().getCountry());
			}
			return location;
		case "sms/send_registration_token":
			String phone = p.get("phone");
			if (!"true".equals(p.get("resend")) && smsCodes.containsKey(phone)) {
				System.out.println("SMS to " + phone + ": your registration code is " + smsCodes.get(phone));
				return response(1, "The registration code was sent again.");
			}
			smsCodes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
			System.out.println("SMS to " + phone + ": your registration code is " + smsCodes.get(phone));
			return response(1, "The registration code was sent to " + phone + ".");
		case "sms/is_valid_registration_token":
			boolean valid = p.get("regCode") != null && p.get("regCode").equals(smsCodes.get(p.get("phone")));
			return valid ? response(1, "success") : response(0, "The registration code is not valid.");
		case "sms/is_phone_number_valid":
			return String.valueOf(p.get("phone") != null && p.get("phone").replaceAll("[\\s()-]", "").matches("\\+?\\d{7,15}"));
		}
		if (path.startsWith("email_exist/")) {
			return String.valueOf(findByEmail(path.substring("email_exist/".length())) != null);
		}
		if (path.startsWith("data/store/")) {
			String[] parts = path.split("/", 4);
			JsonObject store = stores.get(parts[2]);
			if (store == null) {
				return response(404, "No store " + parts[2]);
			}
			return data(store, parts.length > 3 ? parts[3] : "", p, body);
		}
		return response(404, "Unknown request " + path);
	}

	private static Object data(JsonObject store, String path, Map<String, String> p, String body) throws Exception {
		long since = p.containsKey("lastUpdateTime") ? Long.parseLong(p.get("lastUpdateTime")) : 0;
		for (String[] upload : UPLOADS) {
			if (upload[0].equals(path)) {
				return upload(store, upload, p, body);
			}
		}
		if (DOWNLOADS.containsKey(path.toLowerCase())) {
			return list(rows(store, DOWNLOADS.get(path.toLowerCase()), since));
		}
		switch (path) {
		case "currentTime":
			SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss.SSSZ", Locale.US);
			return o("data", format.format(new Date()));
		case "session/id":
			// The current store session is the latest one opened and not yet closed.
			JsonObject current = null;
			for (JsonObject session : rows(store, "StoreSession", 0)) {
				if (isNull(session, "closeTime") && (current == null || num(session, "openTime") > num(current, "openTime"))) {
					current = session;
				}
			}
			return o("data", current == null ? null : current.get("id").getAsString());
		case "data/count":
			return count(store, JsonParser.parseString(p.get("request")).getAsJsonObject().getAsJsonArray("data"));
		case "ImageResource":
			// image id -> Base64 data; nothing the app sends stores an image here.
			return new JsonObject();
		case "openTickets":
			List<JsonObject> open = new ArrayList<>();
			for (JsonObject ticket : rows(store, "Ticket", since)) {
				if (!isTrue(ticket, "closed")) {
					open.add(ticket);
				}
			}
			return list(open);
		case "closedTickets":
			List<JsonObject> closed = new ArrayList<>();
			for (JsonElement id : JsonParser.parseString(p.get("data_json")).getAsJsonObject().getAsJsonArray("data")) {
				JsonElement ticket = table(store, "Ticket").get(id.getAsString());
				if (ticket != null && isTrue(ticket.getAsJsonObject(), "closed")) {
					closed.add(ticket.getAsJsonObject());
				}
			}
			return list(closed);
		}
		if (path.startsWith("ticket/")) {
			JsonElement ticket = table(store, "Ticket").get(path.substring("ticket/".length()));
			return ticket != null ? ticket : response(404, "No ticket " + path.substring("ticket/".length()));
		}
		if (path.startsWith("shopTableTickets/")) {
			String table = path.substring("shopTableTickets/".length());
			List<JsonObject> tickets = new ArrayList<>();
			for (JsonObject ticket : rows(store, "Ticket", 0)) {
				List<String> numbers = new ArrayList<>();
				if (!isNull(ticket, "tableNumbers")) {
					ticket.getAsJsonArray("tableNumbers").forEach(number -> numbers.add(number.getAsString()));
				}
				for (String number : str(ticket, "tableNumbersDisplay").split(",")) {
					numbers.add(number.trim());
				}
				if (!isTrue(ticket, "closed") && numbers.contains(table)) {
					tickets.add(ticket);
				}
			}
			return list(tickets);
		}
		return response(404, "Unknown request " + path);
	}

	/** Answers the models that have rows changed since the time the app sent for each, with their row counts. */
	private static JsonObject count(JsonObject store, JsonArray infos) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss.SSSZ", Locale.US);
		JsonArray changed = new JsonArray();
		for (JsonElement element : infos) {
			JsonObject info = element.getAsJsonObject();
			String ref = info.get("ref").getAsString();
			long since = isNull(info, "lastUpdateTime") ? 0 : format.parse(info.get("lastUpdateTime").getAsString()).getTime();
			int rows = rows(store, ref, since).size();
			if (ref.equals("UserType")) {
				rows += rows(store, "UserPermission", since).size();
			}
			if (rows > 0) {
				JsonObject row = o("ref", ref);
				row.addProperty("rowCount", rows);
				changed.add(row);
			}
		}
		return o("data", changed);
	}

	private static JsonObject upload(JsonObject store, String[] upload, Map<String, String> p, String body) throws IOException {
		JsonArray rows = upload[1] == null ? JsonParser.parseString(body).getAsJsonArray()
				: JsonParser.parseString(p.get(upload[1])).getAsJsonObject().getAsJsonArray("data");
		for (JsonElement row : rows) {
			save(store, upload[2], row.getAsJsonObject());
		}
		if (upload[2].equals("KitchenTicket") && "true".equals(p.get("updateTicketItemStatus"))) {
			// The kitchen's item status goes onto the ticket's items, so the terminals download it with the ticket.
			for (JsonElement kitchenTicket : rows) {
				JsonElement ticket = table(store, "Ticket").get(str(kitchenTicket.getAsJsonObject(), "ticketId"));
				if (ticket == null || !ticket.getAsJsonObject().has("ticketItems")) {
					continue;
				}
				for (JsonElement kitchenItem : kitchenTicket.getAsJsonObject().getAsJsonArray("ticketItems")) {
					for (JsonElement item : ticket.getAsJsonObject().getAsJsonArray("ticketItems")) {
						if (str(item.getAsJsonObject(), "id").equals(str(kitchenItem.getAsJsonObject(), "ticketItemId"))) {
							item.getAsJsonObject().add("kitchenStatus", kitchenItem.getAsJsonObject().get("status"));
						}
					}
				}
				save(store, "Ticket", ticket.getAsJsonObject());
			}
		}
		persist(store);
		JsonObject response = response(1, "success");
		// customer/save's caller keeps this as its Customer sync time.
		response.addProperty("lastUpdateTime", System.currentTimeMillis());
		return response;
	}

	private static JsonObject login(Map<String, String> p) throws IOException {
		JsonObject store = findByEmail(p.get("user_email"));
		if (store == null || p.get("password") == null || !p.get("password").equals(store.get("password").getAsString())) {
			return response(401, "Wrong email or password.");
		}
		JsonObject terminal = null;
		for (JsonObject row : rows(store, "Terminal", 0)) {
			if (p.get("device_id") != null && p.get("device_id").equals(str(row, "terminalKey"))) {
				terminal = row;
			}
		}
		JsonObject response;
		if (terminal == null && empty(p.get("device_name"))) {
			// A new device: the app asks for a terminal name and signs in again with it.
			response = response(201, "Enter a name for this terminal.");
		} else {
			if (terminal == null) {
				terminal = newTerminal(store, p.get("device_name"), p.get("device_id"));
				persist(store);
			}
			response = response(200, "success");
			response.addProperty("outletId", str(terminal, "outletId"));
			response.addProperty("deviceId", p.get("device_id"));
		}
		response.addProperty("storeId", store.get("storeId").getAsString());
		response.addProperty("customerId", store.get("customerId").getAsString());
		return response;
	}

	private static JsonObject newTerminal(JsonObject store, String name, String deviceId) {
		int id = 1;
		for (JsonObject row : rows(store, "Terminal", 0)) {
			id = Math.max(id, row.get("id").getAsInt() + 1);
		}
		return save(store, "Terminal", o("id", id, "name", empty(name) ? "Terminal " + id : name, "terminalKey", deviceId, "active", true,
				"hasCashDrawer", true, "outletId", str(first(store, "Store"), "defaultOutletId")));
	}

	/** Creates the store with its admin user, outlet, terminal (the registering device), currency and tax, and sample data if asked. */
	private static JsonObject register(Map<String, String> p) throws Exception {
		JsonObject d = JsonParser.parseString(p.get("register_data")).getAsJsonObject();
		String phone = p.get("phone");
		if (p.get("regCode") == null || !p.get("regCode").equals(smsCodes.get(phone))) {
			return response(500, "The registration code is not valid.");
		}
		if (findByEmail(str(d, "userEmail")) != null) {
			return response(500, "An account with this email already exists.");
		}
		JsonObject store = o("storeId", newId());
		store.addProperty("customerId", newId());
		store.addProperty("email", str(d, "userEmail"));
		store.addProperty("password", encrypt(str(d, "userPassword")));
		store.add("registerData", d);
		store.add("data", new JsonObject());

		String outletId = newId(), taxGroupId = newId(), adminTypeId = newId();
		JsonObject tax = save(store, "Tax", o("id", newId(), "name", "Tax", "rate", d.has("taxRate") ? d.get("taxRate").getAsDouble() : 0));
		save(store, "TaxGroup", o("id", taxGroupId, "name", "Tax", "taxes", array(tax)));
		JsonObject currency = save(store, "Currency", o("id", newId(), "name", str(d, "currencyName"), "code", str(d, "currencyCode"), "tolerance", 0));
		save(store, "Outlet", o("id", outletId, "name", str(d, "businessName"), "taxGroupId", taxGroupId, "currencyId", currency.get("id")));
		// The app keeps its one store under id "1" (StoreDAO.getRestaurant); the account's store id is storeId.
		save(store, "Store", o("id", "1", "name", str(d, "businessName"), "addressLine1", str(d, "addressLine1"),
				"addressLine2", str(d, "addressLine2"), "addressLine3", str(d, "addressLine3"), "zipCode", str(d, "zipCode"),
				"telephone", phone, "currencyName", str(d, "currencyName"), "currencySymbol", str(d, "currencySymbol"),
				"defaultOutletId", outletId, "itemPriceIncludesTax", false));
		JsonArray permissions = new JsonArray();
		for (String name : PERMISSIONS) {
			permissions.add(save(store, "UserPermission", o("name", name)));
		}
		save(store, "UserType", o("id", adminTypeId, "name", "Administrator", "permissions", permissions));
		// The owner's sign-in password is also the admin's PIN, kept as the app keeps PINs (AESencrp). The owner's user
		// id is the customer id: with a single user the app signs in the user whose id is the customerId it got.
		save(store, "User", o("id", store.get("customerId").getAsString(), "firstName", "Admin", "lastName", "Owner", "email", str(d, "userEmail"), "password", store.get("password"),
				"root", true, "active", true, "userTypeId", adminTypeId, "permissions", permissions));
		newTerminal(store, p.get("device_name"), p.get("device_id"));
		if ("true".equals(p.get("create_sample_data"))) {
			createSampleData(store, taxGroupId, adminTypeId, permissions);
		}
		smsCodes.remove(phone);
		stores.put(store.get("storeId").getAsString(), store);
		persist(store);
		JsonObject response = response(200, "success");
		response.addProperty("storeId", store.get("storeId").getAsString());
		response.addProperty("customerId", store.get("customerId").getAsString());
		return response;
	}

	/**
	 * Categories, groups, items, order types, a floor with tables, cooking instructions, a ticket and an item discount, and a
	 * second staff member (PIN 1234). Items: burgers with an optional toppings group, a custom burger that needs a topping,
	 * a combo with a drink group, a pizza (its sizes, crusts and prices are rows of their own), a tea with two variants,
	 * and coffee and soda with barcodes.
	 */
	private static void createSampleData(JsonObject store, String taxGroupId, String adminTypeId, JsonArray permissions) throws Exception {
		JsonArray toppings = new JsonArray();
		for (Object[] topping : new Object[][] { { "Cheese", 0.5 }, { "Bacon", 1.0 }, { "Onion", 0.25 } }) {
			JsonObject modifier = save(store, "MenuModifier", o("id", newId(), "name", topping[0], "price", topping[1], "extraPrice", topping[1],
					"sortOrder", toppings.size(), "enable", true, "taxable", true, "shouldPrintToKitchen", true, "taxGroupId", taxGroupId));
			toppings.add(modifier);
		}
		save(store, "ModifierGroup", o("id", newId(), "name", "Toppings", "sortOrder", 0, "enable", true, "modifiers", toppings));
		int sortOrder = 0;
		Map<String, JsonObject> items = new HashMap<>();
		for (Object[] category : new Object[][] { { "Food", "Burgers", "Hamburger", 5.99, "Cheeseburger", 6.99, "Custom Burger", 5, "Burger Combo", 8 },
				{ "Beverage", "Drinks", "Coffee", 1.99, "Soda", 1.49, "Tea", 2, "Green Tea", 0, "Black Tea", 1 }, { "Pizza", "Pizzas", "Margherita Pizza", 10 } }) {
			String categoryId = newId(), groupId = newId();
			save(store, "MenuCategory", o("id", categoryId, "name", category[0], "sortOrder", sortOrder));
			save(store, "MenuGroup", o("id", groupId, "name", category[1], "visible", true, "sortOrder", sortOrder++,
					"menuCategoryId", categoryId, "menuCategoryName", category[0], "beverage", category[0].equals("Beverage")));
			for (int i = 2; i < category.length; i += 2) {
				items.put((String) category[i], o("id", newId(), "name", category[i], "price", category[i + 1], "visible", true, "sortOrder", i / 2,
						"menuGroupId", groupId, "shouldPrintToKitchen", true, "taxGroupId", taxGroupId));
			}
		}
		for (String name : new String[] { "Hamburger", "Cheeseburger", "Custom Burger", "Margherita Pizza" }) {
			JsonObject item = items.get(name);
			String specId = newId(), pageId = newId();
			JsonArray pageItems = new JsonArray();
			for (JsonElement modifier : toppings) {
				pageItems.add(o("id", newId(), "menuModifierId", modifier.getAsJsonObject().get("id"),
						"menuModifierName", modifier.getAsJsonObject().get("name"), "parentPageId", pageId));
			}
			JsonObject page = o("id", pageId, "name", "Toppings", "sortOrder", 0, "cols", 4, "rows", 3, "visible", true,
					"modifierSpecId", specId, "pageItems", pageItems);
			item.addProperty("hasModifiers", true);
			item.add("menuItemModiferSpecs", array(o("id", specId, "name", "Toppings", "menuItemId", item.get("id"),
					"minQuantity", name.equals("Custom Burger") ? 1 : 0, "maxQuantity", 3, "enable", true, "modifierPages", array(page))));
		}
		items.get("Burger Combo").addProperty("comboItem", true);
		items.get("Burger Combo").add("comboGroups", array(o("id", newId(), "name", "Drink", "minQuantity", 1, "maxQuantity", 1,
				"items", array(o("id", items.get("Coffee").get("id")), o("id", items.get("Soda").get("id"))))));
		items.get("Tea").addProperty("hasVariant", true);
		for (String name : new String[] { "Green Tea", "Black Tea" }) {
			items.get(name).addProperty("variant", true);
			items.get(name).add("parentMenuItemId", items.get("Tea").get("id"));
		}
		items.get("Coffee").addProperty("barcode", "1001");
		items.get("Soda").addProperty("barcode", "1002");
		items.get("Margherita Pizza").addProperty("pizzaType", true);
		items.values().forEach(item -> save(store, "MenuItem", item));
		// The pizza's sizes and crusts, and a price for each size and crust: small 10/11, large 14/15 (thin/thick).
		String pizzaId = items.get("Margherita Pizza").get("id").getAsString();
		String[] crustIds = new String[2];
		for (int c = 0; c < 2; c++) {
			crustIds[c] = save(store, "PizzaCrust", o("id", newId(), "name", c == 0 ? "Thin" : "Thick")).get("id").getAsString();
		}
		for (Object[] size : new Object[][] { { "Small", 10 }, { "Large", 14 } }) {
			String sizeId = save(store, "MenuItemSize", o("id", newId(), "name", size[0], "description", size[0])).get("id").getAsString();
			for (int c = 0; c < 2; c++) {
				save(store, "PizzaPrice", o("id", newId(), "itemId", pizzaId, "sizeId", sizeId, "crustId", crustIds[c], "price", (Integer) size[1] + c));
			}
		}
		for (String instruction : new String[] { "No Salt", "Extra Spicy" }) {
			save(store, "CookingInstruction", o("id", newId(), "description", instruction));
		}
		save(store, "OrderType", o("id", newId(), "name", "Dine In", "sortOrder", 0, "enabled", true, "showTableSelection", true,
				"shouldPrintToKitchen", true, "closeOnPaid", true));
		save(store, "OrderType", o("id", newId(), "name", "Take Out", "sortOrder", 1, "enabled", true, "shouldPrintToKitchen", true,
				"prepaid", true, "closeOnPaid", true));
		String floorId = newId();
		JsonArray tables = new JsonArray();
		for (int id = 1; id <= 4; id++) {
			JsonObject status = save(store, "ShopTableStatus", o("id", id, "tableStatus", "Available"));
			tables.add(save(store, "ShopTable", o("id", id, "name", "Table " + id, "floorId", floorId, "capacity", 4, "minCapacity", 1,
					"x", 40 + (id - 1) % 2 * 160, "y", 40 + (id - 1) / 2 * 160, "width", 120, "height", 120, "shopTableStatus", status)));
		}
		save(store, "ShopFloor", o("id", floorId, "name", "Main Floor", "tables", tables));
		save(store, "Discount", o("id", newId(), "name", "10% Off", "type", 1, "value", 10, "qualificationType", 1, "minimumBuy", 0,
				"enabled", true, "neverExpire", true));
		// Qualification type 0: applied to the ticket items chosen on the discount screen.
		save(store, "Discount", o("id", newId(), "name", "$1 Off Item", "type", 0, "value", 1, "qualificationType", 0, "minimumBuy", 0,
				"enabled", true, "neverExpire", true));
		save(store, "User", o("id", newId(), "firstName", "Sam", "lastName", "Taylor", "password", encrypt("1234"), "root", true, "active", true,
				"userTypeId", adminTypeId, "permissions", permissions));
	}

	// ---- store data: data.{model}.{id} -> row; each row stamped with lastUpdateTime (ms) when stored ----

	private static JsonObject table(JsonObject store, String ref) {
		JsonObject data = store.getAsJsonObject("data");
		if (!data.has(ref)) {
			data.add(ref, new JsonObject());
		}
		return data.getAsJsonObject(ref);
	}

	/** Stores the row over the one with its id (its fields replace the stored ones), in the date form the app downloads. */
	private static JsonObject save(JsonObject store, String ref, JsonObject row) {
		String key = row.has("id") ? row.get("id").getAsString() : row.get("name").getAsString();
		JsonObject stored = table(store, ref).has(key) ? table(store, ref).getAsJsonObject(key) : new JsonObject();
		for (Map.Entry<String, JsonElement> field : ((JsonObject) toMillis(row)).entrySet()) {
			stored.add(field.getKey(), field.getValue());
		}
		stored.addProperty("cloudSynced", true);
		stored.addProperty("lastUpdateTime", System.currentTimeMillis());
		table(store, ref).add(key, stored);
		return stored;
	}

	private static List<JsonObject> rows(JsonObject store, String ref, long since) {
		List<JsonObject> rows = new ArrayList<>();
		JsonObject table = store.getAsJsonObject("data").getAsJsonObject(ref);
		for (Map.Entry<String, JsonElement> row : table == null ? new JsonObject().entrySet() : table.entrySet()) {
			if (num(row.getValue().getAsJsonObject(), "lastUpdateTime") >= since) {
				rows.add(row.getValue().getAsJsonObject());
			}
		}
		return rows;
	}

	private static JsonObject first(JsonObject store, String ref) {
		List<JsonObject> rows = rows(store, ref, 0);
		return rows.isEmpty() ? new JsonObject() : rows.get(0);
	}

	/**
	 * The app uploads dates as text (ServiceUtils' "MMM dd, yyyy HH:mm:ss.SSSZ" in UTC, Retrofit's
	 * "yyyy-MM-dd'T'HH:mm:ss.SSSZ") and downloads them as milliseconds (UtcDateAdapter with date conversion).
	 */
	private static JsonElement toMillis(JsonElement element) {
		if (element.isJsonObject()) {
			JsonObject copy = new JsonObject();
			for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
				copy.add(field.getKey(), toMillis(field.getValue()));
			}
			return copy;
		}
		if (element.isJsonArray()) {
			JsonArray copy = new JsonArray();
			for (JsonElement item : element.getAsJsonArray()) {
				copy.add(toMillis(item));
			}
			return copy;
		}
		if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
			String text = element.getAsString();
			try {
				if (text.matches("[A-Z][a-z]{2} \\d{2}, \\d{4} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}[+-]\\d{4}")) {
					return new JsonPrimitive(new SimpleDateFormat("MMM dd, yyyy HH:mm:ss.SSSZ", Locale.US).parse(text).getTime());
				}
				if (text.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{3}[+-]\\d{4}")) {
					return new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(text).getTime());
				}
			} catch (java.text.ParseException e) {
				// not a date after all: kept as text
			}
		}
		return element;
	}

	private static JsonObject findByEmail(String email) {
		for (JsonObject store : stores.values()) {
			if (email != null && email.trim().equalsIgnoreCase(store.get("email").getAsString())) {
				return store;
			}
		}
		return null;
	}

	private static void persist(JsonObject store) throws IOException {
		File file = new File(folder, store.get("storeId").getAsString() + ".json");
		File temp = new File(folder, file.getName() + ".tmp");
		Files.write(temp.toPath(), GSON.toJson(store).getBytes(StandardCharsets.UTF_8));
		Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private static String encrypt(String password) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PASSWORD_KEY, "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
	}

	// ---- small helpers ----

	private static String newId() {
		return Long.toString(RANDOM.nextLong() >>> 1, 36);
	}

	private static JsonObject response(int code, String msg) {
		JsonObject response = o("responseCode", code);
		response.addProperty("msg", msg);
		return response;
	}

	private static JsonObject o(Object... keysAndValues) {
		JsonObject object = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			object.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
		}
		return object;
	}

	private static JsonArray array(JsonElement... elements) {
		JsonArray array = new JsonArray();
		for (JsonElement element : elements) {
			array.add(element);
		}
		return array;
	}

	private static JsonObject list(List<JsonObject> rows) {
		JsonArray array = new JsonArray();
		rows.forEach(array::add);
		return o("data", array);
	}

	private static String str(JsonObject row, String key) {
		return isNull(row, key) ? "" : row.get(key).getAsString();
	}

	private static long num(JsonObject row, String key) {
		return isNull(row, key) ? 0 : row.get(key).getAsLong();
	}

	private static boolean isTrue(JsonObject row, String key) {
		return !isNull(row, key) && row.get(key).getAsBoolean();
	}

	private static boolean isNull(JsonObject row, String key) {
		return !row.has(key) || row.get(key).isJsonNull();
	}

	private static boolean empty(String text) {
		return text == null || text.trim().isEmpty();
	}

	private static void readParams(String encoded, Map<String, String> params) throws IOException {
		if (empty(encoded)) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}
}
