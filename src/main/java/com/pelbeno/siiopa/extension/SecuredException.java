/*
 * Unchecked exception that SecuredProcessor throws when the gateway answers with an HTTP status
 * other than 200 or 401.
 */
package com.pelbeno.siiopa.extension;

public class SecuredException extends RuntimeException {

	public SecuredException() {
		super();
	}

	public SecuredException(String message) {
		super(message);
	}

	public SecuredException(Throwable cause) {
		super(cause);
	}

	public SecuredException(String message, Throwable cause) {
		super(message, cause);
	}
}
