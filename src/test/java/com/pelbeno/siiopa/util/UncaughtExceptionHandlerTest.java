package com.pelbeno.siiopa.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelbeno.siiopa.activity.AboutActivity;
import com.pelbeno.siiopa.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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

	/** Answers one SMTP session and returns the message's DATA. */
	private static String receiveMail(ServerSocket smtp) throws Exception {
		try (Socket socket = smtp.accept()) {
			socket.setSoTimeout(20000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			out.print("220 localhost\r\n");
			out.flush();
			StringBuilder data = new StringBuilder();
			for (String line; (line = in.readLine()) != null; ) {
				String command = line.toUpperCase();
				if (command.startsWith("DATA")) {
					out.print("354 end with .\r\n");
					out.flush();
					while (!(line = in.readLine()).equals(".")) {
						data.append(line).append('\n');
					}
					out.print("250 queued\r\n");
				} else if (command.startsWith("QUIT")) {
					out.print("221 bye\r\n");
					out.flush();
					break;
				} else {
					out.print("250 OK\r\n");
				}
				out.flush();
			}
			return data.toString();
		}
	}
}
