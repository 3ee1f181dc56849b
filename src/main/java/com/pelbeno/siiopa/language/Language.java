package com.pelbeno.siiopa.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.Locale;

/**
 * Applies the language chosen in the app's settings.
 */
public class Language {

    /**
     * Reads the language code stored under the key and makes it the locale of the context's
     * resources and the default locale. Codes are "xx", "xx-YY" or "xx-rYY" (language and
     * country); nothing stored means the device language is kept.
     */
    public static void setFromPreference(Context context, String key) {
        String language = AppConfig.getString(key, "");
        if (StringUtils.isBlank(language)) {
            return;
        }
        Locale locale;
        String[] parts = language.split("-r?", 2);
        if (parts.length == 2 && StringUtils.isNotEmpty(parts[1])) {
            locale = new Locale(parts[0], parts[1]);
        } else {
            locale = new Locale(parts[0]);
        }
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
