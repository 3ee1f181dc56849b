// Stand-in for unpackPayment of PAX's POSLink library (com.pax.poslink; no registry serves it):
// reads a payment reply into a PaymentResponse. The reply mirrors packPayment's request: its fields
// (split on FS) are
//   0 command (the request's command + 1: T01 answers T00), 1 version, 2 result code, 3 result text,
//   4 host: code US message US auth code US reference number,
//   5 transaction type,
//   6 amounts: approved US remaining balance,
//   7 account: masked account number US card type code (given back by its name: 01 is VISA),
//   8 trace: terminal transaction number US ECR reference number US timestamp.
// A declined or failed reply may stop after the result text.
package com.pax.poslink;

class unpackPayment {

	/**
	 * ECR_CMD is the reply's command number (1 for T01). Returns 0, -1 when the reply has no result,
	 * or -2 when it answers another command than the tender type's.
	 */
	public int unpack(int ECR_CMD, String[] strField, PaymentResponse pResponse, int TenderType) {
		Log m_log = new Log();
		if (strField.length < 4) {
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "unpackPayment,reply has no result");
			return -1;
		}
		String command = requestCommand(TenderType);
		if (command.length() == 0 || !strField[0].startsWith("T")
				|| Integer.parseInt(command.substring(1)) + 1 != ECR_CMD) {
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "unpackPayment,reply " + strField[0] + " does not answer " + command);
			return -2;
		}

		pResponse.ResultCode = strField[2];
		pResponse.ResultTxt = strField[3];

		String[] host = subFields(strField, 4);
		pResponse.HostCode = host[0];
		pResponse.Message = host[1];
		pResponse.AuthCode = host[2];
		pResponse.RefNum = host[3];

		String[] amounts = subFields(strField, 6);
		pResponse.ApprovedAmount = amounts[0];
		pResponse.RemainingBalance = amounts[1];

		String[] account = subFields(strField, 7);
		pResponse.BogusAccountNum = account[0];
		pResponse.CardType = cardTypeName(account[1]);

		String[] trace = subFields(strField, 8);
		pResponse.TransNum = trace[0];
		pResponse.ECRRefNum = trace[1];
		pResponse.Timestamp = trace[2];
		return 0;
	}

	private static String requestCommand(int tenderType) {
		for (int i = 0; i < common.EDCMap.length; i++) {
			if (Integer.toString(tenderType).equals(common.EDCMap[i][0])) {
				return common.EDCMap[i][1];
			}
		}
		return "";
	}

	/** The name of the terminal's card type code ("01" gives "VISA"); an unknown code is kept. */
	private static String cardTypeName(String code) {
		for (int i = 0; i < common.slCardpax2tgate.length; i++) {
			if (common.slCardpax2tgate[i].equals(code)) {
				return common.slCardType[i];
			}
		}
		return code;
	}

	/** The US-separated parts of field index, padded with "" to at least four. */
	private static String[] subFields(String[] strField, int index) {
		String[] parts = index < strField.length ? strField[index].split("\u001f", -1) : new String[0];
		String[] result = new String[Math.max(4, parts.length)];
		for (int i = 0; i < result.length; i++) {
			result[i] = i < parts.length ? parts[i] : "";
		}
		return result;
	}
}
