package com.pelbeno.siiopa.model;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.base.AbstractModel;
import com.pelbeno.siiopa.model.dao.ShopTableStatusDAO;

/**
 * A table (or, with stateTableType 10, a chair) on a floor plan. Its id is the table number that
 * tickets and table statuses use.
 */
public class ShopTable extends AbstractModel implements Comparable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static String REF = "ShopTable";
	public static String PROP_ID = "id";
	public static String PROP_NAME = "name";
	public static String PROP_DESCRIPTION = "description";
	public static String PROP_FLOOR_ID = "floorId";
	public static String PROP_GLOBAL_ID = "globalId";
	public static String PROP_STATE_TABLE_TYPE = "stateTableType";
	public static String PROP_CAPACITY = "capacity";
	public static String PROP_MIN_CAPACITY = "minCapacity";
	public static String PROP_X = "x";
	public static String PROP_Y = "y";
	public static String PROP_WIDTH = "width";
	public static String PROP_HEIGHT = "height";
	public static String PROP_ROTATE_VALUE = "rotateValue";


	// constructors
	public ShopTable () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public ShopTable (java.lang.Integer id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}


	private int hashCode = java.lang.Integer.MIN_VALUE;

	// primary key
	@DatabaseField(id = true)
	private java.lang.Integer id;

	// fields
	@DatabaseField
	private java.lang.String name;
	@DatabaseField
	private java.lang.String description;
	@DatabaseField
	private java.lang.String floorId;
	@DatabaseField
	private java.lang.String globalId;
	/**
	 * 0 (a plain table) unless set: stored as NULL the row would drop out of the floor's "not a chair"
	 * query (stateTableType <> 10).
	 */
	@DatabaseField
	private java.lang.Integer stateTableType = 0;
	@DatabaseField
	private java.lang.Integer capacity;
	@DatabaseField
	private java.lang.Integer minCapacity;
	@DatabaseField
	private java.lang.Integer x;
	@DatabaseField
	private java.lang.Integer y;
	@DatabaseField
	private java.lang.Integer width;
	@DatabaseField
	private java.lang.Integer height;
	@DatabaseField
	private java.lang.Integer rotateValue;
	// not stored in this table
	private ShopTableStatus shopTableStatus;


	/**
	 * Return the unique identifier of this class
	 */
	public java.lang.Integer getId () {
		return id;
	}

	/**
	 * Set the unique identifier of this class
	 * @param id the new ID
	 */
	public void setId (java.lang.Integer id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public java.lang.String getName () {
		return name;
	}

	public void setName (java.lang.String name) {
		this.name = name;
	}

	public java.lang.String getDescription () {
		return description;
	}

	public void setDescription (java.lang.String description) {
		this.description = description;
	}

	public java.lang.String getFloorId () {
		return floorId;
	}

	public void setFloorId (java.lang.String floorId) {
		this.floorId = floorId;
	}

	public java.lang.String getGlobalId () {
		return globalId;
	}

	public void setGlobalId (java.lang.String globalId) {
		this.globalId = globalId;
	}

	public java.lang.Integer getStateTableType () {
		return stateTableType == null ? Integer.valueOf(0) : stateTableType;
	}

	public void setStateTableType (java.lang.Integer stateTableType) {
		this.stateTableType = stateTableType;
	}

	public java.lang.Integer getCapacity () {
		return capacity == null ? Integer.valueOf(0) : capacity;
	}

	public void setCapacity (java.lang.Integer capacity) {
		this.capacity = capacity;
	}

	public java.lang.Integer getMinCapacity () {
		return minCapacity == null ? Integer.valueOf(0) : minCapacity;
	}

	public void setMinCapacity (java.lang.Integer minCapacity) {
		this.minCapacity = minCapacity;
	}

	public java.lang.Integer getX () {
		return x == null ? Integer.valueOf(0) : x;
	}

	public void setX (java.lang.Integer x) {
		this.x = x;
	}

	public java.lang.Integer getY () {
		return y == null ? Integer.valueOf(0) : y;
	}

	public void setY (java.lang.Integer y) {
		this.y = y;
	}

	public java.lang.Integer getWidth () {
		return width == null ? Integer.valueOf(0) : width;
	}

	public void setWidth (java.lang.Integer width) {
		this.width = width;
	}

	public java.lang.Integer getHeight () {
		return height == null ? Integer.valueOf(0) : height;
	}

	public void setHeight (java.lang.Integer height) {
		this.height = height;
	}

	public java.lang.Integer getRotateValue () {
		return rotateValue == null ? Integer.valueOf(0) : rotateValue;
	}

	public void setRotateValue (java.lang.Integer rotateValue) {
		this.rotateValue = rotateValue;
	}

	public void setShopTableStatus (ShopTableStatus shopTableStatus) {
		this.shopTableStatus = shopTableStatus;
	}

	/**
	 * A table placed at (x, y) on the floor. The table number is the id.
	 */
	public ShopTable (ShopFloor floor, java.lang.Integer x, java.lang.Integer y, java.lang.Integer tableNumber) {
		this(tableNumber);
		setFloor(floor);
		setX(x);
		setY(y);
	}

	/**
	 * Tickets and table statuses refer to a table by this number, which is its id.
	 */
	public java.lang.Integer getTableNumber () {
		return getId();
	}

	public void setFloor (ShopFloor floor) {
		setFloorId(floor == null ? null : floor.getId());
	}

	/**
	 * The status set on this table (or downloaded with it); otherwise the stored status row with
	 * the table's number, read again on every call so the floor plan shows the current state.
	 */
	public ShopTableStatus getShopTableStatus () {
		if (shopTableStatus != null || getId() == null) return shopTableStatus;
		return ShopTableStatusDAO.getInstance().getShopTableStatus(getId());
	}

	/**
	 * The server of the latest ticket seated at the table, or null when none is.
	 */
	public java.lang.String getUserName () {
		ShopTableStatus status = getShopTableStatus();
		return status == null ? null : status.getUserName();
	}



	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.ShopTable)) return false;
		else {
			com.pelbeno.siiopa.model.ShopTable shopTable = (com.pelbeno.siiopa.model.ShopTable) obj;
			if (null == this.getId() || null == shopTable.getId()) return (this == obj);
			else return (this.getId().equals(shopTable.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			if (null == this.getId()) return super.hashCode();
			else {
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	public int compareTo (Object obj) {
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
