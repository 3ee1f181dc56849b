// Stand-in for unpackBatch of PAX's POSLink library (com.pax.poslink; no registry serves it): reads
// a batch reply (fields split on FS: 0 command, B01 to B11, 1 version, 2 result code, 3 result
// text) into a BatchResponse.
package com.pax.poslink;

class unpackBatch {

	/** Returns 0, or -1 when the reply is no batch reply or has no result. */
	public int unpack(int ECR_CMD, String[] strField, BatchResponse pResponse) {
		if (strField.length < 4 || !strField[0].startsWith("B") || ECR_CMD % 2 == 0) {
			new Log().writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "unpackBatch,not a batch reply");
			return -1;
		}
		pResponse.ResultCode = strField[2];
		pResponse.ResultTxt = strField[3];
		return 0;
	}
}
