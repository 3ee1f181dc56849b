/*
 * Wraps android.util.Log, building each tag from a level prefix plus the class's toString, and
 * adds a thread-count toast. The private ignore flag starts as true and makes the Exception-taking
 * error overloads, debug and info return without logging. error(Class, String) and print log
 * regardless. countThread needs OroApplication to have a current context, because it shows a
 * Toast.
 */
package com.pelbeno.siiopa;

import android.util.Log;
import android.widget.Toast;

import com.pelbeno.siiopa.main.OroApplication;

public class PosLog {

    private static boolean ignore = true;

    public static void error(Class<?> clazz, String msg) {
        // The tag is the prefix plus Class.toString, e.g. "Error:class com.pelbeno.siiopa.PosLog".
        Log.e(ERROR + clazz, msg);
    }

    public static void error(Class<?> clazz, Exception e) {
        if (ignore)
            return;
        Log.e(ERROR + clazz, e.getMessage(), e);
    }

    public static void error(Class<?> clazz, String msg, Exception e) {
        if (ignore)
            return;
        Log.e(ERROR + clazz, e.getMessage(), e);
    }

    public static void debug(Class<?> clazz, String msg) {
        if (ignore)
            return;
        Log.d(DEBUG + clazz, msg);
    }

    public static void info(Class<?> clazz, String msg) {
        if (ignore)
            return;
        Log.i(INFO + clazz, msg);
    }

    public static void print(Class<?> clazz, String msg) {
        // The tag is the class string followed by a colon, with no level prefix.
        Log.i(clazz + ":", msg);
    }


    public static void countThread() {
        int count = 0;
        // Counts only threads in the caller's thread group that are RUNNABLE at the moment of the
        // scan, and prints each one to standard output.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getThreadGroup() == Thread.currentThread().getThreadGroup() && t.getState() == Thread.State.RUNNABLE) {
                System.out.println("Thread :" + t + ":state:" + t.getState());
                count++;
            }
        }
        Toast.makeText(OroApplication.getInstance().getCurrentContext(), "Thread count started by Main thread:" + count, Toast.LENGTH_SHORT).show();
    }

    public void debug(String string) {
    }

    public void info(String string) {
    }

    public static final String ERROR = "Error:";
    public static final String DEBUG = "Debug:";
    public static final String INFO = "Info:";
}
