/*
 * Customer entity that builds a display name from first and last names and strips formatting from
 * phone numbers before storing them. It keeps a selection flag of its own and looks up its
 * customer group by id through DataProvider. It also defines key-name constants for preferences
 * and other customer data, and a MemberType enum that maps integer codes to member kinds.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseCustomer;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.util.StringUtils;

public class Customer extends BaseCustomer {
	private static final long serialVersionUID = 1L;

	public static final String APPETIZER_PREF = "appetizerPref";
	public static final String COCKTAIL_PREF = "cocktailPref";
	public static final String ENTREE_PREF = "entreePref";
	public static final String WINE_PREF = "winePref";
	public static final String DESSERT_PREF = "dessertPref";

	public static final String SEATING_PREF = "seatingPref";
	public static final String SMOKING_PREF = "smokingPref";

	public static final String REMAINING_CURRENT_QUARTER = "club62__Remaining_Current_Quarter_F_B_Spends__c";

	public static final String MEAL_PREF = "mealPref";
	public static final String ROOM_ACCESS_PREF = "roomAccessPref";
	public static final String ROLLAWAYCRIB_PREF = "rollawayCribPref";
	public static final String ROOM_NUMBER_PREF = "roomNumberPref";
	public static final String ROOM_LOC_PREF = "roomLocPref";
	public static final String PILLOW_PREF = "pillowPref";

	public static final String GOLFBALL_PREF = "golfBallPref";

	public static final String BILLINGSTATEMENT_PREF = "billingStatementPref";
	public static final String PAYMENT_PREF = "paymentPref";

	public static final String STATUS = "club62__Status__c";

	public static final String STREET_1 = "street_1";
	public static final String STREET_2 = "street_2";
	public static final String STREET_3 = "street_3";

	/**
	 * Kept only in this class rather than in the base class, and it reads as false while unset.
	 */
	private Boolean selected;

	public Customer() {
		super();
	}

	/**
	 * The arguments are not stored, so the new customer starts as if made with the no-argument
	 * constructor.
	 */
	public Customer(String firstName, String lastName, String phone, String email) {
	}

	public Customer(String id) {
		super(id);
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public String getName() {
		// "Ann" with last name "Lee" gives "Ann Lee", while an empty last name leaves just the
		// first name.
		String name = super.getFirstName();
		if (StringUtils.isNotEmpty(super.getLastName())) {
			name += " " + super.getLastName();
		}

		return name;
	}

	@Override
	public void setMobileNo(String mobileNo) {
		if (StringUtils.isNotEmpty(mobileNo)) {
			// Each non-digit is matched and replaced by the captured plus sign, if any, so digits
			// always survive. The result is kept only if it does not contain "null"; otherwise the
			// raw input is stored.
			String digits = mobileNo.replaceAll("(\\+)?\\D", "$1");
			if (!digits.contains("null"))
				mobileNo = digits;
		}
		super.setMobileNo(mobileNo);
	}

	@Override
	public void setWorkPhoneNo(String workPhoneNo) {
		if (StringUtils.isNotEmpty(workPhoneNo)) {
			// Same stripping as the mobile number, but the result is stored without the "null"
			// check. Empty or null input is stored as given.
			workPhoneNo = workPhoneNo.replaceAll("(\\+)?\\D", "$1");
		}
		super.setWorkPhoneNo(workPhoneNo);
	}

	@Override
	public void setHomePhoneNo(String homePhoneNo) {
		if (StringUtils.isNotEmpty(homePhoneNo)) {
			homePhoneNo = homePhoneNo.replaceAll("(\\+)?\\D", "$1");
		}
		super.setHomePhoneNo(homePhoneNo);
	}

	/**
	 * An unset flag reads as false.
	 */
	public Boolean isSelected() {
		if (selected == null) {
			return Boolean.FALSE;
		}
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	/**
	 * Member kinds, each with an integer code and a display name.
	 */
	public static enum MemberType {
		MEMBER(0, "Member"),
		GUEST(1, "Guest"),
		EMPLOYEE(2, "Employee");

		private int typeInt;
		private String name;

		private MemberType(int typeInt, String name) {
			this.typeInt = typeInt;
			this.name = name;
		}

		public int getTypeInt() {
			return typeInt;
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return name;
		}

		/**
		 * Unknown codes fall back to MEMBER, so fromInt(7) and fromInt(0) both give MEMBER.
		 */
		public static MemberType fromInt(int typeInt) {
			for (MemberType type : values()) {
				if (type.getTypeInt() == typeInt) {
					return type;
				}
			}
			return MEMBER;
		}
	}

	public CustomerGroup getCustomerGroup() {
		// An empty or null group id returns null without a lookup.
		if (StringUtils.isNotEmpty(getCustomerGroupId())) {
			return DataProvider.getInstance().getCustomerGroupById(getCustomerGroupId());
		}
		return null;
	}

	public void setCustomerGroup(CustomerGroup customerGroup) {
		// Passing null clears the group id.
		super.setCustomerGroupId(customerGroup != null ? customerGroup.getId() : null);
	}

	public ImageIcon getImage() {
		return null;
	}
}
