/*
 * Writes a message either to logcat at info level under the given tag or as a short toast in the
 * stored context, depending on the current mode. Logcat is the default, and any other mode value
 * makes log do nothing.
 */
package com.pelbeno.siiopa.print;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Logger {
    public static final int MODE_LOGCAT = 0;
    public static final int MODE_TOAST = 1;
    private Context mContext;
    private int mMode = MODE_LOGCAT;

    public Logger(Context context) {
        mContext = context;
    }

    public void setMode(int mode) {
        this.mMode = mode;
    }

    public void log(String tag, String text) {
        switch (mMode) {
            case MODE_LOGCAT:
                Log.i(tag, text);
                break;
            case MODE_TOAST:
                Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                break;
        }
    }

}
