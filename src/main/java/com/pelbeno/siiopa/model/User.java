/*
 * Staff account model that adds lookups and state rules to the generated base fields. Related
 * objects such as the cash drawer, user type and shift are held by id and fetched through
 * DataProvider on demand. The drawer object is also kept once it is set, and the type object once
 * hasPermission loads it. Access checks use the user type's permission set, while the view-ticket
 * checks read the user's own permissions field. Clock in and clock out first update the user's
 * flags, then fill in an attendance record from the same Calendar, and finally pass both to
 * DataManager to save.
 */
package com.pelbeno.siiopa.model;

import android.app.Activity;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.PosException;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.base.BaseUser;
import com.pelbeno.siiopa.model.util.DataManager;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.util.StringUtils;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class User extends BaseUser {

    private static final long serialVersionUID = 1L;
    public static final String PROP_LAST_UPDATE_TIME = null;
    /**
     * Type labels for cashier, manager and server accounts.
     */
    public static final String USER_TYPE_CASHIER = "CASHIER";
    public static final String USER_TYPE_MANAGER = "MANAGER";
    public static final String USER_TYPE_SERVER = "SERVER";
    /**
     * Property names for the drawer id, first name and id fields.
     */
    public static final String PROP_CURRENT_CASH_DRAWER_ID = "currentCashDrawerId";
    public static final String PROP_USER_NAME = "firstName";
    public static final String PROP_USER_ID = "id";
    /**
     * The user's own permissions. Only canViewAllOpenTickets and canViewAllCloseTickets read this;
     * hasPermission uses the user type instead.
     */
    private Set<UserPermission> permissions;
    /**
     * Cached user type, filled by hasPermission and then returned by getUserType.
     */
    private UserType userType;
    @DatabaseField
    private String currentCashDrawerId;
    public User() {
    }

    public User(String id) {
        super(id);
    }

    public Set<UserPermission> getPermissions() {

        return permissions;
    }

    public void setPermissions(Set<UserPermission> permissions) {
        this.permissions = permissions;
    }

    /**
     * Discards the value, so getLastUpdateTime always returns null.
     */
    @Override
    public void setLastUpdateTime(Date lastUpdateTime) {

    }

    @Override
    public Date getLastUpdateTime() {
        return null;
    }

    @Override
    public Boolean isActive() {
        // A null active flag counts as active.
        return active == null ? true : active;
    }
    /**
     * A null last name gives the first name plus a trailing space, for example "Ann ".
     */
    public String getFullName() {
        return getFirstName() + " " + (getLastName() == null ? "" : getLastName());
    }

    @Override
    public String toString() {
        return getFirstName();
    }

    /**
     * Accepts the value and stores nothing.
     */
    public void setEmployeeId(int employeeId) {
    }

    public void setFullName(String fullName) {
    }

    /**
     * Prefers the user's own drawer and falls back to the app terminal's drawer. A closed drawer
     * from either source yields null, as does having no drawer at all.
     */
    public CashDrawer getActiveDrawerPullReport() {
        CashDrawer drawer = getCurrentCashDrawer();
        if (drawer == null) {
            Terminal terminal = OroApplication.getInstance().getTerminal();

            if (terminal != null) {
                drawer = terminal.getCurrentCashDrawer();
            }
        }

        if (drawer != null && drawer.isClosed())
            return null;
        return drawer;
    }

    @Override
    public CashDrawer getCurrentCashDrawer() {
        // Uses the object held by the base class first. Otherwise it looks the drawer up by id,
        // and the result is not stored back.
        CashDrawer currentCashDrawer = super.getCurrentCashDrawer();
        if (currentCashDrawer == null && StringUtils.isNotEmpty(getCurrentCashDrawerId())) {
            currentCashDrawer = DataProvider.get().getCashDrawer(getCurrentCashDrawerId());
        }
        return currentCashDrawer;
    }

    @Override
    public void setCurrentCashDrawer(CashDrawer currentCashDrawer) {
        super.setCurrentCashDrawer(currentCashDrawer);
        // Keeps the id in step with the object; null clears the id as well.
        setCurrentCashDrawerId(currentCashDrawer != null ? currentCashDrawer.getId() : null);
    }

    @Override
    public boolean hasPermission(UserPermission userPermission) {
        // Stores the type in the cache field, so later getUserType calls skip the lookup.
        userType = getUserType();
        if (userType == null)
            return false;

        // UserType loads its permissions once and caches them, so repeated checks do not query
        // again.
        Set<UserPermission> permissions = userType.getUserPermissions(userType.getId());
        // A type with no permissions, null or empty, denies everything.
        if (permissions == null || permissions.isEmpty()) {
            return false;
        }
        if (permissions.contains(userPermission))
            return true;

        return false;
    }

    /**
     * True only if the user's own set holds EDIT_OTHER_USERS_TICKETS; a null set denies.
     */
    public boolean canViewAllOpenTickets() {
        Set<UserPermission> permissions = getPermissions();
        if (permissions == null)
            return false;
        for (UserPermission permission : permissions) {
            if (permission.equals(UserPermission.EDIT_OTHER_USERS_TICKETS))
                return true;
        }
        return false;
    }

    /**
     * Applies the same EDIT_OTHER_USERS_TICKETS test as canViewAllOpenTickets.
     */
    public boolean canViewAllCloseTickets() {
        Set<UserPermission> permissions = getPermissions();
        if (permissions == null)
            return false;
        for (UserPermission permission : permissions) {
            if (permission.equals(UserPermission.EDIT_OTHER_USERS_TICKETS))
                return true;
        }
        return false;
    }

    public UserType getUserType() {
        // An empty type id gives null even if a type object is cached.
        if (StringUtils.isEmpty(userTypeId))
            return null;
        if (userType != null)
            return userType;

        // This lookup is not stored here; hasPermission stores the result it gets.
        return DataProvider.getInstance().getUserTypeById(userTypeId);
    }

    public String getCurrentCashDrawerId() {
        return currentCashDrawerId;
    }

    public void setCurrentCashDrawerId(String currentCashDrawerId) {
        this.currentCashDrawerId = currentCashDrawerId;
    }

    public boolean hasAdminOrManagerPermission() {
        // True if either the manager or the administrative permission is present in the type's
        // set.
        return hasPermission(UserPermission.PERFORM_MANAGER_TASK) || hasPermission(UserPermission.PERFORM_ADMINISTRATIVE_TASK);
    }

    /**
     * Rejects the call with PosException if this user or any linked user is already clocked in;
     * the message names this user in both cases. Otherwise it marks the user clocked in under the
     * shift, flags the record for cloud sync, and saves a new attendance record built from c.
     */
    public void doClockIn(Activity activity, Terminal terminal, Shift shift, Calendar c) throws SQLException {
        if (isClockedIn())
            throw new PosException("Duplicate clock in attempt for user " + getFullName());

        List<User> linkedUser = getLinkedUser();
        if (linkedUser != null) {
            for (User user : linkedUser) {
                if (user.isClockedIn()) {
                    throw new PosException("Duplicate clock in attempt for user " + getFullName());
                }
            }
        }
        setClockedIn(true);
        setCurrentShift(shift);
        setLastClockInTime(c.getTime());
        setCloudSynced(false);
        // Drivers become available for delivery while they are clocked in.
        if (isDriver()) {
            setAvailableForDelivery(true);
        }

        AttendenceHistory history = new AttendenceHistory();
        history.setClockInTime(c.getTime());
        // Hour of day from 0 to 23, so 14:30 stores 14.
        history.setClockInHour((short) c.get(Calendar.HOUR_OF_DAY));
        history.setUser(this);
        history.setTerminal(terminal);
        history.setShift(shift);
        DataManager.get(activity).saveClockIn(this, history, shift, c);
    }

    /**
     * Does not check that the user is clocked in. It clears shift and both clock times on the
     * user, completes the given clockInLog (which must be non-null) from c, and saves both.
     */
    public void doClockOut(Activity activity, AttendenceHistory clockInLog, Shift shift, Calendar c)
            throws SQLException {
        setClockedIn(false);
        setCurrentShift(null);
        setLastClockInTime(null);
        setLastClockOutTime(null);
        setCloudSynced(false);
        // Drivers stop being available for delivery.
        if (isDriver()) {
            setAvailableForDelivery(false);
        }
        clockInLog.setClockedOut(true);
        clockInLog.setClockOutTime(c.getTime());
        clockInLog.setClockOutHour((short) c.get(Calendar.HOUR_OF_DAY));
        DataManager.get(activity).saveClockOut(this, clockInLog, shift, c);
    }

    /**
     * Stores only the shift id, or null to clear it.
     */
    public void setCurrentShift(Shift currentShift) {
        if (currentShift != null) {
            super.setCurrentShiftId(currentShift.getId());
        } else {
            super.setCurrentShiftId(null);
        }
    }

    /**
     * Looks the shift up by id on every call; nothing is cached.
     */
    public Shift getCurrentShift() {
        return DataProvider.get().getShiftById(getCurrentShiftId());
    }
}
