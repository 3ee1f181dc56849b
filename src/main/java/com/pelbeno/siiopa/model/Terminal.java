/*
 * Terminal model that resolves its related records (drawer, user, outlet, department, sales area,
 * type) from stored ids through DataProvider or the DAOs. Free-form settings are kept as a JSON
 * object. That text lives in the base class's extraProperties and is parsed lazily into
 * propertiesContainer, where addProperty and removeProperty edit it. Only buildExtraProperties
 * writes the edits back to the base field, while the overridden getExtraProperties already reports
 * the edited container, and setExtraProperties replaces both together.
 */
package com.pelbeno.siiopa.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.base.BaseTerminal;
import com.pelbeno.siiopa.model.dao.DepartmentDAO;
import com.pelbeno.siiopa.model.dao.SalesAreaDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.util.StringUtils;

public class Terminal extends BaseTerminal {
	public static final String PROP_CURRENT_CASH_DRAWER_ID = "currentCashDrawerId";
	private static final long serialVersionUID = 1L;
	
	/**
	 * Drawer id kept beside the base class's drawer object, so the drawer can be looked up again
	 * when the object is absent.
	 */
	@DatabaseField
	private String currentCashDrawerId;
	
	/**
	 * Parsed view of extraProperties. Because it is transient, it must be rebuilt from the JSON
	 * text after deserialization; null means not yet loaded or no stored JSON.
	 */
	private transient JsonObject propertiesContainer;

	public Terminal() {
	}

	public Terminal(Integer id) {
		super(id);
	}
	
	/**
	 * When no object is set, falls back to a DataProvider lookup by id. The result is not stored,
	 * so each such call looks it up again.
	 */
	@Override
	public CashDrawer getCurrentCashDrawer() {
		CashDrawer currentCashDrawer = super.getCurrentCashDrawer();
		if (currentCashDrawer == null && StringUtils.isNotEmpty(getCurrentCashDrawerId())) {
			currentCashDrawer = DataProvider.get().getCashDrawer(getCurrentCashDrawerId());
		}
		return currentCashDrawer;
	}
	
	/**
	 * Keeps currentCashDrawerId in step; passing null clears both.
	 */
	@Override
	public void setCurrentCashDrawer(CashDrawer currentCashDrawer) {
		super.setCurrentCashDrawer(currentCashDrawer);
		setCurrentCashDrawerId(currentCashDrawer != null ? currentCashDrawer.getId() : null);
	}
	/**
	 * An unset flag counts as having a cash drawer.
	 */
	@Override
	public Boolean isHasCashDrawer() {
		return hasCashDrawer == null ? Boolean.TRUE : hasCashDrawer;
	}

	/**
	 * Passes the assigned id as it is, including null, whereas the outlet, department and sales
	 * area getters return null first.
	 */
	public User getAssignedUser() {
		return DataProvider.get().getUserById(getAssignedUserId());
	}

	public void setAssignedUser(User user) {
		setAssignedUserId(user == null ? null : user.getId());
	}

	public Outlet getOutlet() {
		if (getOutletId() == null)
			return null;
		return DataProvider.get().getOutlet(getOutletId());
	}

	public void setOutlet(Outlet outlet) {
		setOutletId(outlet == null ? null : outlet.getId());
	}

	public Department getDepartment() {
		if (getDepartmentId() == null)
			return null;
		return DepartmentDAO.getInstance().get(getDepartmentId());
	}

	public void setDepartment(Department department) {
		setDepartmentId(department == null ? null : department.getId());
	}

	public SalesArea getSalesArea() {
		if (getSalesAreaId() == null)
			return null;
		return SalesAreaDAO.getInstance().get(getSalesAreaId());
	}

	public void setSalesArea(SalesArea salesArea) {
		setSalesAreaId(salesArea == null ? null : salesArea.getId());
	}

	public TerminalType getTerminalType() {
		return DataProvider.get().getTerminalType(getTerminalTypeId());
	}

	public void setTerminalType(TerminalType terminalType) {
		setTerminalTypeId(terminalType == null ? null : terminalType.getId());
	}

