/*
 * Holds a store's settings as a string map of named properties, persisted as one JSON text column,
 * and turns single keys into typed settings with defaults. The map comes from the base class when
 * one is set; otherwise it is parsed from the JSON column on each read. Edits go through
 * addProperty or setProperties, and the JSON column is rewritten from the map only by
 * setProperties or buildExtraProperties. Subscription checks build per-product keys from a product
 * name plus a suffix. Two image getters cache icons loaded through ImageResourceDAO.
 */
package com.pelbeno.siiopa.model;

import com.google.gson.GsonBuilder;
import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.PosException;
import com.pelbeno.siiopa.common.model.SubscriptionStatus;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.base.BaseStore;
import com.pelbeno.siiopa.model.dao.ImageResourceDAO;
import com.pelbeno.siiopa.util.POSUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class Store extends BaseStore {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Icons are cached by their getters after the first successful load, and neither field carries
	 * a DatabaseField annotation. A setter can replace or clear the cache.
	 */
	private ImageIcon loginScreenBackground;
	private ImageIcon storeLogo;

	public static final String STORE_PROP_DEFAULT_RESERVATION_OWNER = "Reservation.owner";
	public static final String STORE_PROP_DEFAULT_RESERVATION_ORDERTYPE = "Reservation.ordertype";
	public static final String STORE_PROP_RESERVATION_LOGGED_IN_USER = "Reservation.Logged_In_User_As_Owner";
	public static final String STORE_PROP_RESERVATION_MERGE_IF_SAME_USER = "Reservation.Merge_If_Same_Member";
	public static final String STORE_PROP_RESERVATION_DEFAULT_SALES_AREA = "Reservation.Default_Sales_Area";
	public static final String STORE_PROP_AUTOMATICALLY_SYNC_CHARGES_WHEN_DAY_CLOSED = "Charges.Automatically_Sync_Day";
	public static final String STORE_PROP_FLORIDA_TAX_RULE = "tax.apply_florida_rule";
	
	public static final String STORE_PROP_SUBSCRIPTION_PLAN = "subscription.plan";
	public static final String STORE_PROP_SUBSCRIPTION_TICKET_LIMIT = "subscription.ticket_limit";
	/**
	 * Per-product suffixes: a key is the product name followed by one of these, e.g. product "pos"
	 * with STORE_PROP_SUBSCRIPTION_SUFFIX gives "pos.subscribed".
	 */
	public static final String STORE_PROP_SUBSCRIPTION_SUFFIX = ".subscribed";
	public static final String STORE_PROP_SUBSCRIPTION_STATUS_SUFFIX = ".status";
	public static final String STORE_PROP_SUBSCRIPTION_PLAN_ID_SUFFIX = ".plan_id";
	public static final String STORE_PROP_SUBSCRIPTION_START_DATE_SUFFIX = ".subscription.start_date";
	public static final String STORE_PROP_SUBSCRIPTION_END_DATE_SUFFIX = ".subscription.end_date";
	
	

	/**
	 * JSON form of the property map, stored through ORMLite; getProperties reads it only when the
	 * base class holds no map.
	 */
	@DatabaseField
	private String extraProperties;
	
	public Store() {
	}

	public Store(String id) {
		super(id);
	}

	/**
	 * True for any non-null value, so an empty string counts as present here, unlike in the typed
	 * getters.
	 */
	public boolean hasProperty(String key) {
		return getProperty(key) != null;
	}

	public String getProperty(String key) {
		return getProperties().get(key);
	}
	
	/**
	 * Prefers the base-class map. Failing that, it parses extraProperties into a fresh map on
	 * every call, and failing both it returns a new empty HashMap. Maps built here are not stored
	 * back, so writes into them last only if addProperty installs them.
	 */
	@Override
	public Map<String, String> getProperties() {
		Map<String, String> properties = super.getProperties();
		if(properties == null && StringUtils.isNotEmpty(extraProperties)) {
			properties = new GsonBuilder().create().fromJson(extraProperties, Map.class);
		}
		if (properties == null) {
			properties = new HashMap<>();
		}
		return properties;
	}
	
	/**
	 * Re-serializes right after replacing the map, keeping the JSON column in step with it.
	 */
	@Override
	public void setProperties(Map<String, String> properties) {
		super.setProperties(properties);
		buildExtraProperties();
	}
	
	/**
	 * With no base map the current JSON is left untouched. Call this after addProperty when the
	 * stored JSON must reflect the change.
	 */
	public void buildExtraProperties() {
		Map<String, String> properties = super.getProperties();
		if(properties != null) {
			String prop = new GsonBuilder().create().toJson(properties);
			setExtraProperties(prop);
		}
	}

	/**
	 * A missing or empty value yields defaultVal, e.g. an empty "default_date_format" gives
	 * "dd-MMM-yy" in getDateFormat.
	 */
	public String getProperty(String key, String defaultVal) {
		String property = getProperties().get(key);
		if (StringUtils.isEmpty(property))
			property = defaultVal;
		return property;
	}

	/**
	 * A missing or empty value returns defaultVal. Any other text is true only if it equals "true"
	 * ignoring case, so "yes" reads as false.
	 */
	public boolean getBooleanProperty(String key, boolean defaultVal) {
		String property = getProperties().get(key);
		if (StringUtils.isEmpty(property))
			return defaultVal;
		else
			return Boolean.valueOf(property);
	}

	/**
	 * When the base holds no map, the map that getProperties built (parsed from JSON or new)
	 * becomes the base map, so the entry is kept. The JSON column is not updated here.
	 */
	public void addProperty(String key, String value) {
		Map<String, String> properties = getProperties();
		properties.put(key, value);
		if (super.getProperties() == null) {
			super.setProperties(properties);
		}
	}

	@Override
	public String getCurrencyName() {
		String currencyName = super.getCurrencyName();
		if (StringUtils.isEmpty(currencyName)) {
			currencyName = "Sample Currency";
		}
		return currencyName;
	}

	@Override
	public String getCurrencySymbol() {
		String currencySymbol = super.getCurrencySymbol();
		if (StringUtils.isEmpty(currencySymbol)) {
			currencySymbol = "$";
		}
		return currencySymbol;
	}

	/**
	 * Unset or empty sale and received-purchase-order balance flags default to true.
	 */
	public boolean isUpdateOnHandBlncForSale() {
		String property = getProperty("inventory.updateOnHandBlnceForSale");
		if (StringUtils.isEmpty(property)) {
			return true;
		}
		return Boolean.valueOf(property);
	}

	public boolean isUpdateAvlBlncForSale() {
		String property = getProperty("inventory.updateAvlBlnceForSale");
		if (StringUtils.isEmpty(property)) {
			return true;
		}
		return Boolean.valueOf(property);
	}

	public boolean isAllwNegOnHandBlnce() {
		String property = getProperty("inventory.allowNegetiveOnHandBalance");
		if (StringUtils.isEmpty(property)) {
			return false;
		}
		return Boolean.valueOf(property);
	}

	/**
	 * Unset available-balance updates for created purchase orders and unset negative on-hand
	 * balance both default to false.
	 */
	public boolean isUpdateAvlBlncForPOCreated() {
		String property = getProperty("inventory.updateAvailBalanceForPurchaseOrderCreated");
		if (StringUtils.isEmpty(property)) {
			return false;
		}
		return Boolean.valueOf(property);
	}
	
	/**
	 * Unset or empty means no penny rounding; only "true" in any case enables it.
	 */
	public boolean isAllowPenyRounding() {
		try {
			String property = getProperty("store.peny.rounding");
			if(StringUtils.isNotEmpty(property)) {
				return Boolean.valueOf(property);
			}
		} catch (Exception e) {}
		
		return false;
	}

	public boolean isUpdateOnHandBlncForPORec() {
		String property = getProperty("inventory.updateOnHandBalanceForPurchaseOrderReceived");
		if (StringUtils.isEmpty(property)) {
			return true;
		}
		return Boolean.valueOf(property);
	}

	/**
	 * The image id comes from "ticket.header.logo.imageid". An icon wider or taller than 128
	 * pixels is rebuilt through POSUtil.getScaledImage with 128 by 128 bounds. If no data comes
	 * back, nothing is cached and the next call queries again.
	 */
	public ImageIcon getStoreLogo() {
		if (storeLogo == null) {
			String property = getProperty("ticket.header.logo.imageid");
			if (property == null) {
				return null;
			}
			ImageResource data = ImageResourceDAO.getInstance().getImageData(property);
			if (data != null) {
				storeLogo = new ImageIcon(data.getImage());
				if (storeLogo.getIconWidth() > 128 || storeLogo.getIconHeight() > 128) {
					storeLogo = new ImageIcon(POSUtil.getScaledImage(data.getImage(), 128, 128));
				}
			}
		}
		return storeLogo;
	}

	/**
	 * Only the exact lowercase text "avg" selects average pricing; any other value, or none, gives
	 * false.
	 */
	public boolean isInventoryAvgPricingMethod() {
		String property = getProperty("inventory.pricing.method");
		if (property == null) {
			return false;
		}
		return property.equals("avg");
	}
	
	public void setStoreLogo(ImageIcon storeLogo) {
		this.storeLogo = storeLogo;
	}

	/**
	 * Cached like the logo but never scaled; a missing resource leaves the cache null, so later
	 * calls retry.
	 */
	public ImageIcon getLoginScreenBackground() {
		if (loginScreenBackground == null) {
			String property = getProperty("loginscreen.background");
			if (property == null) {
				return null;
			}
			ImageResource data = ImageResourceDAO.getInstance().getImageData(property);
			if (data != null) {
				loginScreenBackground = new ImageIcon(data.getImage());
			}
		}
		return loginScreenBackground;
	}

	public void setLoginScreenBackground(ImageIcon loginScreenBackground) {
		this.loginScreenBackground = loginScreenBackground;
	}

	/**
	 * No property is consulted; every store answers true.
	 */
	public boolean isAllowMulDiscount() {
		return true;
	}

	/**
	 * Static, so it reads the application's current store rather than any given instance. The
	 * result is the service base URL, then "/service/data/store/", then the schema name.
	 */
	public static String getWebServiceUrl() {
		Store store = OroApplication.getInstance().getStore();
		return store.getProperty("web.service.url") + "/service/data/store/" + store.getProperty("web.service.schema");
	}

	/**
	 * Unset or empty means Server. A value that is not an exact TipsReceivedBy constant name makes
	 * valueOf throw, and that is reported as a PosException.
	 */
	public TipsReceivedBy getTipsReceivedByForDeliveryOrder() {
		try {
			String property = getProperty("tips.receiver.delivery");
			if(StringUtils.isNotEmpty(property)) {
				return TipsReceivedBy.valueOf(property);
			}
			else {
				return TipsReceivedBy.Server;
			}
		} catch (Exception e) {
			throw new PosException("Tips received by configuration is wrong.");
		}
	}

	/**
	 * Same rules as the delivery variant, read from "tips.receiver.nonDelivery".
	 */
	public TipsReceivedBy getTipsReceivedByForNonDeliveryOrder() {
		try {
			String property = getProperty("tips.receiver.nonDelivery");
			if(StringUtils.isNotEmpty(property)) {
				return TipsReceivedBy.valueOf(property);
			}
			else {
				return TipsReceivedBy.Server;
			}
		} catch (Exception e) {
			throw new PosException("Tips received by configuration is wrong.");
		}
	}

	/**
	 * Unset or unparsable text yields 0, e.g. "1.5" gives 1.5 but "1,5" gives 0.
	 */
	public double getOvertimeMarkup() {
		try {
			String property = getProperty("overtime.markup");
			if(StringUtils.isNotEmpty(property)) {
				return Double.parseDouble(property);
			}
		} catch (Exception e) {}
		
		return 0;
	}
	
	/**
	 * Grants the permission when unset; only an explicit value other than "true" denies it.
	 */
	public boolean hasCreateMemberPermission() {
		try {
			String property = getProperty("member.create.permission");
			if(StringUtils.isNotEmpty(property)) {
				return Boolean.valueOf(property);
			}
		} catch (Exception e) {}
		
		return true;
	}
	
	/**
	 * Null when the key is missing or is not an integer. Integer.parseInt throws for null or for
	 * text like "4a", and the exception is swallowed.
	 */
	public Integer getDatabaseVersion() {
		String property = getProperty("database.version");
		try {
			return Integer.parseInt(property);
		} catch (Exception x) {
		}
		return null;
	}

	/**
	 * Stored through addProperty, so the JSON column changes only once buildExtraProperties or
	 * setProperties runs.
	 */
	public void setDatabaseVersion(int dbVersion) {
		addProperty("database.version", String.valueOf(dbVersion));
	}
	
	public boolean isAutoSyncCharges() {
		return getBooleanProperty(STORE_PROP_AUTOMATICALLY_SYNC_CHARGES_WHEN_DAY_CLOSED, Boolean.FALSE);
	}

	public String getExtraProperties() {
		return extraProperties;
	}

	public void setExtraProperties(String extraProperties) {
		this.extraProperties = extraProperties;
	}
	
	/**
	 * Null for an empty product. Otherwise true only when the product's ".subscribed" flag is true
	 * and its status is ACTIVE or TRIALING.
	 */
	public Boolean isSubscriptionActive(String product) {
		if(StringUtils.isEmpty(product)) {
			return null;
		}
		Boolean subscription = isSubscribed(product);
        SubscriptionStatus subscriptionStatus = getSubscriptionStatus(product);
        return (subscription && (subscriptionStatus == SubscriptionStatus.ACTIVE || subscriptionStatus == SubscriptionStatus.TRIALING));
		
	}

	/**
	 * A missing or empty flag gives FALSE; null is returned only for an empty product name.
	 */
	public Boolean isSubscribed(String product) {
		if(StringUtils.isEmpty(product)) {
			return null;
		}
		String property = getProperty(product+STORE_PROP_SUBSCRIPTION_SUFFIX);
		if(StringUtils.isNotEmpty(property)) {
			return Boolean.parseBoolean(property);
		}
		else {
			return Boolean.FALSE;
		}
	}
	
	/**
	 * Reads product + ".status" and converts it with SubscriptionStatus.fromName.
	 */
	public SubscriptionStatus getSubscriptionStatus(String product) {
		if(StringUtils.isEmpty(product)) {
			return null;
		}
		return SubscriptionStatus.fromName(getProperty(product+STORE_PROP_SUBSCRIPTION_STATUS_SUFFIX));
	}
	
	public String getDateFormat() {
		return getProperty("default_date_format", "dd-MMM-yy");
	}
	
	public boolean isEnableFloridaTaxRule() {
		String property = getProperty(STORE_PROP_FLORIDA_TAX_RULE);
		if(StringUtils.isEmpty(property)) {
			return Boolean.FALSE;
		}
		return Boolean.valueOf(property);
	}
	/**
	 * Written through addProperty; Tax.applyFloridaTaxRule reads it back through
	 * isEnableFloridaTaxRule.
	 */
	public void setEnableFloridaTaxRule(boolean flag) {
		addProperty(STORE_PROP_FLORIDA_TAX_RULE, String.valueOf(flag));
	}
	
	/**
	 * Blank or non-integer values fall back to 2, e.g. "3" gives 3 but "three" gives 2.
	 */
	public int getDecimalPlace() {
		String property = getProperty("decimal.place");
		if(StringUtils.isNotBlank(property)) {
			try {
				return Integer.parseInt(property);
			} catch (Exception e) {
			}
		}
		return 2; // Default
	}
	
	/**
	 * Defaults to "Starter Free" when unset or empty.
	 */
	public String getSubscriptionPlan() {
		return getProperty(STORE_PROP_SUBSCRIPTION_PLAN, "Starter Free");
	}
	
	/**
	 * Default is "50". The exact word "Unlimited" is mapped to "0", so callers see 0 for no limit.
	 */
	public String getSubscriptionTicketLimit() {
		String property = getProperty(STORE_PROP_SUBSCRIPTION_TICKET_LIMIT, "50");
		if(property.equals("Unlimited")) {
			return "0";
		}
		return property;
	}
}
