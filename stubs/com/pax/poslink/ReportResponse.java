// Stand-in for ReportResponse of PAX's POSLink library (com.pax.poslink; no registry serves it):
// the terminal's answer to a ReportRequest, as unpackReport reads it.
package com.pax.poslink;

public class ReportResponse {
	/** "000000" when the report succeeded. */
	public String ResultCode = "";
	public String ResultTxt = "";
}
