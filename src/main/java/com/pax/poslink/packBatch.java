package com.pax.poslink;

import java.util.ArrayList;

class packBatch {

	public static int pack(BatchRequest objRequest, ArrayList<String> szOutData) {
		int ret = 0;

		ArrayList<String> items = new ArrayList<String>();
		ret = packItems(items, objRequest);
		if (ret < 0)
			return ret;

		// frame each item as STX + body + ETX + LRC
		for (int i = 0; i < items.size(); i++)
		{
			String body = items.get(i);
			String data = body + "\u0003";
			char lrc = common.lrc(data);
			szOutData.add("\u0002" + data + lrc);
		}

		return 0;
	}

	private static int packItems(ArrayList<String> szOutData, BatchRequest objRequest) {

		Log log = new Log();
		
		if (objRequest == null)
		{
			log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "packBatch,request is null");
			return -998;
		}
		if (objRequest.TransType <= 0)
		{
			log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "packBatch,request no set");
			return -1002;
		}

		String batch_cmd = getBatchCommand(objRequest.TransType);
		if (batch_cmd.length() == 0)
		{
			log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "packBatch,trans type error");
			return -1000;
		}

		String header = batch_cmd + "\u001c";
		header += "1.37";

		String body = pacEachType(batch_cmd, objRequest);
		String full = header + body;
		szOutData.add(full);
		
		return 0;
	}
	
	private static String getBatchCommand(int ntranstype) {
		for (int i = 0; i < common.BatchMap.length; i++) {
			if (Integer.toString(ntranstype).compareTo(common.BatchMap[i][0]) == 0)
				return (common.BatchMap[i][1]);
		}

		return "";
	}

	private static String pacEachType(String transType, BatchRequest objRequest) {
		String szData = "";
		
		if (transType.compareTo("B00") == 0) {
			szData += "\u001c";
			szData += objRequest.Timestamp;
		} else if (transType.compareTo("B02") == 0) {
			szData += "\u001c";
			szData += objRequest.Timestamp;
		} else if (transType.compareTo("B04") == 0) {
			szData += "\u001c";
			szData += getEDCType(objRequest);
		} else if (transType.compareTo("B06") == 0) {
			szData += "\u001c";
			szData += objRequest.Timestamp;
		} else if (transType.compareTo("B08") == 0) {
			szData += "\u001c";
			szData += objRequest.SAFIndicator;
		}
		else if (transType.compareTo("B10") == 0) {
			szData += "\u001c";
			szData += objRequest.SAFIndicator;
		}

		return szData;
	}
	
	private static String getEDCType(BatchRequest objRequest) {
		if(objRequest.EDCType < 0 || objRequest.EDCType >= common.slEDCpax2tgate_X.length)
			return "";
		
		return common.slEDCpax2tgate_X[objRequest.EDCType];
	}
}
