// Stand-in for common, the static helpers and lookup tables of PAX's POSLink library
// (com.pax.poslink; no registry serves it). Written from how the package's PosLink, pack*, unpack*
// and Process* classes use them.
package com.pax.poslink;

class common {

	/**
	 * Tender type names, by PaymentRequest.TenderType. EDC types (ManageRequest, BatchRequest and
	 * ReportRequest.EDCType) use the same list, with 0 meaning all of them.
	 */
	static final String[] slTrend = {"ALL", "CREDIT", "DEBIT", "CHECK", "EBT_FOODSTAMP",
			"EBT_CASHBENEFIT", "GIFT", "LOYALTY", "CASH", "EBT"};
	static final String[] slTrend_x = slTrend;

	/** The terminal's EDC code of each EDC type, by the index in slTrend_x. */
	static final String[] slEDCpax2tgate_X = {"0", "1", "2", "7", "3", "3", "4", "5", "6", "3"};

	/**
	 * Tender type -> payment command. The EBT tenders share one command: the EBT type in the
	 * account field (see packPayment.getEBTtype) tells them apart.
	 */
	static final String[][] EDCMap = {
		{"1", "T00"}, {"2", "T02"}, {"3", "T12"}, {"4", "T04"}, {"5", "T04"},
		{"6", "T06"}, {"7", "T08"}, {"8", "T10"}, {"9", "T04"},
	};

	/** Payment transaction type names; the index is the two-digit code sent (getPayType). */
	static final String[] slTrans = {"MENU", "SALE", "RETURN", "AUTH", "POSTAUTH", "FORCEAUTH",
			"ADJUST", "WITHDRAWAL", "ACTIVATE", "ISSUE", "ADD", "CASHOUT", "DEACTIVATE", "REPLACE",
			"MERGE", "REPORTLOST", "VOID", "V/SALE", "V/RTRN", "V/AUTH", "V/POST", "V/FRCD",
			"V/WITHDRAW", "BALANCE", "VERIFY"};

	/** Manage transaction names; ManageRequest.TransType n is entry n-1, and ManageMap row n-1. */
	static final String[] slManageTrans = {"INIT", "GETVAR", "SETVAR", "SHOWDIALOG", "GETSIGNATURE",
			"SHOWMESSAGE", "CLEARMESSAGE", "RESET", "UPDATEIMAGE", "DOSIGNATURE", "DELETEIMAGE",
			"SHOWTHANKYOU", "REBOOT", "GETPINBLOCK", "INPUTACCOUNT", "RESETMSR", "INPUTTEXT",
			"CHECKFILE", "AUTHORIZECARD", "COMPLETEONLINEEMV", "REMOVECARD", "GETEMVTLVDATA",
			"SETEMVTLVDATA", "INPUTACCOUNTWITHEMV", "COMPLETECONTACTLESSEMV", "SETSAFPARAMETERS",
			"SHOWDIALOGFORM"};

	/** ManageRequest.TransType -> command. packManage compares "A18" by reference: keep literals. */
	static final String[][] ManageMap = {
		{"1", "A00"}, {"2", "A02"}, {"3", "A04"}, {"4", "A06"}, {"5", "A08"}, {"6", "A10"},
		{"7", "A12"}, {"8", "A16"}, {"9", "A18"}, {"10", "A20"}, {"11", "A22"}, {"12", "A24"},
		{"13", "A26"}, {"14", "A28"}, {"15", "A30"}, {"16", "A32"}, {"17", "A36"}, {"18", "A38"},
		{"19", "A40"}, {"20", "A42"}, {"21", "A44"}, {"22", "A46"}, {"23", "A48"}, {"24", "A50"},
		{"25", "A52"}, {"26", "A54"}, {"27", "A56"},
	};

	/** Batch transaction names; BatchRequest.TransType n is entry n-1, and BatchMap row n-1. */
	static final String[] slBatchTrans = {"BATCHCLOSE", "FORCEBATCHCLOSE", "BATCHCLEAR",
			"PURGEBATCH", "SAFUPLOAD", "DELETESAFFILE"};

	static final String[][] BatchMap = {
		{"1", "B00"}, {"2", "B02"}, {"3", "B04"}, {"4", "B06"}, {"5", "B08"}, {"6", "B10"},
	};

	/** Report names; ReportRequest.TransType n is entry n-1, and ReportMap row n-1. */
	static final String[] slReportTrans = {"LOCALTOTALREPORT", "LOCALDETAILREPORT",
			"LOCALFAILEDREPORT", "HOSTREPORT", "HISTORYREPORT", "SAFSUMMARYREPORT"};

	static final String[][] ReportMap = {
		{"1", "R00"}, {"2", "R02"}, {"3", "R04"}, {"4", "R06"}, {"5", "R08"}, {"6", "R10"},
	};

	/** Card type names; ReportRequest.CardType n is entry n-1, sent as slCardpax2tgate[n-1]. */
	static final String[] slCardType = {"VISA", "MASTERCARD", "AMEX", "DISCOVER", "DINERCLUB",
			"ENROUTE", "JCB", "REVOLUTIONCARD", "OTHER"};
	static final String[] slCardpax2tgate = {"01", "02", "03", "04", "05", "06", "07", "08", "09"};

	/** The two-digit code of a transaction type ("01" for SALE), or "" for an unknown one. */
	static String getPayType(int transType) {
		if (transType < 0 || transType >= slTrans.length) {
			return "";
		}
		return String.format("%02d", transType);
	}

	/**
	 * The value of one tag of an ExtData string, which holds XML elements such as
	 * "<TableNum>5</TableNum><GuestNum>2</GuestNum>". A missing tag gives "".
	 */
	static String readFromExt(String extData, String tag) {
		if (extData == null) {
			return "";
		}
		String open = "<" + tag + ">";
		int start = extData.indexOf(open);
		if (start < 0) {
			return "";
		}
		start += open.length();
		int end = extData.indexOf("</" + tag + ">", start);
		if (end < 0) {
			return "";
		}
		return extData.substring(start, end);
	}

	/** XOR of every character of data; a frame's LRC covers what follows STX, up to and with ETX. */
	static char lrc(String data) {
		char lrc = 0;
		for (int i = 0; i < data.length(); i++) {
			lrc ^= data.charAt(i);
		}
		return lrc;
	}

	/** Whether a received frame, STX + body + ETX + LRC, ends with the LRC of what lies between. */
	static boolean checkLrc(String frame) {
		if (frame == null || frame.length() < 3) {
			return false;
		}
		return frame.charAt(frame.length() - 1) == lrc(frame.substring(1, frame.length() - 1));
	}
}
