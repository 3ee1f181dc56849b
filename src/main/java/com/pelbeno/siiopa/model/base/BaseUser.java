/*
 * Maps a POS user through ORMLite. The columns are a caller-supplied string id, names, password,
 * email, role flags, clock-in state and times, a user type id and a current shift id; the current
 * cash drawer and the linked-users list live only in memory. Permission checks are left to the
 * abstract hasPermission, which each concrete subclass must supply. The nested BaseTerminalType is
 * a separate, unmapped bean holding an id, a name, and category and order-type lists. Equality,
 * hashing and ordering of users all rest on getId, with a cached hash that setId resets.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;

/**
 * A user of the POS. The password column holds the user's secret key, matched at login; the user
 * type gives the permissions.
 */
public abstract class BaseUser extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "User";
	public static String PROP_ID = "id";
	public static String PROP_FIRST_NAME = "firstName";
	public static String PROP_LAST_NAME = "lastName";
	public static String PROP_PASSWORD = "password";
	public static String PROP_EMAIL = "email";
	public static String PROP_ROOT = "root";
	public static String PROP_ACTIVE = "active";
	public static String PROP_USER_TYPE_ID = "userTypeId";
	public static String PROP_CLOCKED_IN = "clockedIn";
	public static String PROP_LAST_CLOCK_IN_TIME = "lastClockInTime";
	public static String PROP_LAST_CLOCK_OUT_TIME = "lastClockOutTime";
	public static String PROP_DRIVER = "driver";
	public static String PROP_STAFF_BANK = "staffBank";
	public static String PROP_AVAILABLE_FOR_DELIVERY = "availableForDelivery";
	public static String PROP_CURRENT_SHIFT_ID = "currentShiftId";


	// constructors
	public BaseUser () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseUser (java.lang.String id) {
		this.setId(id);
		initialize();
	}

	/**
	 * Called as the last step of both constructors, so an override sees any id the constructor was
	 * given. It runs before subclass field initializers, so those fields are not yet set.
	 */
	protected void initialize () {}


	private int hashCode = java.lang.Integer.MIN_VALUE;

	// primary key
	@DatabaseField(id = true)
	private java.lang.String id;

	// fields
	@DatabaseField
	private java.lang.String firstName;
	@DatabaseField
	private java.lang.String lastName;
	@DatabaseField
	private java.lang.String password;
	@DatabaseField
	private java.lang.String email;
	@DatabaseField
	private java.lang.Boolean root;
	/**
	 * Protected, like userTypeId, so subclasses can read it directly and bypass the null default
	 * in isActive.
	 */
	@DatabaseField
	protected java.lang.Boolean active;
	@DatabaseField
	protected java.lang.String userTypeId;
	@DatabaseField
	private java.lang.Boolean clockedIn;
	@DatabaseField
	private java.util.Date lastClockInTime;
	@DatabaseField
	private java.util.Date lastClockOutTime;
	@DatabaseField
	private java.lang.Boolean driver;
	@DatabaseField
	private java.lang.Boolean staffBank;
	@DatabaseField
	private java.lang.Boolean availableForDelivery;
	@DatabaseField
	private java.lang.String currentShiftId;
	// not stored in this table
	private com.pelbeno.siiopa.model.CashDrawer currentCashDrawer;
	private java.util.List<com.pelbeno.siiopa.model.User> linkedUser;


	/**
	 * Return the unique identifier of this class
	 */
	public java.lang.String getId () {
		return id;
	}

	/**
	 * Set the unique identifier of this class
	 * @param id the new ID
	 */
	public void setId (java.lang.String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public java.lang.String getFirstName () {
		return firstName;
	}

	public void setFirstName (java.lang.String firstName) {
		this.firstName = firstName;
	}

	public java.lang.String getLastName () {
		return lastName;
	}

	public void setLastName (java.lang.String lastName) {
		this.lastName = lastName;
	}

	public java.lang.String getPassword () {
		return password;
	}

	public void setPassword (java.lang.String password) {
		this.password = password;
	}

	public java.lang.String getEmail () {
		return email;
	}

	public void setEmail (java.lang.String email) {
		this.email = email;
	}

	public java.lang.Boolean isRoot () {
		return root == null ? Boolean.FALSE : root;
	}

	public void setRoot (java.lang.Boolean root) {
		this.root = root;
	}

	public java.lang.Boolean isActive () {
		// A user with no stored active value counts as inactive, the opposite default to
		// BaseTerminal.isActive.
		return active == null ? Boolean.FALSE : active;
	}

	public void setActive (java.lang.Boolean active) {
		this.active = active;
	}

	public java.lang.String getUserTypeId () {
		return userTypeId;
	}

	public void setUserTypeId (java.lang.String userTypeId) {
		this.userTypeId = userTypeId;
	}

	public java.lang.Boolean isClockedIn () {
		// Null reads as not clocked in. lastClockInTime and lastClockOutTime have no such default
		// and may be null.
		return clockedIn == null ? Boolean.FALSE : clockedIn;
	}

	public void setClockedIn (java.lang.Boolean clockedIn) {
		this.clockedIn = clockedIn;
	}

	public java.util.Date getLastClockInTime () {
		return lastClockInTime;
	}

	public void setLastClockInTime (java.util.Date lastClockInTime) {
		this.lastClockInTime = lastClockInTime;
	}

	public java.util.Date getLastClockOutTime () {
		return lastClockOutTime;
	}

	public void setLastClockOutTime (java.util.Date lastClockOutTime) {
		this.lastClockOutTime = lastClockOutTime;
	}

	public java.lang.Boolean isDriver () {
		return driver == null ? Boolean.FALSE : driver;
	}

	public void setDriver (java.lang.Boolean driver) {
		this.driver = driver;
	}

	public java.lang.Boolean isStaffBank () {
		return staffBank == null ? Boolean.FALSE : staffBank;
	}

	public void setStaffBank (java.lang.Boolean staffBank) {
		this.staffBank = staffBank;
	}

	public java.lang.Boolean isAvailableForDelivery () {
		return availableForDelivery == null ? Boolean.FALSE : availableForDelivery;
	}

	public void setAvailableForDelivery (java.lang.Boolean availableForDelivery) {
		this.availableForDelivery = availableForDelivery;
	}

	public java.lang.String getCurrentShiftId () {
		return currentShiftId;
	}

	public void setCurrentShiftId (java.lang.String currentShiftId) {
		this.currentShiftId = currentShiftId;
	}

	public com.pelbeno.siiopa.model.CashDrawer getCurrentCashDrawer () {
		// Not a column, so a user loaded from the database has null here until a caller sets it.
		return currentCashDrawer;
	}

	public void setCurrentCashDrawer (com.pelbeno.siiopa.model.CashDrawer currentCashDrawer) {
		this.currentCashDrawer = currentCashDrawer;
	}

	public java.util.List<com.pelbeno.siiopa.model.User> getLinkedUser () {
		// Not a column either. It returns null until setLinkedUser is called, and the given list
		// is kept by reference.
		return linkedUser;
	}

	public void setLinkedUser (java.util.List<com.pelbeno.siiopa.model.User> linkedUser) {
		this.linkedUser = linkedUser;
	}

	/**
	 * Whether the user may do what the permission names. User answers from its user type.
	 */
	public abstract boolean hasPermission (com.pelbeno.siiopa.model.UserPermission userPermission);

	/**
	 * Kind of terminal (counter, kitchen, ...) with the menu categories and order types it offers.
	 * Only TerminalType extends it.
	 */
	public static abstract class BaseTerminalType implements java.io.Serializable {

		public static String REF = "TerminalType";
		public static String PROP_ID = "id";
		public static String PROP_NAME = "name";

		/**
		 * Plain fields with no ORMLite annotations and no cached hash. The constructors assign
		 * them directly and call no initialize hook.
		 */
		private java.lang.String id;
		private java.lang.String name;
		private java.util.List<com.pelbeno.siiopa.model.MenuCategory> categories;
		private java.util.List<com.pelbeno.siiopa.model.OrderType> orderTypes;

		public BaseTerminalType () {
		}

		public BaseTerminalType (java.lang.String id) {
			this.id = id;
		}

		public BaseTerminalType (java.lang.String id, java.lang.String name) {
			this.id = id;
			this.name = name;
		}

		public java.lang.String getId () {
			return id;
		}

		public void setId (java.lang.String id) {
			this.id = id;
		}

		public java.lang.String getName () {
			return name;
		}

		public void setName (java.lang.String name) {
			this.name = name;
		}

		public java.util.List<com.pelbeno.siiopa.model.MenuCategory> getCategories () {
			return categories;
		}

		public void setCategories (java.util.List<com.pelbeno.siiopa.model.MenuCategory> categories) {
			this.categories = categories;
		}

		/**
		 * Creates an empty ArrayList on first use, so callers never handle a null list here.
		 * Duplicates are kept, since it is a list.
		 */
		public void addTocategories (com.pelbeno.siiopa.model.MenuCategory category) {
			if (null == getCategories()) setCategories(new java.util.ArrayList<com.pelbeno.siiopa.model.MenuCategory>());
			getCategories().add(category);
		}

		public java.util.List<com.pelbeno.siiopa.model.OrderType> getOrderTypes () {
			return orderTypes;
		}

		public void setOrderTypes (java.util.List<com.pelbeno.siiopa.model.OrderType> orderTypes) {
			this.orderTypes = orderTypes;
		}

		/**
		 * Same lazy creation as addTocategories, for order types.
		 */
		public void addToorderTypes (com.pelbeno.siiopa.model.OrderType orderType) {
			if (null == getOrderTypes()) setOrderTypes(new java.util.ArrayList<com.pelbeno.siiopa.model.OrderType>());
			getOrderTypes().add(orderType);
		}

		public boolean equals (Object obj) {
			// instanceof also returns false for null, so no separate null check is needed, and any
			// subclass of BaseTerminalType can match.
			if (!(obj instanceof BaseTerminalType)) return false;
			BaseTerminalType type = (BaseTerminalType) obj;
			if (null == getId() || null == type.getId()) return this == obj;
			return getId().equals(type.getId());
		}

		public int hashCode () {
			// Recomputed on every call rather than cached. Example: id "k" has String hash 107, so
			// the result is the hash of the class name followed by ":107".
			return null == getId() ? super.hashCode() : (getClass().getName() + ":" + getId().hashCode()).hashCode();
		}
	}



	public boolean equals (Object obj) {
		if (null == obj) return false;
		// Only User instances compare equal; with a null id on either side the check falls back to
		// identity.
		if (!(obj instanceof com.pelbeno.siiopa.model.User)) return false;
		else {
			com.pelbeno.siiopa.model.User user = (com.pelbeno.siiopa.model.User) obj;
			if (null == this.getId() || null == user.getId()) return (this == obj);
			else return (this.getId().equals(user.getId()));
		}
	}

	/**
	 * The cached value is kept until setId resets it. A null id yields the identity hash without
	 * storing it, so a user gets a new hash once its id is set and should not sit in a hash set or
	 * map across that change.
	 */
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

	/**
	 * Sorts by hash code, higher first: this hash 4 and obj hash 1 gives -1, so this comes first.
	 * A null obj throws NullPointerException from obj.hashCode().
	 */
	public int compareTo (Object obj) {
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
