package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.MenuModifier;
import com.pelbeno.siiopa.model.ModifierMultiplierPrice;
import com.pelbeno.siiopa.model.PizzaModifierPrice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseMenuModifier  extends AbstractModel implements Comparable, Serializable {

	/**
	 * These property-name constants must match the field names below.
	 */
	public static String REF = "MenuModifier";
	public static String PROP_BUTTON_COLOR = "buttonColor";
	public static String PROP_NAME = "name";
	public static String PROP_ENABLE = "enable";
	public static String PROP_ID = "id";
	public static String PROP_EXTRA_PRICE = "extraPrice";
	public static String PROP_TEXT_COLOR = "textColor";
	public static String PROP_PRICE = "price";
	public static String PROP_SORT_ORDER = "sortOrder";
	public static String PROP_SHOULD_PRINT_TO_KITCHEN = "shouldPrintToKitchen";
	public static String PROP_IMAGE_ID = "imageId";
	public static String PROP_SHOW_IMAGE_ONLY = "showImageOnly";
	public static String PROP_FIXED_PRICE = "fixedPrice";
	public static String PROP_COMBO_MODIFIER = "comboModifier";
	public static String PROP_PIZZA_MODIFIER = "pizzaModifier";
	public static String PROP_TAG = "tag";
	public static String PROP_TAX_GROUP_ID = "taxGroupId";
	public static String PROP_TRANSLATED_NAME = "translatedName";
	public static String PROP_SHOULD_SECTION_WISE_PRICE = "shouldSectionWisePrice";


	// constructors
	public BaseMenuModifier () {
		initialize();
	}

	/**
	 * The id is set before initialize() so that any subclass setup already sees it.
	 */
	public BaseMenuModifier (String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}



	// primary key
	@DatabaseField(id = true)
	private String id;


	// fields
	@DatabaseField
	protected String name;

	@DatabaseField
	protected Double price;

	@DatabaseField
	private Double cost;

	@DatabaseField
	protected Double extraPrice;

	@DatabaseField
	protected Integer sortOrder;

	@DatabaseField
	protected Integer buttonColor;

	@DatabaseField
	protected Integer textColor;

	@DatabaseField
	protected Boolean enable;

	@DatabaseField
	private Boolean taxable;

	@DatabaseField
	protected Boolean shouldPrintToKitchen;

	@DatabaseField
	protected String imageId;

	@DatabaseField
	protected Boolean showImageOnly;

	@DatabaseField
	protected Boolean fixedPrice;

	@DatabaseField
	protected Boolean comboModifier;

	@DatabaseField
	protected Boolean pizzaModifier;

	@DatabaseField
	protected Boolean shouldSectionWisePrice;

	@DatabaseField
	protected String tag;

	@DatabaseField
	protected String taxGroupId;

	@DatabaseField
	protected String translatedName;


	@DatabaseField
	private String properties;
	
	private List<PizzaModifierPrice> pizzaModifierPriceList;
	private List<ModifierMultiplierPrice> multiplierPriceList;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
		// Integer.MIN_VALUE marks the cached hash as "not computed", so a new id gets a new hash
		// on the next call.
		this.hashCode = Integer.MIN_VALUE;
	}


	/**
	 * Return the value associated with the column: NAME
	 */
	public String getName () {
		return name;
	}

	/**
	 * Set the value related to the column: NAME
	 * @param name the NAME value
	 */
	public void setName (String name) {
		this.name = name;
	}

	/**
	 * Return the value associated with the column: TRANSLATED_NAME
	 */
	public String getTranslatedName () {
		return translatedName;
	}

	/**
	 * Set the value related to the column: TRANSLATED_NAME
	 * @param translatedName the TRANSLATED_NAME value
	 */
	public void setTranslatedName (String translatedName) {
		this.translatedName = translatedName;
	}

	/**
	 * Return the value associated with the column: PRICE
	 */
	public Double getPrice () {
		// A null price reads as 0.0, but the setter still stores null, so the column can stay
		// empty.
		return price==null?0.0:price;
	}

	/**
	 * Set the value related to the column: PRICE
	 * @param price the PRICE value
	 */
	public void setPrice (Double price) {
		this.price = price;
	}


	/**
	 * Return the value associated with the column: EXTRA_PRICE
	 */
	public Double getExtraPrice () {
		return extraPrice==null?0.0:extraPrice;
	}

	/**
	 * Set the value related to the column: EXTRA_PRICE
	 * @param extraPrice the EXTRA_PRICE value
	 */
	public void setExtraPrice (Double extraPrice) {
		this.extraPrice = extraPrice;
	}


	/**
	 * Return the value associated with the column: SORT_ORDER
	 */
	public Integer getSortOrder () {
		// A missing sort order reads as 0, so unset rows sort together with rows explicitly set to
		// 0.
		return sortOrder==null?0:sortOrder;
	}
	
	public Double getCost() {
		return cost==null?0.0:cost;
	}

	public void setCost(Double cost) {
		this.cost = cost;
	}
	
	/**
	 * Set the value related to the column: SORT_ORDER
	 * @param sortOrder the SORT_ORDER value
	 */
	public void setSortOrder (Integer sortOrder) {
		this.sortOrder = sortOrder;
	}


	/**
	 * Return the value associated with the column: BUTTON_COLOR
	 */
	public Integer getButtonColor () {
		return buttonColor==null?0:buttonColor;
	}

	/**
	 * Set the value related to the column: BUTTON_COLOR
	 * @param buttonColor the BUTTON_COLOR value
	 */
	public void setButtonColor (Integer buttonColor) {
		this.buttonColor = buttonColor;
	}


	/**
	 * Return the value associated with the column: TEXT_COLOR
	 */
	public Integer getTextColor () {
		return textColor==null?0:textColor;
	}

	/**
	 * Set the value related to the column: TEXT_COLOR
	 * @param textColor the TEXT_COLOR value
	 */
	public void setTextColor (Integer textColor) {
		this.textColor = textColor;
	}


	/**
	 * Return the value associated with the column: ENABLE
	 */
	public Boolean isEnable () {
		return enable==null?false:enable;
	}

	/**
	 * Return the value associated with the column: ENABLE
	 */
	public Boolean getEnable () {
		return enable==null?false:enable;
	}

	/**
	 * Set the value related to the column: ENABLE
	 * @param enable the ENABLE value
	 */
	public void setEnable (Boolean enable) {
		this.enable = enable;
	}
	
	public Boolean isTaxable () {
		return taxable==null?false:taxable;
	}
		
	public Boolean getTaxable () {
		return taxable==null?false:taxable;
	}

	
	public void setTaxable (Boolean taxable) {
		this.taxable = taxable;
	}


	/**
	 * Return the value associated with the column: SHOULD_PRINT_TO_KITCHEN
	 */
	public Boolean isShouldPrintToKitchen () {

		// Unlike the other flags, a null value here means true: modifiers print to the kitchen
		// unless turned off.
		return shouldPrintToKitchen==null?true:shouldPrintToKitchen;
	}

	/**
	 * Return the value associated with the column: SHOULD_PRINT_TO_KITCHEN
	 */
	public Boolean getShouldPrintToKitchen () {

		return shouldPrintToKitchen==null?true:shouldPrintToKitchen;
	}

	/**
	 * This string must stay in step with the true default used by the two getters above.
	 */
	public static String getShouldPrintToKitchenDefaultValue () {
		return "true";
	}

	/**
	 * Set the value related to the column: SHOULD_PRINT_TO_KITCHEN
	 * @param shouldPrintToKitchen the SHOULD_PRINT_TO_KITCHEN value
	 */
	public void setShouldPrintToKitchen (Boolean shouldPrintToKitchen) {
		this.shouldPrintToKitchen = shouldPrintToKitchen;
	}


	/**
	 * Return the value associated with the column: IMAGE_ID
	 */
	public String getImageId () {
		return imageId;
	}

	/**
	 * Set the value related to the column: IMAGE_ID
	 * @param imageId the IMAGE_ID value
	 */
	public void setImageId (String imageId) {
		this.imageId = imageId;
	}


	/**
	 * Return the value associated with the column: SHOW_IMAGE_ONLY
	 */
	public Boolean isShowImageOnly () {
		return showImageOnly==null?false:showImageOnly;
	}

	/**
	 * Return the value associated with the column: SHOW_IMAGE_ONLY
	 */
	public Boolean getShowImageOnly () {
		return showImageOnly==null?false:showImageOnly;
	}

	/**
	 * Set the value related to the column: SHOW_IMAGE_ONLY
	 * @param showImageOnly the SHOW_IMAGE_ONLY value
	 */
	public void setShowImageOnly (Boolean showImageOnly) {
		this.showImageOnly = showImageOnly;
	}


	/**
	 * Return the value associated with the column: FIXED_PRICE
	 */
	public Boolean isFixedPrice () {
		return fixedPrice==null?false:fixedPrice;
	}

	/**
	 * Return the value associated with the column: FIXED_PRICE
	 */
	public Boolean getFixedPrice () {
		return fixedPrice==null?false:fixedPrice;
	}

	/**
	 * Set the value related to the column: FIXED_PRICE
	 * @param fixedPrice the FIXED_PRICE value
	 */
	public void setFixedPrice (Boolean fixedPrice) {
		this.fixedPrice = fixedPrice;
	}
	
	/**
	 * Return the value associated with the column: SHOULD_SECTION_WISE_PRICE
	 */
	public Boolean isShouldSectionWisePrice () {
		return shouldSectionWisePrice==null?false:shouldSectionWisePrice;
	}

	/**
	 * Return the value associated with the column: SHOULD_SECTION_WISE_PRICE
	 */
	public Boolean getShouldSectionWisePrice () {
		return shouldSectionWisePrice==null?false:shouldSectionWisePrice;
	}

	/**
	 * Set the value related to the column: SHOULD_SECTION_WISE_PRICE
	 * @param shouldSectionWisePrice the SHOULD_SECTION_WISE_PRICE value
	 */
	public void setShouldSectionWisePrice (Boolean shouldSectionWisePrice) {
		this.shouldSectionWisePrice = shouldSectionWisePrice;
	}
	
	
	/**
	 * Return the value associated with the column: PIZZA_MODIFIER
	 */
	public Boolean isPizzaModifier () {
		return pizzaModifier==null?false:pizzaModifier;
	}

	/**
	 * Return the value associated with the column: PIZZA_MODIFIER
	 */
	public Boolean getPizzaModifier () {
		return pizzaModifier==null?false:pizzaModifier;
	}

	/**
	 * Set the value related to the column: PIZZA_MODIFIER
	 * @param pizzaModifier the PIZZA_MODIFIER value
	 */
	public void setPizzaModifier (Boolean pizzaModifier) {
		this.pizzaModifier = pizzaModifier;
	}
	
	/**
	 * Return the value associated with the column: COMBO_MODIFIER
	 */
	public Boolean isComboModifier () {
		return comboModifier==null?false:comboModifier;
	}

	/**
	 * Return the value associated with the column: COMBO_MODIFIER
	 */
	public Boolean getComboModifier () {
		return comboModifier==null?false:comboModifier;
	}

	/**
	 * Set the value related to the column: COMBO_MODIFIER
	 * @param comboModifier the COMBO_MODIFIER value
	 */
	public void setComboModifier (Boolean comboModifier) {
		this.comboModifier = comboModifier;
	}
	
	/**
	 * Return the value associated with the column: TAG
	 */
	public String getTag () {
		return tag;
	}

	/**
	 * Set the value related to the column: TAG
	 * @param tag the tag value
	 */
	public void setTag (String tag) {
		this.tag = tag;
	}

	/**
	 * Return the value associated with the column: TAX_GROUP_ID
	 */
	public String getTaxGroupId () {
		return taxGroupId;
	}

	/**
	 * Set the value related to the column: TAX_GROUP_ID
	 * @param taxGroupId the TAX_GROUP_ID value
	 */
	public void setTaxGroupId (String taxGroupId) {
		this.taxGroupId = taxGroupId;
	}


	
	public String getProperties () {
		return properties;
	}

	/**
	 * Set the value related to the column: PROPERTIES
	 * @param properties the PROPERTIES value
	 */
	public void setProperties (String properties) {
		this.properties = properties;
	}
	
	public List<PizzaModifierPrice> getPizzaModifierPriceList() {
		return pizzaModifierPriceList;
	}

	public void setPizzaModifierPriceList(List<PizzaModifierPrice> pizzaModifierPriceList) {
		this.pizzaModifierPriceList = pizzaModifierPriceList;
	}

	public void addTopizzaModifierPriceList(PizzaModifierPrice pizzaModifierPrice){
		// The list is created on the first add, so the getter can still return null before any
		// add.
		if(null == this.getPizzaModifierPriceList()) setPizzaModifierPriceList(new ArrayList<PizzaModifierPrice>());
		this.getPizzaModifierPriceList().add(pizzaModifierPrice);
	}

	public List<ModifierMultiplierPrice> getMultiplierPriceList() {
		return multiplierPriceList;
	}

	public void setMultiplierPriceList(List<ModifierMultiplierPrice> multiplierPriceList) {
		this.multiplierPriceList = multiplierPriceList;
	}

	public void addTomultiplierPriceList(ModifierMultiplierPrice mmp){
		if(null == this.getMultiplierPriceList()) setMultiplierPriceList(new ArrayList<ModifierMultiplierPrice>());
		this.getMultiplierPriceList().add(mmp);
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj) return false;
		// Only MenuModifier instances can be equal. Two objects without an id are equal only if
		// they are the same instance.
		if (!(obj instanceof MenuModifier)) return false;
		else {
			MenuModifier menuModifier = (MenuModifier) obj;
			if (null == this.getId() || null == menuModifier.getId()) return (this == obj);
			else return (this.getId().equals(menuModifier.getId()));
		}
	}


	/**
	 * Integer.MIN_VALUE means "not cached". A computed hash that happens to equal it is simply
	 * recomputed on each call.
	 */
	private int hashCode = Integer.MIN_VALUE;

	@Override
	public int hashCode() {
		if (Integer.MIN_VALUE == this.hashCode) {
			// Without an id the identity hash is returned and not cached. The hash therefore
			// changes once an id is set, so add objects to hashed collections only after that.
			if (null == this.getId()) return super.hashCode();
			else {
				// The runtime class name is hashed together with the id's hash. For id "5",
				// "5".hashCode() is 53, so the hashed string is "<class name>:53".
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}


	@Override
	public int compareTo(Object obj) {
		// Ordering follows hash values, larger hashes first, not sortOrder or name. Any two
		// objects with equal hashes compare as 0.
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	@Override
	public String toString() {
		return super.toString();
	}


}
