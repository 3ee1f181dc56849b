package com.pelbeno.siiopa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.main.OroApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * The language row of the settings switches the screens to Spanish (the locale stays so for the rest of this JVM), and
 * the app comes up in it again when it starts afresh.
 */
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

		// A fresh start, as a new process has it: the device's English, no preferences loaded, no screen to load them from,
		// the application created.
		Locale.setDefault(Locale.ENGLISH);
		Configuration configuration = app.getResources().getConfiguration();
		configuration.setLocale(Locale.ENGLISH);
		app.getResources().updateConfiguration(configuration, app.getResources().getDisplayMetrics());
		Field preferences = AppConfig.class.getDeclaredField("pref");
		preferences.setAccessible(true);
		preferences.set(null, null);
		OroApplication.getInstance().setCurrentContext(null);
		app.onCreate();
		assertEquals("Iniciar sesión", text(launch(), R.id.btn_login)); // the launcher's Log in (strings_screens)
		home = signIn();
		assertNotNull(findText(home.getWindow().getDecorView(), "Pedidos"));
		click(home, R.id.btnDrawer);
		assertTrue(texts(home.findViewById(R.id.drawerList)).contains("Sincronizar\n")); // the side menu's Sync (strings_screens2)
		click(home, R.id.btnDrawer);
		Activity order = startOrder(home, "Take Out");
		clickText(order, "Beverage");
		addItem(order, "Coffee");
		click(order, R.id.btnSettle);
		assertEquals("Efectivo", text(order, R.id.btnCash)); // the settle view's Cash (strings_dialogs)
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
