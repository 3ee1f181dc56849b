/*
 * Holds one AppUpdateManager from the Play Core library, plus a flag recording whether the update
 * dialog was shown, so that both persist between calls from an activity.
 */
package com.pelbeno.siiopa.util;

import android.app.Activity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

public class UpdateManagerWrapper {
    private AppUpdateManager appUpdateManager;
    private boolean updateDialogShown;

    public UpdateManagerWrapper() {
    }

    /**
     * Returns null until createAppUpdateManager has been called.
     */
    public AppUpdateManager getAppUpdateManager() {
        return appUpdateManager;
    }

    /**
     * Replaces any earlier manager with one created for this activity.
     */
    public AppUpdateManager createAppUpdateManager(Activity activity) {
        appUpdateManager = AppUpdateManagerFactory.create(activity);
        return appUpdateManager;
    }

    public boolean isUpdateDialogShown() {
        return updateDialogShown;
    }

    public void setUpdateDialogShown(boolean updateDialogShown) {
        this.updateDialogShown = updateDialogShown;
    }
}
