/*
 * User role whose permission set is loaded from DataProvider on first request and kept on the base
 * class afterwards. Most of its other members simply delegate to the base class.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseUserType;
import com.pelbeno.siiopa.model.util.DataProvider;

import java.util.ArrayList;
import java.util.Set;

public class UserType extends BaseUserType {

	public UserType() {
		super();
	}

	/**
	 * Only a null stored set triggers a load, so an empty set that is already stored is returned
	 * as it is. After the first load, the id argument is ignored. User.hasPermission passes this
	 * type's own id.
	 */
	@Override
	public Set<UserPermission> getUserPermissions(String id) {
		Set<UserPermission> permissions = super.getPermissions();
		if(permissions != null){
			return permissions;
		}
		permissions = getPermissions(id);
		super.setPermissions(permissions);
		return permissions;
	}

	/**
	 * Loads by the id given, which need not be this object's id.
	 */
	private Set<UserPermission> getPermissions(String id) {
		return DataProvider.get().getUserPermissionsById(id);
	}

	@Override
	public void setPermissions(Set<UserPermission> permissions) {
		super.setPermissions(permissions);
	}

	public UserType(String id) {
		super(id);
	}

	@Override
	public String getId() {
		return super.getId();
	}

	@Override
	public void setId(String id) {
		super.setId(id);
	}

	@Override
	public long getVersion() {
		return super.getVersion();
	}

	@Override
	public void setVersion(long version) {
		super.setVersion(version);
	}

	@Override
	public String getName() {
		return super.getName();
	}

	@Override
	public void setName(String name) {
		super.setName(name);
	}

	/**
	 * Overload that accepts an ArrayList, passed straight to the base class.
	 */
	@Override
	public void setPermissions(ArrayList<UserPermission> permissions) {
		super.setPermissions(permissions);
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
