// Stand-in for LogSetting of PAX's POSLink library (com.pax.poslink; no registry serves it): where
// and how much Log writes. Nothing in the app changes these settings, so logging stays off and Log
// only keeps its (empty) file in the temp folder.
package com.pax.poslink;

public class LogSetting {

	/** Log levels; Log.writeLog's level argument is the ordinal, and it writes up to getLevel(). */
	public enum LOGLEVEL {
		ERROR, DEBUG
	}

	private static final boolean LOGGABLE = false;
	private static final LOGLEVEL LEVEL = LOGLEVEL.ERROR;
	private static final String OUTPUT_PATH = System.getProperty("java.io.tmpdir");
	private static final String LOG_FILE_NAME = "POSLog";
	/** Days a log file is kept; "0" keeps them all. */
	private static final String LOG_DAYS = "30";

	public static boolean isLoggable() {
		return LOGGABLE;
	}

	public static LOGLEVEL getLevel() {
		return LEVEL;
	}

	public static String getOutputPath() {
		return OUTPUT_PATH;
	}

	public static String getLogFileName() {
		return LOG_FILE_NAME;
	}

	public static String getLogDays() {
		return LOG_DAYS;
	}
}
