package com.pelbeno.siiopa;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/** A tiny SMTP listener for the tests that mail through the app's MailService to a loopback port. */
public final class SmtpListener {

	private SmtpListener() {
	}

	/** Answers one SMTP session on the socket and returns the message's DATA (headers and body). */
	public static String receiveMail(ServerSocket smtp) throws Exception {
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
