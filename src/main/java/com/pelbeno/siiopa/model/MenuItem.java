/*
 * Models a sellable menu item stored through ORMLite and turns it into ticket lines. Its price
 * comes from a price rule's table when one lists the item, and otherwise from the stored price.
 * The stock unit, the modifier groups and the unit group are looked up on demand through
 * DataProvider or MenuItemDAO and kept in fields. Extra settings live in one JSON string,
 * properties, which getProperty and addProperty read and rewrite and which buildComboProperties
 * uses to store the combo lists. convertToTicketItem ties these together, copying prices, flags,
 * taxes and combo children into a new TicketItem.
 */
package com.pelbeno.siiopa.model;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.model.base.AbstractModel;
import com.pelbeno.siiopa.model.dao.MenuItemDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.service.ServiceUtils;
import com.pelbeno.siiopa.util.ShiftUtil;
import com.pelbeno.siiopa.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MenuItem extends AbstractModel implements Comparable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static String REF = "MenuItem";
	public static String PROP_ID = "id";
	public static String PROP_NAME = "name";
	public static String PROP_TRANSLATED_NAME = "translatedName";
	public static String PROP_DESCRIPTION = "description";
	public static String PROP_BARCODE = "barcode";
	public static String PROP_PRICE = "price";
	public static String PROP_COST = "cost";
	public static String PROP_VISIBLE = "visible";
	public static String PROP_SORT_ORDER = "sortOrder";
	public static String PROP_MENU_GROUP_ID = "menuGroupId";
	public static String PROP_PARENT_MENU_ITEM_ID = "parentMenuItemId";
	public static String PROP_VARIANT = "variant";
	public static String PROP_HAS_VARIANT = "hasVariant";
	public static String PROP_HAS_MODIFIERS = "hasModifiers";
	public static String PROP_COMBO_ITEM = "comboItem";
	public static String PROP_BASE_AND_GROUP_PRICE_FOR_COMBO_ITEM = "baseAndGroupPriceForComboItem";
	public static String PROP_INVENTORY_ITEM = "inventoryItem";
	public static String PROP_SHOULD_PRINT_TO_KITCHEN = "shouldPrintToKitchen";
	public static String PROP_IMAGE_ID = "imageId";
	public static String PROP_TAX_GROUP_ID = "taxGroupId";
	public static String PROP_UNIT_ID = "unitId";
	public static String PROP_PROPERTIES = "properties";

	// constructors
	public MenuItem () {
		initialize();
	}

	public MenuItem (String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}

	/**
	 * Cached hash. Integer.MIN_VALUE means it is not computed yet, and setId resets it.
	 */
	private int hashCode = Integer.MIN_VALUE;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	protected String name;
	@DatabaseField
	protected String translatedName;
	@DatabaseField
	protected String description;
	@DatabaseField
	protected String barcode;
	@DatabaseField
	protected Double price;
	@DatabaseField
	protected Double cost;
	@DatabaseField
	protected Boolean visible;
	@DatabaseField
	protected Integer sortOrder;
	@DatabaseField
	protected String menuGroupId;
	@DatabaseField
	protected String parentMenuItemId;
	@DatabaseField
	protected Boolean variant;
	@DatabaseField
	protected Boolean hasVariant;
	@DatabaseField
	protected Boolean hasModifiers;
	@DatabaseField
	protected Boolean comboItem;
	@DatabaseField
	protected Boolean baseAndGroupPriceForComboItem;
	@DatabaseField
	protected Boolean inventoryItem;
	@DatabaseField
	protected Boolean shouldPrintToKitchen;
	@DatabaseField
	protected String imageId;
	@DatabaseField
	protected String taxGroupId;
	@DatabaseField
	protected String unitId;
	@DatabaseField
	protected String properties;
	@DatabaseField
	protected Boolean pizzaType;
	/**
	 * The related objects below are not database columns. They start out null and are filled
	 * through setters, or on demand for the modifier specs.
	 */
	protected MenuItem parentMenuItem;
	protected List<MenuItem> variants;
	protected List<ComboItem> comboItems;
	protected List<ComboGroup> comboGroups;
	protected List<MenuItemModifierSpec> menuItemModiferSpecs;
	protected List<Discount> discounts;
	protected List<Attribute> attributes;
	protected byte[] imageData;

	public String getId () {
		return id;
	}

	public void setId (String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public String getName () {
		return name;
	}

	public String getDescription () {
		return description;
	}

	public Double getPrice () {
		// A missing price or cost reads as 0.0, so pricing code always gets a number.
		return price == null ? 0.0 : price;
	}

	public Double getCost () {
		return cost == null ? 0.0 : cost;
	}

	public Integer getSortOrder () {
		return sortOrder == null ? 0 : sortOrder;
	}

	public String getMenuGroupId () {
		return menuGroupId;
	}

	public String getParentMenuItemId () {
		return parentMenuItemId;
	}

	public Boolean isVariant () {
		return variant == null ? Boolean.FALSE : variant;
	}

	public void setVariant (Boolean variant) {
		this.variant = variant;
	}

	public Boolean isHasVariant () {
		return hasVariant == null ? Boolean.FALSE : hasVariant;
	}

	public Boolean isHasModifiers () {
		return hasModifiers == null ? Boolean.FALSE : hasModifiers;
	}

	public Boolean isComboItem () {
		return comboItem == null ? Boolean.FALSE : comboItem;
	}

	public Boolean isBaseAndGroupPriceForComboItem () {
		return baseAndGroupPriceForComboItem == null ? Boolean.FALSE : baseAndGroupPriceForComboItem;
	}

	public Boolean isPizzaType () {
		return pizzaType == null ? Boolean.FALSE : pizzaType;
	}

	public Boolean isInventoryItem () {
		return inventoryItem == null ? Boolean.FALSE : inventoryItem;
	}

	public Boolean isShouldPrintToKitchen () {
		// Unlike the other flags, a missing value here means true: the item goes to the kitchen
		// unless set otherwise.
		return shouldPrintToKitchen == null ? Boolean.TRUE : shouldPrintToKitchen;
	}

	public String getImageId () {
		return imageId;
	}

	public void setImageId (String imageId) {
		this.imageId = imageId;
	}

	public MenuItem getParentMenuItem () {
		return parentMenuItem;
	}

	public void setParentMenuItem (MenuItem parentMenuItem) {
		this.parentMenuItem = parentMenuItem;
	}

	public List<MenuItem> getVariants () {
		return variants;
	}

	public void setVariants (List<MenuItem> variants) {
		this.variants = variants;
	}

	public List<ComboItem> getComboItems () {
		return comboItems;
	}

	public void setComboItems (List<ComboItem> comboItems) {
		this.comboItems = comboItems;
	}

	public List<ComboGroup> getComboGroups () {
		return comboGroups;
	}

	public void setComboGroups (List<ComboGroup> comboGroups) {
		this.comboGroups = comboGroups;
	}

	public List<MenuItemModifierSpec> getMenuItemModiferSpecs () {
		return menuItemModiferSpecs;
	}

	public void setMenuItemModiferSpecs (List<MenuItemModifierSpec> menuItemModiferSpecs) {
		this.menuItemModiferSpecs = menuItemModiferSpecs;
	}

	public List<Discount> getDiscounts () {
		return discounts;
	}

	public void setDiscounts (List<Discount> discounts) {
		this.discounts = discounts;
	}

	public List<Attribute> getAttributes () {
		return attributes;
	}

	public byte[] getImageData () {
		return imageData;
	}

	public void setImageData (byte[] imageData) {
		this.imageData = imageData;
	}

	/**
	 * Not stored and not serialized; the stored picture is imageData.
	 */
	private transient ImageIcon image;
	/**
	 * Cache for getUnit; not a database column.
	 */
	private InventoryUnit unit;

	public ImageIcon getImage () {
		return image;
	}

	public void setImage (ImageIcon image) {
		this.image = image;
	}

	/**
	 * The translated name when there is one, else the name.
	 */
	public String getDisplayName () {
		return StringUtils.isNotEmpty(translatedName) ? translatedName : name;
	}

	public boolean hasModifiers () {
		return isHasModifiers();
	}

	/**
	 * True when an enabled modifier group asks for at least one modifier. The groups are loaded
	 * first when they are not held yet.
	 */
	public boolean hasMandatoryModifiers () {
		// Loads only for an item that has an id. The null check that follows covers a load that
		// leaves the list unset, and in that case the answer is false.
		if (menuItemModiferSpecs == null && getId() != null) {
			MenuItemDAO.getInstance().loadMenuModifierSpecs(this);
		}
		if (menuItemModiferSpecs != null) {
			for (MenuItemModifierSpec spec : menuItemModiferSpecs) {
				// Example: an enabled group with minimum 1 makes the answer true; a disabled group
				// with minimum 2, or an enabled one with minimum 0, does not.
				if (spec.isEnable() && spec.getMinQuantity() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reads a key of the properties JSON; null when it is missing or the JSON is malformed.
	 */
	public String getProperty (String key) {
		try {
			if (StringUtils.isNotEmpty(properties)) {
				// The whole string is parsed again on each call; nothing is cached.
				JSONObject json = new JSONObject(properties);
				// An absent key gives null rather than an exception. Any read that throws
				// JSONException is logged and also gives null.
				return json.has(key) ? json.getString(key) : null;
			}
		} catch (JSONException e) {
			PosLog.error(getClass(), e);
		}
		return null;
	}

	public void addProperty (String key, String value) {
		try {
			// An empty properties string starts a new object; other keys are kept and the given
			// key is replaced. If the stored text is malformed, the error is logged and properties
			// stays as it was. With a null value, org.json's put removes the key, so a null combo
			// list clears its property.
			JSONObject json = StringUtils.isEmpty(properties) ? new JSONObject() : new JSONObject(properties);
			json.put(key, value);
			properties = json.toString();
		} catch (JSONException e) {
			PosLog.error(getClass(), e);
		}
	}

	/**
	 * Stores the combo items and groups as JSON in the properties "comboItems" and "comboGroups",
	 * which MenuItemDAO.initializeComboItemsAndGroups reads back. A group keeps only the ids of
	 * its items.
	 */
	public void buildComboProperties () {
		Gson gson = ServiceUtils.getGsonBuilder().create();
		if (comboGroups != null) {
			for (ComboGroup group : comboGroups) {
				// The ids are taken before the items are cleared, so the JSON holds only ids. The
				// groups are changed in place: after the call getItems is null, and a second call
				// skips those groups and keeps the ids from the first.
				if (group.getItems() != null) {
					List<String> ids = new ArrayList<String>();
					for (MenuItem item : group.getItems()) {
						ids.add(item.getId());
					}
					group.setItemsId(ids);
					group.setItems(null);
				}
			}
		}
		// Both keys are rewritten on every call through addProperty, so the other properties stay
		// as they are.
		addProperty("comboItems", comboItems == null ? null : gson.toJson(comboItems));
		addProperty("comboGroups", comboGroups == null ? null : gson.toJson(comboGroups));
	}

	/**
	 * The stock unit, found by unitId when not held yet; null when the item has none.
	 */
	public InventoryUnit getUnit () {
		// A failed or empty lookup leaves the field null, so the next call looks the unit up
		// again.
		if (unit == null && StringUtils.isNotEmpty(unitId)) {
			unit = DataProvider.get().getInventoryUnitById(unitId);
		}
		return unit;
	}

	/**
	 * Base units in one unit of the given code, from the unit group of the item's unit: a dozen
	 * of a piece-counted item gives 12. Gives 1 when the item has no unit or the code is not in
	 * its group.
	 */
	public double getBaseUnitQuantity (String unitCode) {
		InventoryUnit itemUnit = getUnit();
		InventoryUnitGroup group = itemUnit == null ? null : itemUnit.getUnitGroup();
		// The first matching code wins. Example: a group with units "PC" at 1 and "DZ" at 12 gives
		// 12 for "DZ"; "BOX", which is not in the group, gives 1, and null never matches.
		if (group != null && group.getUnits() != null) {
			for (InventoryUnit groupUnit : group.getUnits()) {
				if (groupUnit.getCode() != null && groupUnit.getCode().equals(unitCode)) {
					return groupUnit.getBaseUnitConversionValue();
				}
			}
		}
		return 1;
	}

	/**
	 * The price of this item in the price table of the first price rule that fits the order type
	 * and the price shift (a rule without one of them fits any); the plain price when no rule
	 * lists the item.
	 */
	public Double getPrice (OrderType orderType, PriceShift priceShift) {
		MenuItemDAO dao = MenuItemDAO.getInstance();
		// All price rules are read on every call. The order in which findAll returns them decides
		// which matching rule wins.
		List<PriceRule> rules = dao.findAll(PriceRule.class);
		if (rules != null) {
			try {
				Dao<PriceTableItem, String> itemDao = dao.getDao(PriceTableItem.class);
				for (PriceRule rule : rules) {
					// A rule that does not fit, or has no price table, is skipped and the search
					// goes on.
					if (!rule.isApplicable(orderType, priceShift) || rule.getPriceTableId() == null) {
						continue;
					}
					PriceTableItem tableItem = itemDao.queryBuilder().where().eq(PriceTableItem.PROP_PRICE_TABLE_ID, rule.getPriceTableId())
							.and().eq(PriceTableItem.PROP_MENU_ITEM_ID, getId()).queryForFirst();
					// A rule whose table has no row for this item is passed over, so a later rule
					// can still price it. Example: rule A's table lacks the item and rule B's
					// lists it at 4.5, so the result is 4.5.
					if (tableItem != null) {
						return tableItem.getPrice();
					}
				}
			} catch (SQLException e) {
				// A database error ends the scan; after it is logged, the plain price is used.
				PosLog.error(getClass(), e);
			}
		}
		return getPrice();
	}

	/**
	 * A new ticket line for this item. The unit price is the one for the ticket's order type and
	 * the first current price shift; a variant adds its parent's price, as the menu shows it. A
	 * combo gets its fixed items as children at the prices the combo lists for them.
	 */
	public TicketItem convertToTicketItem (Ticket ticket, double quantity) {
		TicketItem ticketItem = new TicketItem();
		ticketItem.setTicket(ticket);
		ticketItem.setMenuItem(this);
		ticketItem.setName(getDisplayName());
		ticketItem.setQuantity(quantity);

		List<PriceShift> priceShifts = ShiftUtil.getCurrentPricShifts();
		// Only the first current price shift counts. When there is none, null is passed and
		// isApplicable receives that null.
		PriceShift priceShift = priceShifts == null || priceShifts.isEmpty() ? null : priceShifts.get(0);
		// A null ticket passes a null order type.
		double unitPrice = getPrice(ticket == null ? null : ticket.getOrderType(), priceShift);
		if (isVariant() && getParentMenuItem() != null) {
			// The parent adds its plain stored price, not a price-rule price. Example: a variant
			// priced 2.0 by its rule, with its parent stored at 10.0, gets a unit price of 12.0.
			// With no parent object set, the variant's own price stands alone.
			unitPrice += getParentMenuItem().getPrice();
		}
		ticketItem.setUnitPrice(unitPrice);
		ticketItem.setUnitCost(getCost());
		// The unit name is the unit's code, or null when the item has no unit.
		ticketItem.setUnitName(getUnit() == null ? null : getUnit().getCode());
		ticketItem.setInventoryItem(isInventoryItem());
		ticketItem.setShouldPrintToKitchen(isShouldPrintToKitchen());
		ticketItem.setHasModifier(hasModifiers());
		ticketItem.setComboItem(isComboItem());
		ticketItem.setPizzaType(isPizzaType());

		// Each tax of the item's tax group is copied onto the line as its id, name and rate.
		TaxGroup taxGroup = DataProvider.get().getTaxGroupById(taxGroupId);
		if (taxGroup != null && taxGroup.getTaxes() != null) {
			for (Tax tax : taxGroup.getTaxes()) {
				ticketItem.addTotaxes(new TicketItemTax(tax.getId(), tax.getName(), tax.getRate()));
			}
		}

		// Each combo child goes through this same method, so it gets its own flags and taxes and
		// the same quantity as the combo. A combo entry without a menu item is skipped.
		if (isComboItem() && comboItems != null) {
			for (ComboItem comboItem : comboItems) {
				MenuItem menuItem = comboItem.getMenuItem();
				if (menuItem == null) {
					continue;
				}
				TicketItem child = menuItem.convertToTicketItem(ticket, quantity);
				// The child's own computed price is replaced by the price the combo lists for it,
				// with null meaning 0. Its totals are computed before it is attached.
				child.setUnitPrice(comboItem.getPrice() == null ? 0 : comboItem.getPrice());
				child.setComboChild(true);
				child.calculatePrice();
				ticketItem.addTocomboItems(child);
			}
		}
		// Runs last, after the unit price, the taxes and any combo children are set on the line.
		ticketItem.calculatePrice();
		return ticketItem;
	}

	/**
	 * A new item discount taken from the discount, one coupon, for the ticket line.
	 */
	public static TicketItemDiscount convertToTicketItemDiscount (Discount discount, TicketItem ticketItem) {
		TicketItemDiscount ticketItemDiscount = new TicketItemDiscount();
		ticketItemDiscount.setDiscountId(discount.getId());
		ticketItemDiscount.setName(discount.getName());
		ticketItemDiscount.setType(discount.getType());
		ticketItemDiscount.setValue(discount.getValue());
		ticketItemDiscount.setMinimumAmount(discount.getMinimumBuy());
		ticketItemDiscount.setCouponQuantity(1.0);
		ticketItemDiscount.setTicketItem(ticketItem);
		return ticketItemDiscount;
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.MenuItem)) return false;
		else {
			com.pelbeno.siiopa.model.MenuItem menuItem = (com.pelbeno.siiopa.model.MenuItem) obj;
			// An item without an id equals only itself; two objects with the same id are equal.
			if (null == this.getId() || null == menuItem.getId()) return (this == obj);
			else return (this.getId().equals(menuItem.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			// Without an id the identity hash is returned and nothing is cached, so the value
			// changes once an id is set.
			if (null == this.getId()) return super.hashCode();
			else {
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	public int compareTo (Object obj) {
		// Orders by hash code: the result is 1 when the argument's hash is larger, and 0 for equal
		// hashes.
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
