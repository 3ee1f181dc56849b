/*
 * Builds a dialog that lists every code from the languages resource under its display name, with a
 * "Current Language" entry first, and applies the one tapped. Each label maps back to its code
 * through a map. A tap turns the code into a Locale, updates the resource configuration and saves
 * the code under "language" in AppConfig. It then restarts the home screen with settings on top.
 */
package com.pelbeno.siiopa.language;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.HomeViewActivity;
import com.pelbeno.siiopa.activity.SettingListActivity;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.main.OroApplication;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageSelectionDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Keys are the shown labels, and each label includes its code, so distinct codes keep
		// distinct keys and no entry overwrites another.
		final Map<String, String> localeMap = new HashMap<>();
		String[] langCodes = getResources().getStringArray(R.array.languages);
		String[] langArray = new String[langCodes.length + 1];

		for (int i = 0; i < langCodes.length; i++) {
			String lang = langCodes[i];
			// Only the part before the dash names the language. For example, "pt-BR" gives
			// Locale("pt") and the label "Portuguese (pt-BR)" under an English default locale,
			// while the map keeps the full "pt-BR".
			if (lang.contains("-")) {
				lang = lang.substring(0, lang.indexOf("-"));
			}
			Locale locale = new Locale(lang);
			langArray[i + 1] = locale.getDisplayLanguage() + " (" + langCodes[i] + ")";
			localeMap.put(langArray[i + 1], langCodes[i]);
		}

		langArray[0] = "Current Language (" + OroApplication.getCurrentLanguageDisplay() + ")";
		// The first entry maps to the default locale's language, so choosing it reapplies the
		// language already in effect.
		localeMap.put(langArray[0], Locale.getDefault().getLanguage());

		// Sorting starts at index 1, so the current-language entry stays on top and the rest are
		// ordered alphabetically by label.
		Arrays.sort(langArray, 1, langArray.length);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.Language));

		final String[] values = langArray;

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, langArray);

		ListView listView = new ListView(getActivity());
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Resources resources = getResources();
				DisplayMetrics dm = resources.getDisplayMetrics();
				Configuration conf = resources.getConfiguration();

				String locale = localeMap.get(values[position]);

				// A code with a dash is split at its first dash into language and country, so
				// "pt-BR" becomes Locale("pt", "BR"); other codes give a language-only Locale.
				if (locale.contains("-")) {
					conf.locale = new Locale(locale.substring(0, locale.indexOf("-")), locale.substring(locale.indexOf("-") + 1, locale.length()));
				} else {
					conf.locale = new Locale(locale);
				}
				resources.updateConfiguration(conf, dm);

				AppConfig.put("language", locale);
				resources.updateConfiguration(conf, resources.getDisplayMetrics());

				// Clearing the cached home view and reopening HomeViewActivity with CLEAR_TOP
				// drops the screens built under the old locale; SettingListActivity is then
				// started on top so the user lands back in settings.
				OroApplication.getInstance().setHomeView(null);
				Intent intent = new Intent(getActivity(), HomeViewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				startActivity(new Intent(getActivity(), SettingListActivity.class));
				dismiss();
			}
		});
		builder.setView(listView);

		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}

}
