/*
 * Base class for click handlers that run execute only after a permission check against the current
 * user from OroApplication. onClick takes one of three paths set by the constructor: an
 * admin-or-manager password request, an immediate run when no permission is required, or a check
 * of the required permission. If the user lacks the permission, or mandatoryPermission is set, the
 * action is handed to SiiopaPasswordDialog instead of running, and onClick does not call execute.
 */
package com.pelbeno.siiopa.action;

import android.app.Activity;
import android.view.View;

import com.pelbeno.siiopa.dialog.SiiopaPasswordDialog;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.UserPermission;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;

public abstract class SiiopaAction implements View.OnClickListener {

    private User authorizedUser;
    private UserPermission requiredPermission;
    private boolean checkAdminAndManagerPermission;

     private Activity activity;
     private boolean mandatoryPermission;

    public SiiopaAction(Activity activity) {
        this.activity = activity;
    }

    public SiiopaAction(Activity activity, UserPermission permission) {
        this.requiredPermission = permission;
        this.activity = activity;
        this.checkAdminAndManagerPermission = false;
    }

    public SiiopaAction(Activity activity, boolean checkAdminAndManagerPermission) {
        this.checkAdminAndManagerPermission = checkAdminAndManagerPermission;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            User currentUser = getCurrentUser();
            // The admin/manager flag takes precedence over any required permission, and onClick
            // does not call execute on this path.
            if (checkAdminAndManagerPermission) {
                checkAdminOrManagerPermission();
            } else if (requiredPermission == null) {
                // With no required permission the action runs even when no user is logged in,
                // leaving authorizedUser null.
                this.authorizedUser = currentUser;
                this.execute();
            } else {
                if (currentUser == null) {
                    return;
                }

                this.authorizedUser = currentUser;
                if (!this.hasPermission(currentUser, this.requiredPermission)) {
                    return;
                }

                this.execute();
            }
        }catch (Exception ex){
            // Failures from the check or from execute are shown in an error dialog instead of
            // being rethrown.
            PosMessageDialog.showError(activity, ex.getMessage(), ex);
        }

    }

    private boolean hasPermission(User currentUser, UserPermission permission) {
        // Setting mandatoryPermission forces the password dialog even for a user who already holds
        // the permission.
        if (!this.isMandatoryPermission() && currentUser.hasPermission(permission)) {
            return true;
        } else {
            SiiopaPasswordDialog.requestForPermission(activity, this);
            return false;
        }
    }

    private void checkAdminOrManagerPermission() {
        SiiopaPasswordDialog.requestForAdminOrManagerPermission(activity, this);
    }

    public abstract void execute();

    public void actionCanceled() {
    }

    public boolean isMandatoryPermission() {
        return mandatoryPermission;
    }

    public void setMandatoryPermission(boolean mandatoryPermission) {
        this.mandatoryPermission = mandatoryPermission;
    }



    protected User getCurrentUser() {
        return OroApplication.getCurrentUser();
    }

    public void checkPermissionToAccessTicket(Ticket ticket) {
        User currentUser = this.getCurrentUser();
        // A null ticket skips the owner match and goes straight to the EDIT_OTHER_USERS_TICKETS
        // check.
        if (ticket != null && ticket.getOwner().getId().equals(currentUser.getId())) {
            this.execute();
        } else if (this.hasPermission(currentUser, UserPermission.EDIT_OTHER_USERS_TICKETS)) {
            this.execute();
        }

    }


    public UserPermission getPermission() {
        return this.requiredPermission;
    }
}
