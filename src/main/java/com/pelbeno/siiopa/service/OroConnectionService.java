/*
 * Android service that, while it exists, runs a repeating timer at the application's sync
 * interval. Each tick is posted through a Handler to the thread that created the service, where
 * `checkConnection` calls the application's initialization check. Destroying the service cancels
 * the timer and drops pending posts.
 */
package com.pelbeno.siiopa.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.pelbeno.siiopa.main.OroApplication;

import java.util.Timer;
import java.util.TimerTask;

public class OroConnectionService extends Service {
    public static final int CONNECTING = -1;
    public static final int NOT_CONNECTED = 0;
    public static final int CONNECTED = 1;
    public static final int UPLOADING = 2;
    public static final int UPLOADED = 3;

    private Handler mHandler = new Handler();
    private Timer mTimer = null;

    @Override
    public void onCreate() {
        // On a fresh service `mTimer` is null, so a new Timer is made. The first check runs
        // immediately, then repeats every `getSyncRepeatAfter` milliseconds.
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            mTimer = new Timer();
        }
        mTimer.scheduleAtFixedRate(new ConnectionCheckingTask(), 0, OroApplication.getSyncRepeatAfter());
    }

    @Override
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Removes any check already posted but not yet run, so none fires after the service is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected void checkConnection() {
        OroApplication.getInstance().isSystemInitialized();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    /**
     * Runs on the Timer's background thread and only forwards the work to `mHandler`.
     */
    class ConnectionCheckingTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                public void run() {
                    checkConnection();
                }
            });
        }
    }

}
