package com.pelbeno.siiopa.language;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.main.OroApplication;

import java.util.Locale;

/**
 * The languages the app offers (R.array.languages): their codes, and their names as
 * LanguageSelectionDialog shows them.
 */
public class LanguageList {

    public static String[] getMachineReadable() {
        return OroApplication.getInstance().getResources().getStringArray(R.array.languages);
    }

    public static String[] getHumanReadable() {
        String[] codes = getMachineReadable();
        String[] names = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            names[i] = new Locale(codes[i].split("-")[0]).getDisplayLanguage() + " (" + codes[i] + ")";
        }
        return names;
    }
}
