/*
 * Opens a store session and reports whether one is open. Opening checks StoreDAO's current
 * session, while isStoreOpen reads the session id held by DataUploader.
 */
package com.pelbeno.siiopa.util;

import android.content.Context;

import com.pelbeno.siiopa.StoreAlreadyOpenException;
import com.pelbeno.siiopa.model.StoreSession;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.dao.StoreDAO;
import com.pelbeno.siiopa.model.dao.TerminalDAO;
import com.pelbeno.siiopa.sync.DataUploader;

import java.sql.SQLException;
import java.util.Date;

public class StoreUtil {

	public static StoreSession getCurrentStoreSession() {
		return StoreDAO.getInstance().getCurrent();
	}

	public static boolean isStoreOpen(Context context) {
		return DataUploader.get(context).getCurrentStoreSessionId() != null;
	}

	/**
	 * Throws StoreAlreadyOpenException when a current session exists; otherwise it saves a new
	 * session through TerminalDAO, recording the user and the present time.
	 */
	public static void openStore(User user) throws SQLException {
		if (getCurrentStoreSession() != null) {
			throw new StoreAlreadyOpenException("Store is already open.");
		}
		StoreSession session = new StoreSession();
		session.setOpenedBy(user);
		session.setOpenTime(new Date());
		TerminalDAO.getInstance().createOrUpdate(StoreSession.class, session);
	}

	public static void closeStore(User user) throws Exception {
	}
}
