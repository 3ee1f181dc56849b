// Stand-in for unpackReport of PAX's POSLink library (com.pax.poslink; no registry serves it): reads
// a report reply (fields split on FS: 0 command, R01 to R11, 1 version, 2 result code, 3 result
// text) into a ReportResponse.
package com.pax.poslink;

class unpackReport {

	/**
	 * Returns 0, or -1 when the reply is no report reply or has no result. The request's EDC type
	 * is not needed: only the result is read.
	 */
	public int unpack(int ECR_CMD, String[] strField, ReportResponse pResponse, int EDCType) {
		if (strField.length < 4 || !strField[0].startsWith("R") || ECR_CMD % 2 == 0) {
			new Log().writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "unpackReport,not a report reply");
			return -1;
		}
		pResponse.ResultCode = strField[2];
		pResponse.ResultTxt = strField[3];
		return 0;
	}
}