	/**
	 * Decided by whether an assigned user resolves, not by the drawer fields.
	 */
	public boolean isCashDrawerAssigned() {
		return getAssignedUser() != null;
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Floor-plan flags default to true when the key is absent; isShowTokenNum reads
	 * "floorplan.showTokenName".
	 */
	public boolean isShowTableNumber() {
		return getProperty("floorplan.showTableNumber") == null ? true : Boolean.valueOf(getProperty("floorplan.showTableNumber"));
	}

	public boolean isShowServerName() {
		return getProperty("floorplan.showServerName") == null ? true : Boolean.valueOf(getProperty("floorplan.showServerName"));
	}
	
	public boolean isShowTokenNum() {
		return getProperty("floorplan.showTokenName") == null ? true : Boolean.valueOf(getProperty("floorplan.showTokenName"));
	}

	public String getCurrentCashDrawerId() {
		return currentCashDrawerId;
	}

	public void setCurrentCashDrawerId(String currentCashDrawerId) {
		this.currentCashDrawerId = currentCashDrawerId;
	}

	/**
	 * Never returns null: a missing or empty name becomes an empty string.
	 */
	public String getDisplayName() {
		String name = super.getName();
		if(StringUtils.isEmpty(name))
			name = "";
		return name;
	}
	
	//--------* START: Properties *------------------------------------------
	public void addProperty(String key, String value) {
		if(StringUtils.isEmpty(value)) {
			return;
		}
		if(propertiesContainer == null) {
			loadProperties();
		}
		if(propertiesContainer == null) {
			propertiesContainer = new JsonObject();
		}
		this.propertiesContainer.addProperty(key, value);
	}

	/**
	 * Answers only from a container that is already parsed; before any getter or loader has parsed
	 * the JSON, it returns false.
	 */
	public boolean hasProperty(String key) {
		if(propertiesContainer != null) {
			return this.propertiesContainer.has(key);
		}
		return false;
	}
	
	/**
	 * Parses the JSON on first use when the stored text is not blank. Values come back through
	 * getAsString, so a number such as 3 reads as "3".
	 */
	public String getProperty(String key) {
		if(propertiesContainer == null && StringUtils.isNotBlank(super.getExtraProperties())) {
			this.propertiesContainer = new Gson().fromJson(super.getExtraProperties(), JsonObject.class);
		}
		if(this.propertiesContainer != null && this.propertiesContainer.has(key)) {
			return this.propertiesContainer.get(key).getAsString();
		}
		return null;
	}
	
	/**
	 * Returns defaultValue when the key is absent or nothing is stored.
	 */
	public String getProperty(String key, String defaultValue) {
		if(propertiesContainer == null && StringUtils.isNotBlank(super.getExtraProperties())) {
			this.propertiesContainer = new Gson().fromJson(super.getExtraProperties(), JsonObject.class);
		}
		if(this.propertiesContainer != null && this.propertiesContainer.has(key)) {
			return this.propertiesContainer.get(key).getAsString();
		}
		return defaultValue;
	}

	/**
	 * Loads the stored JSON first if needed; with no stored JSON there is nothing to remove.
	 */
	public void removeProperty(String key) {
		if(this.propertiesContainer == null) {
			loadProperties();
		}
		if(this.propertiesContainer != null) {
			this.propertiesContainer.remove(key);
		}
	}
	
	/**
	 * When the container is loaded, reports it, so edits not yet written back appear here.
	 * Otherwise returns the stored text and caches its parsed form, mapping an empty string to
	 * null.
	 */
	@Override
	public String getExtraProperties() {
		if (this.propertiesContainer != null) {
			return this.propertiesContainer.toString();
		} else if (super.getExtraProperties() != null) {
			String extraProperty = super.getExtraProperties();
			if(StringUtils.isEmpty(extraProperty)) {
				return null;
			}
			this.propertiesContainer = new Gson().fromJson(extraProperty, JsonObject.class);
			return extraProperty;
		} else {
			return null;
		}
	}
	
	/**
	 * Reparsing discards earlier in-memory edits; Gson yields null for null input, which clears
	 * the container.
	 */
	@Override
	public void setExtraProperties(String extraProperties) {
		super.setExtraProperties(extraProperties);
		this.propertiesContainer = new Gson().fromJson(extraProperties, JsonObject.class);
	}

	/**
	 * Without a loaded container, the stored text is left as it is.
	 */
	public void buildExtraProperties() {
		if (this.propertiesContainer != null) {
			String extraProperties = this.propertiesContainer.toString();
			super.setExtraProperties(extraProperties);
		}
	}
	
	/**
	 * Reparses the stored text and replaces any in-memory container; empty text leaves the
	 * container unchanged.
	 */
	public void loadProperties() {
		String extraProperty = super.getExtraProperties();
		if(StringUtils.isEmpty(extraProperty)) {
			return;
		}
		this.propertiesContainer = new Gson().fromJson(extraProperty, JsonObject.class);
	}
	//--------* END: Properties *------------------------------------------
}
