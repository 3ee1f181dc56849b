/*
 * Looks up a string resource by id and returns a marked fallback instead of throwing.
 */
package com.pelbeno.siiopa;

import android.content.Context;

public class Messages {

    public static String getString(Context context, int stringId) {
        try {
            String string = context.getString(stringId);
            return string;
        }catch (Exception e){}
        // Any lookup failure returns the id wrapped in exclamation marks, e.g. id 42 gives "!42!".
        return "!"+stringId+"!";
    }
}
