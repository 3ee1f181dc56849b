package com.pelbeno.siiopa.util;

import static com.pelbeno.siiopa.SmtpListener.receiveMail;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelbeno.siiopa.activity.AboutActivity;
import com.pelbeno.siiopa.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.Permission;

/**
 * A screen installs the crash handler; an exception no one catches is mailed as the error log to an SMTP
 * listener on loopback. The handler's System.exit is refused by a SecurityManager for the test's length.
 */
@RunWith(RobolectricTestRunner.class)
public class UncaughtExceptionHandlerTest {

	@Test
	public void uncaughtExceptionOnAScreenMailsTheErrorLog() throws Exception {
		try (ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			smtp.setSoTimeout(20000);
			new AppConfig(RuntimeEnvironment.getApplication());
			AppConfig.getPref().edit().clear().commit(); // AppConfig keeps one preferences object across tests
			AppConfig.put(AppConfig.USER_EMAIL, "owner@example.com");
			AppConfig.put(AppConfig.MAIL_SMTP_HOST, "127.0.0.1");
			AppConfig.putInt(AppConfig.MAIL_SMTP_PORT, smtp.getLocalPort());
			Robolectric.buildActivity(AboutActivity.class).setup();

			SecurityManager securityManager = System.getSecurityManager();
			System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(Permission permission) {
				}

				@Override
				public void checkExit(int status) {
					throw new SecurityException("exit " + status);
				}
			});
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("boom on a screen");
			});
			try {
				crashing.start();
				String mail = receiveMail(smtp);
				assertTrue(mail, mail.contains("Subject: Error log") && mail.contains("IllegalStateException: boom on a screen"));
				crashing.join(20000);
				assertFalse(crashing.isAlive());
			} finally {
				System.setSecurityManager(securityManager);
				Thread.setDefaultUncaughtExceptionHandler(null);
				AppConfig.getPref().edit().clear().commit();
			}
		}
	}
}
