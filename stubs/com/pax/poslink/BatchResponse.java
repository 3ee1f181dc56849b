// Stand-in for BatchResponse of PAX's POSLink library (com.pax.poslink; no registry serves it): the
// terminal's answer to a BatchRequest, as unpackBatch reads it.
package com.pax.poslink;

public class BatchResponse {
	/** "000000" when the batch command succeeded. */
	public String ResultCode = "";
	public String ResultTxt = "";
}
