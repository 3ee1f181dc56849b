/*
 * Starts whatever activity the manifest names as launcher and checks that it is `LoginActivity`.
 * It then presses Log in with an empty email and a filled password. The login is refused on the
 * spot: an error on the email field only, a failure toast, and no screen started.
 */
package com.pelbeno.siiopa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.main.OroApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void launcherRefusesEmptyEmailWithoutSendingRequest() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context instanceof OroApplication);
		// Granted before the activity is built, so `setup()` runs with the permission already
		// held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Builds the class named by the launch intent's component and takes it through `setup()`.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertTrue(activity instanceof LoginActivity);

		EditText email = activity.findViewById(R.id.input_email);
		EditText password = activity.findViewById(R.id.input_password);
		email.setText("");
		password.setText("secret1");
		activity.findViewById(R.id.btn_login).performClick();

		// `getError` returns a `CharSequence`. `String.valueOf` makes it comparable, and gives
		// "null" when no error is set.
		assertEquals(activity.getString(R.string.Enter_Valid_Email_Message), String.valueOf(email.getError()));
		assertNull(password.getError());
		assertEquals(activity.getString(R.string.Failed_To_Login), ShadowToast.getTextOfLatestToast());
		// Nothing was started, so no request went on past the check.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
