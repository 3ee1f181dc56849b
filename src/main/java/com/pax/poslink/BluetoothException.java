/*
 * Checked exception that carries only a message string.
 */
package com.pax.poslink;

class BluetoothException extends Exception {
	private static final long serialVersionUID = 1L;

	public BluetoothException(String msg) {
		super(msg);
	}

}
