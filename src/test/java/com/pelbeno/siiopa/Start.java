/*
 * Launches the app's launcher activity under Robolectric with native graphics, prints its visible
 * view tree, and saves a rendering of it as a PNG. The start method finds the launcher class from
 * the package manager's launch intent and builds the activity through setup. It then drains the
 * main looper and hands the decor view to the recursive print walk. Last, it measures, lays out
 * and draws the same root into a 1080x1920 bitmap.
 */
package com.pelbeno.siiopa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the host's part under Robolectric. The application is built from the manifest, the launcher
 * activity is launched, and what its screen shows is printed (and saved as target/screen.png).
 * Run with the README's start command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launch intent's component names the activity class; asSubclass throws
		// ClassCastException if that class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("Application: " + context.getClass().getName() + ", launcher: " + launcher.getName());
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		// Runs work the activity posted during setup, so the printed tree and the drawing show its
		// settled state.
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		print(root, "");
		// EXACTLY forces the root to 1080x1920, matching the bitmap, so that draw renders at the
		// right size.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, and the target directory must
		// already exist or FileOutputStream throws.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved as " + png.getAbsolutePath());
	}

	private static void print(View view, String indent) {
		// A view that is invisible or gone is skipped along with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		if (view.getId() != View.NO_ID) {
			try {
				// getResourceEntryName throws for ids not defined in resources, such as generated
				// ones; the numeric id is printed instead.
				id = " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (Exception e) {
				id = " #" + view.getId();
			}
		}
		// Every TextView subclass, including buttons and edit fields, prints its text in quotes;
		// its hint is added only when one is set.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (view instanceof TextView && ((TextView) view).getHint() != null) {
			text += " hint \"" + ((TextView) view).getHint() + "\"";
		}
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Each level of nesting indents two more spaces.
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
