/*
 * Shows the app's languages as a list preference whose entries and stored values come from
 * LanguageList, with the summary following the chosen entry. Both constructors run init, and
 * setValue adds a change notification on platforms before KitKat so the summary refreshes there
 * too.
 */
package com.pelbeno.siiopa.language;

import android.content.Context;
import android.os.Build;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * Custom extension of list preferences for language selection
 */
public class LanguagePreference extends ListPreference {

    public LanguagePreference(Context context) {
        super(context);
        init();
    }

    public LanguagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        setEntries(LanguageList.getHumanReadable());
        setEntryValues(LanguageList.getMachineReadable());
        setDefaultValue("");
        // The "%s" summary is replaced by the text of the selected entry; the empty default means
        // no language has been picked.
        setSummary("%s");
    }

    // On older platforms, notify when the value changes so the summary is updated
    @Override
    public void setValue(String value) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            super.setValue(value);
        } else {
            String oldValue = getValue();
            super.setValue(value);
            // Notifies only when the value differs, so picking the same language again does not
            // redraw.
            if (value.equals(oldValue) == false) {
                notifyChanged();
            }
        }
    }
}
