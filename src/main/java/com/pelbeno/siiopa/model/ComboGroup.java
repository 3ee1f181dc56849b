/*
 * Combo group that keeps per-item price overrides in a transient JSON property store. They sit
 * under "itemModifiedPrices" as an array of objects, each pairing a menu item id with a price.
 * addItemPrice creates the store on demand and inserts or replaces an item's entry.
 * getItemPriceDisplay returns that entry as text, and getItemPrice returns it as a number, either
 * a fixed price or a percentage applied to a given base price. Because the field is transient,
 * Java serialization does not write the overrides.
 */
package com.pelbeno.siiopa.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelbeno.siiopa.model.base.BaseComboGroup;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.POSUtil;

import java.util.Iterator;
import java.util.List;

public class ComboGroup extends BaseComboGroup implements PropertyContainer {
	private static final long serialVersionUID = 1L;
	/**
	 * Held only in this class and set and read as given, with no copying.
	 */
	private List<String> itemsId;
	private transient JsonObject propertiesContainer;
	private static final String JSON_PROP_ITEM_MODIFIED_PRICE = "itemModifiedPrices";
	private static final String JSON_PROP_MENU_ITEM_ID = "menuItemId";
	private static final String JSON_PROP_MENU_ITEM_PRICE = "price";

	public ComboGroup() {
		super();
	}

	public ComboGroup(String id) {
		super(id);
	}

	public List<String> getItemsId() {
		return itemsId;
	}

	public void setItemsId(List<String> itemsId) {
		this.itemsId = itemsId;
	}

	public String getItemPriceDisplay(String itemId) {
		// With no store, no array or no matching entry, the display value is "0".
		if (propertiesContainer == null) {
			return "0";
		}
		JsonArray asJsonArray = propertiesContainer.getAsJsonArray(JSON_PROP_ITEM_MODIFIED_PRICE);
		if (asJsonArray == null || asJsonArray.isJsonNull()) {
			return "0";
		}
		Iterator<JsonElement> iterator = asJsonArray.iterator();
		while (iterator.hasNext()) {
			JsonElement next = iterator.next();
			JsonObject asJsonObject = next.getAsJsonObject();
			if (asJsonObject == null) {
				continue;
			}
			JsonElement jsonElement = asJsonObject.get(JSON_PROP_MENU_ITEM_ID);
			// Entries with no id or a different id are skipped, and the first matching entry
			// decides the result.
			if (jsonElement == null || !jsonElement.getAsString().equals(itemId)) {
				continue;
			}

			JsonElement priceElement = asJsonObject.get(JSON_PROP_MENU_ITEM_PRICE);
			if (priceElement == null) {
				return "0";
			}
			else if (!priceElement.getAsString().contains("%")) {
				Number asNumber = priceElement.getAsNumber();
				double d = asNumber.doubleValue();
				return NumberUtil.formatNumber(d, true);
			}
			return priceElement.getAsString();
		}

		return "0";
	}

	/**
	 * Returns null when no override applies, so callers can fall back to the plain price.
	 */
	public Double getItemPrice(String itemId, Double price) {
		if (propertiesContainer == null) {
			return null;
		}
		JsonArray asJsonArray = propertiesContainer.getAsJsonArray(JSON_PROP_ITEM_MODIFIED_PRICE);
		if (asJsonArray == null || asJsonArray.isJsonNull()) {
			return null;
		}
		Iterator<JsonElement> iterator = asJsonArray.iterator();
		while (iterator.hasNext()) {
			JsonElement next = iterator.next();
			JsonObject asJsonObject = next.getAsJsonObject();
			if (asJsonObject == null) {
				continue;
			}
			JsonElement jsonElement = asJsonObject.get(JSON_PROP_MENU_ITEM_ID);
			if (jsonElement == null || !jsonElement.getAsString().equals(itemId)) {
				continue;
			}

			JsonElement priceElement = asJsonObject.get(JSON_PROP_MENU_ITEM_PRICE);
			if (priceElement == null) {
				return null;
			}
			else if (!priceElement.getAsString().contains("%")) {
				// A fixed override replaces the base price: "4.5" gives 4.5 whatever price was
				// passed.
				return priceElement.getAsDouble();
			}

			// A percentage adjusts the base price: with price 20, "10%" gives 20 + 20 × 0.10 = 22,
			// and "-25%" gives 15. The base price is unboxed here, so it must not be null on this
			// path.
			return price + price * (POSUtil.parseDouble(priceElement.getAsString().replaceAll("%", "")) / 100);
		}

		return null;
	}

	/**
	 * Returns the first object whose id matches, or null. addItemPrice edits the returned object
	 * in place.
	 */
	private JsonObject getItemJsonObject(String itemId, JsonArray jsonArray) {
		if (!jsonArray.isJsonNull()) {
			Iterator<JsonElement> iterator = jsonArray.iterator();
			while (iterator.hasNext()) {
				JsonElement next = iterator.next();
				JsonObject asJsonObject = next.getAsJsonObject();
				if (asJsonObject == null) {
					continue;
				}
				JsonElement jsonElement = asJsonObject.get(JSON_PROP_MENU_ITEM_ID);
				if (jsonElement == null || !jsonElement.getAsString().equals(itemId)) {
					continue;
				}
				return asJsonObject;
			}
		}
		return null;
	}

	public void addItemPrice(String itemId, String price) {
		if (propertiesContainer == null) {
			propertiesContainer = getPropertyStore();
		}
		JsonArray jsonArray = propertiesContainer.getAsJsonArray(JSON_PROP_ITEM_MODIFIED_PRICE);

		// The first override creates the array.
		if (jsonArray == null) {
			jsonArray = new JsonArray();
		}

		JsonObject jsonObject = getItemJsonObject(itemId, jsonArray);

		if (jsonObject == null) {
			jsonObject = new JsonObject();
			jsonObject.addProperty(JSON_PROP_MENU_ITEM_ID, itemId);
			jsonObject.addProperty(JSON_PROP_MENU_ITEM_PRICE, price);
			jsonArray.add(jsonObject);
		} else {
			// An existing entry's price is replaced instead of adding a second entry, so each item
			// id keeps one entry.
			jsonObject.remove(JSON_PROP_MENU_ITEM_PRICE);	
			jsonObject.addProperty(JSON_PROP_MENU_ITEM_PRICE, price);
		}

		// Storing the array under its key is needed when the array was just created, and harmless
		// when it was already stored.
		propertiesContainer.add(JSON_PROP_ITEM_MODIFIED_PRICE, jsonArray);
	}

	@Override
	public JsonObject getPropertyStore() {
		if (propertiesContainer == null) {
			propertiesContainer = new JsonObject();
		}
		return propertiesContainer;
	}
}
