/*
 * Handles crashes by mailing the stack trace and restarting the app at HomeViewActivity. The
 * activity passed to the constructor supplies the context for the restart intent, the alarm and
 * the final finish() call.
 */
package com.pelbeno.siiopa.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.pelbeno.siiopa.activity.HomeViewActivity;
import com.pelbeno.siiopa.service.MailService;

import java.io.PrintWriter;
import java.io.StringWriter;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Activity activity;

    public UncaughtExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    public void uncaughtException(Thread thread, Throwable exception) {
        restart(exception);
    }

    /**
     * The trace is captured as a string first, so that it can go both into the intent extras
     * ("crash" and "exception") and to MailService. The mail is sent from a background task, and
     * the relaunch is scheduled before the process ends with exit code 2.
     */
    private void restart(Throwable exception) {
        final Intent intent = new Intent(activity, HomeViewActivity.class);
        intent.putExtra("crash", true);

        final StringWriter stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);
        exception.printStackTrace(printWriter);
        printWriter.close();

        intent.putExtra("exception", stringWriter.toString());
        // Clearing the old task and starting a new one makes HomeViewActivity the only activity
        // after the restart.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                MailService.sendErrorLog(stringWriter.toString());
                return null;
            }
        };

        task.execute();

        // give the error log time to be sent before the process is killed
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
        }

        // FLAG_ONE_SHOT lets this pending intent be used only once.
        final PendingIntent pendingIntent = PendingIntent.getActivity(
                activity, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        final AlarmManager alarmManager = (AlarmManager) activity
                .getSystemService(Context.ALARM_SERVICE);
        // An RTC time of 0 is already in the past, so the alarm fires as soon as it is set and
        // relaunches the app after System.exit.
        alarmManager.set(AlarmManager.RTC, 0, pendingIntent);
        activity.finish();
        System.exit(2);
    }

}
