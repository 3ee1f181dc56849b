/*
 * Maps each gateway environment to its base URL; fromURL returns the constant whose URL matches
 * exactly, or null when none does, and toString gives the constant's name.
 */
package com.pelbeno.siiopa.extension;

public enum SecuredHost {
	Test("https://fts.cardconnect.com:6443"),
	Production("https://fts.cardconnect.com:8443");

	private String hostURL;

	SecuredHost(String hostURL) {
		this.hostURL = hostURL;
	}

	public static SecuredHost fromURL(String hostURL) {
		for (SecuredHost status : SecuredHost.values()) {
			if (status.hostURL.equals(hostURL)) {
				return status;
			}
		}
		return null;
	}

	public String getHostURL() {
		return hostURL;
	}

	@Override
	public String toString() {
		return name();
	}

}
