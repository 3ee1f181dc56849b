/*
 * Maps the gateway's one-letter respstat codes to approved, retry and declined; fromStatus falls
 * back to RETRY for any unmatched code, null included, which makeRequest reports with the retry
 * message.
 */
package com.pelbeno.siiopa.extension;

public enum SecuredResponseStatus {
	// A - Approval
	// B - Retry
	// C - Decline
	APPROVED("A"), RETRY("B"), DECLINED("C");

	private String status;

	SecuredResponseStatus(String status) {
		this.status = status;
	}

	public static SecuredResponseStatus fromStatus(String status) {
		for (SecuredResponseStatus resp : SecuredResponseStatus.values()) {
			if (resp.status.equals(status)) {
				return resp;
			}
		}
		return RETRY;
	}

	public String getStatus() {
		return status;
	}

	@Override
	public String toString() {
		return status;
	}
}
