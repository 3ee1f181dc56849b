/*
 * Marks input fields as required by prefixing each hint with a red asterisk rendered from HTML.
 */
package com.pelbeno.siiopa.util;

import android.text.Html;
import android.widget.EditText;

import androidx.annotation.NonNull;

public class UiUtil {

    @NonNull
    public static void setRequiredFields(EditText... fields) {
        for (EditText editText : fields) {
            // Every field needs a non-null hint, because getHint().toString() is called on it;
            // calling this twice on a field adds a second asterisk.
            editText.setHint(Html.fromHtml(
                    "<font color=\"#ff0000\">* </font>" + editText.getHint().toString()));
        }
    }
}
