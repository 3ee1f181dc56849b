package com.pelbeno.siiopa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** The language row of the settings switches the screens to Spanish (the locale stays so for the rest of this JVM). */
public class LanguageJobTest extends JobTest {

	@Test
	public void spanishChosenInSettingsShowsTheScreensInSpanish() throws Exception {
		HomeViewActivity home = signIn();
		click(home, R.id.btnDrawer);
		clickItem(home, R.id.drawerList, "Settings");
		SettingListActivity settings = follow(home);
		SettingsJobTest.openRow(settings, "Language");

		Dialog dialog = shownDialog();
		assertNotNull(findText(dialog.getWindow().getDecorView(), "Language"));
		ListView languages = list(dialog.getWindow().getDecorView());
		assertEquals("Current Language (English)\nEnglish (en)\nSpanish (es)\n", texts(languages));
		clickItem(languages, "Spanish (es)");

		assertEquals("es", AppConfig.getString("language"));
		// Settings opens again on top of the home screen restarted beneath it (started first).
		SettingListActivity spanish = follow(settings);
		home = follow(settings);
		settings = spanish;
		assertEquals("Ajustes", ((TextView) settings.findViewById(R.id.lblHeaderTitle)).getText().toString());
		assertNotNull(findText(settings.getWindow().getDecorView(), "Idioma"));
		assertNotNull(findText(settings.getWindow().getDecorView(), "Configuración de conexión"));
		assertNotNull(findText(home.getWindow().getDecorView(), "Pedidos")); // the home screen's Orders
	}

	private static ListView list(View root) {
		if (root instanceof ListView) {
			return (ListView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ListView found = list(((ViewGroup) root).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the row of the list that shows this text. */
	private static void clickItem(AdapterView<?> list, String text) {
		for (int position = 0; position < list.getCount(); position++) {
			View row = list.getAdapter().getView(position, null, list);
			if (findText(row, text) != null) {
				assertTrue(list.performItemClick(row, position, list.getItemIdAtPosition(position)));
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no row \"" + text + "\" in " + texts(list));
	}

}
