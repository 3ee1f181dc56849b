/*
 * Static accessors for gateway settings kept as properties on the DataProvider's current terminal.
 * The setters change only the in-memory terminal, and save then writes it through TerminalDAO. The
 * getters fall back to "" for missing credentials and to a built-in default for the host URL. The
 * property keys match the ones CardConnectConfigurationView reads and writes, so both see the same
 * values.
 */
package com.pelbeno.siiopa.extension;

import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.model.dao.TerminalDAO;
import com.pelbeno.siiopa.model.util.DataProvider;

import java.sql.SQLException;

public class SecuredConfig {

	public static void save() {
		try {
			TerminalDAO.getInstance().createOrUpdate(Terminal.class, DataProvider.get().getCurrentTerminal());
		} catch (SQLException e) {
			// A failed save is printed and reported to the caller.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public static String getIPP320Username() {
		return DataProvider.get().getCurrentTerminal().getProperty("ipp320.username", "");
	}
	
	public static void setIPP320Username(String ippUsername) {
		DataProvider.get().getCurrentTerminal().addProperty("ipp320.username", ippUsername);
	}

	public static String getIPP320Password() {
		return DataProvider.get().getCurrentTerminal().getProperty("ipp320.password", "");
	}

	public static void setIPP320Password(String ippPassword) {
		DataProvider.get().getCurrentTerminal().addProperty("ipp320.password", ippPassword);
	}

	public static String getIPP320MerchantId() {
		return DataProvider.get().getCurrentTerminal().getProperty("ipp320.merchantid", "");
	}

	public static void setIPP320MerchantId(String ippMerchantId) {
		DataProvider.get().getCurrentTerminal().addProperty("ipp320.merchantid", ippMerchantId);
	}

	public static void setHostURL(String value) {
		DataProvider.get().getCurrentTerminal().addProperty("securedHostURL", value);
	}

	public static String getHostURL() {
		// Unlike the one-argument lookup in CardConnectConfigurationView, which can return null,
		// this getter never returns null when the property is unset.
		return DataProvider.get().getCurrentTerminal().getProperty("securedHostURL", "https://fts.cardconnect.com:6443");
	}
}
