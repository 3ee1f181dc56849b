/*
 * Callback contract for reporting a task's start, progress, completion code and log entries, plus
 * its Context.
 */
package com.pelbeno.siiopa.connectivity;

import android.content.Context;

public interface ProgressObserver {
    void progress(int code, String message);

    void progressStarting();

    void progressComplete(int errorCode);

    void execute();

    void log(int code, String message);

    Context getContext();
}
