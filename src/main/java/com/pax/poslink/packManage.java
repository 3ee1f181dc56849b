package com.pax.poslink;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

class packManage {

	private static int m_packSize = 1000;

	public static int pack(ManageRequest request, ArrayList<String> arrayOfSend) {
		ArrayList<String> list = new ArrayList<String>();
		int packRet = packItems(list, request);
		if(packRet < 0){
			return packRet;
		}
		
		String temp = "";
		char lrc;
		for(int i =0; i < list.size(); i++)
		{
			temp = list.get(i) + "\u0003";
			lrc = common.lrc(temp);
			arrayOfSend.add("\u0002" + temp + lrc);
		}

		return 0;
	}

	private static int packItems(ArrayList<String> send, ManageRequest request) {
		ArrayList<String> arrayOfSend = new ArrayList<String>();
		String strCommTag = "";
		Log log = new Log();
		
		if(PosLink.getCurrentCom().compareTo("HTTP") == 0){
			m_packSize = 500;
		}else if(PosLink.getCurrentCom().compareTo("BLUETOOTH") == 0){
			m_packSize = 1000;
		}else if(PosLink.getCurrentCom().compareTo("SSL") == 0) {
			m_packSize = 2000;
		}else if(PosLink.getCurrentCom().compareTo("HTTPS") == 0) {
			m_packSize = 2000;
		}else{
			m_packSize = 1000;
		}
		
		if(request == null){
			log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "packManage,request is null");
			return -998;
		}
		
		if(request.TransType <= 0){
			log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "packManage,request no set");
			return -1002;
		}
		
		strCommTag = getManageCommand(request.TransType);
		if (strCommTag.length() == 0) {
			log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "packManage,trans type error");
			return -1000;
		}
		strCommTag = strCommTag + "\u001c";
		strCommTag = strCommTag + "1.37";

		arrayOfSend = packEachTypeAsArray(getManageCommand(request.TransType), request);
		if(arrayOfSend == null || arrayOfSend.size() == 0){
			log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "read Data error");
			return -996;
		}
		
		for(int i =0; i < arrayOfSend.size(); i++)
		{
			send.add(strCommTag + arrayOfSend.get(i));
		}
		
		return 0;
	}

	private static String getManageCommand(int iTag) {

		for (int index = 0; index < common.ManageMap.length; index++) {
			if (Integer.toString(iTag).compareTo(
					common.ManageMap[index][0]) == 0) {
				return common.ManageMap[index][1];
			}
		}
		return "";
	}

	private static String pacEachType(String transType, ManageRequest request) {
		String manageRequest = "";

		if ("A00".equals(transType)){

		} else if ("A02".equals(transType)) {

			manageRequest += "\u001c";
			manageRequest += getEDCType(request);
			manageRequest += "\u001c";
			manageRequest += request.VarName;
			manageRequest += "\u001c";
			manageRequest += request.VarName1;
			manageRequest += "\u001c";
			manageRequest += request.VarName2;
			manageRequest += "\u001c";
			manageRequest += request.VarName3;
			manageRequest += "\u001c";
			manageRequest += request.VarName4;

		} else if ("A04".equals(transType)) {

			manageRequest += "\u001c";
			manageRequest += getEDCType(request);
			manageRequest += "\u001c";
			manageRequest += request.VarName;
			manageRequest += "\u001c";
			manageRequest += ReplaceUS(request.VarValue);
			manageRequest += "\u001c";
			manageRequest += request.VarName1;
			manageRequest += "\u001c";
			manageRequest += ReplaceUS(request.VarValue1);
			manageRequest += "\u001c";
			manageRequest += request.VarName2;
			manageRequest += "\u001c";
			manageRequest += ReplaceUS(request.VarValue2);
			manageRequest += "\u001c";
			manageRequest += request.VarName3;
			manageRequest += "\u001c";
			manageRequest += ReplaceUS(request.VarValue3);
			manageRequest += "\u001c";
			manageRequest += request.VarName4;
			manageRequest += "\u001c";
			manageRequest += ReplaceUS(request.VarValue4);

		} else if ("A06".equals(transType)) {

			manageRequest += "\u001c";
			manageRequest += request.Title;
			manageRequest += "\u001c";
			manageRequest += request.Button1;
			manageRequest += "\u001c";
			manageRequest += request.Button2;
			manageRequest += "\u001c";
			manageRequest += request.Button3;
			manageRequest += "\u001c";
			manageRequest += request.Button4;

		} else if ("A08".equals(transType)) {

			manageRequest += "\u001c";
			manageRequest += "0";
			manageRequest += "\u001c";
			manageRequest += "90000";

		} else if ("A10".equals(transType)) {

			manageRequest += "\u001c";
			manageRequest += request.DisplayMessage;

		} else if ("A12".equals(transType)) {

		} else if ("A16".equals(transType)) {

		} else if ("A18".equals(transType)) {

			manageRequest += "\u001c";
			manageRequest += request.ImagePath;

		} else if ("A20".equals(transType)) {

			manageRequest += "\u001c";
			manageRequest += request.Upload;
			manageRequest += "\u001c";
			manageRequest += request.HRefNum;
			manageRequest += "\u001c";
			manageRequest += getEDCType(request);
			manageRequest += "\u001c";
			manageRequest += request.TimeOut;

		} else if ("A22".equals(transType)) {

			manageRequest += "\u001c";
			manageRequest += request.ImageName;

		} else if ("A24".equals(transType)) {
			
			manageRequest += "\u001c";
			manageRequest += request.ThankYouTitle;
			manageRequest += "\u001c";
			manageRequest += request.ThankYouMessage1;
			manageRequest += "\u001c";
			manageRequest += request.ThankYouMessage2;
			manageRequest += "\u001c";
			manageRequest += request.ThankYouTimeOut;
			
		} else if ("A26".equals(transType)) {

		} else if ("A28".equals(transType)) {
			manageRequest += "\u001c";
			manageRequest += request.AccountNumber;
			manageRequest += "\u001c";
			manageRequest += request.EncryptionType.isEmpty() ? "1" : request.EncryptionType;
			manageRequest += "\u001c";
			manageRequest += request.KeySlot;
			manageRequest += "\u001c";
			manageRequest += request.PinMinLength;
			manageRequest += "\u001c";
			manageRequest += request.PinMaxLength;
			manageRequest += "\u001c";
			manageRequest += request.NullPinFlag;
			manageRequest += "\u001c";
			manageRequest += request.PinAlgorithm;
			manageRequest += "\u001c";
			manageRequest += request.TimeOut;
			manageRequest += "\u001c";
			manageRequest += getEDCType(request);
			manageRequest += "\u001c";
			manageRequest += common.getPayType(request.Trans);
			manageRequest += "\u001c";
			manageRequest += request.Title;
		} else if ("A30".equals(transType)) {

			manageRequest += "\u001c";
			manageRequest += request.MagneticSwipeEntryFlag;
			manageRequest += "\u001c";
			manageRequest += request.ManualEntryFlag;
			manageRequest += "\u001c";
			manageRequest += request.ContactlessEntryFlag;
			manageRequest += "\u001c";
			manageRequest += request.ScannerEntryFlag;
			manageRequest += "\u001c";
			manageRequest += request.ExpiryDatePrompt;
			manageRequest += "\u001c";
			manageRequest += request.TimeOut;
			manageRequest += "\u001c";
			manageRequest += request.EncryptionFlag;
			manageRequest += "\u001c";
			manageRequest += request.KeySlot;
			manageRequest += "\u001c";
			manageRequest += request.MINAccountLength;
			manageRequest += "\u001c";
			manageRequest += request.MAXAccountLength;
			manageRequest += "\u001c";
			manageRequest += getEDCType(request);
			manageRequest += "\u001c";
			manageRequest += common.getPayType(request.Trans);
			manageRequest += "\u001c";
			manageRequest += makeAdds(request);

		} else if ("A32".equals(transType)) {

		} else if ("A36".equals(transType)) {

			manageRequest += "\u001c";
			manageRequest += request.Title;
			manageRequest += "\u001c";
			manageRequest += request.InputType;
			manageRequest += "\u001c";
			manageRequest += request.MINLength;
			manageRequest += "\u001c";
			manageRequest += request.MAXLength;
			manageRequest += "\u001c";
			manageRequest += request.DefaultValue;
			manageRequest += "\u001c";
			manageRequest += request.TimeOut;

		} else if ("A38".equals(transType)) {

			manageRequest += "\u001c";
			manageRequest += request.FileName;

		} else if ("A40".equals(transType)) {

			manageRequest += "\u001c";
			manageRequest += getEDCType(request);
			manageRequest += "\u001c";
			manageRequest += common.getPayType(request.Trans);
			manageRequest += "\u001c";
			manageRequest += makeAmount(request);
			manageRequest += "\u001c";
			manageRequest += request.CurrencyCode;
			manageRequest += "\u001c";
			manageRequest += request.CountryCode;
			manageRequest += "\u001c";
			manageRequest += request.MerchantDecision;
			manageRequest += "\u001c";
			manageRequest += request.EncryptionType.isEmpty() ? "1" : request.EncryptionType;
			manageRequest += "\u001c";
			manageRequest += request.KeySlot;
			manageRequest += "\u001c";
			manageRequest += request.PinMinLength;
			manageRequest += "\u001c";
			manageRequest += request.PinMaxLength;
			manageRequest += "\u001c";
			manageRequest += request.NullPinFlag;
			manageRequest += "\u001c";
			manageRequest += request.PinAlgorithm;
			manageRequest += "\u001c";
			manageRequest += request.TimeOut;
			manageRequest += "\u001c";
			manageRequest += request.Title;
			manageRequest += "\u001c";
			manageRequest += makeAdds(request);

		} else if ("A42".equals(transType)) {

			manageRequest += "\u001c";
			manageRequest += getEDCType(request);
			manageRequest += "\u001c";
			manageRequest += common.getPayType(request.Trans);
			manageRequest += "\u001c";
			manageRequest += request.OnlineAuthorizationResult;
			manageRequest += "\u001c";
			manageRequest += request.ResponseCode;
			manageRequest += "\u001c";
			manageRequest += request.AuthorizationCode;
			manageRequest += "\u001c";
			manageRequest += request.IssuerAuthenticationData;
			manageRequest += "\u001c";
			manageRequest += request.IssuerScript1;
			manageRequest += "\u001c";
			manageRequest += request.IssuerScript2;
			manageRequest += "\u001c";
			manageRequest += request.Title;
			manageRequest += "\u001c";
			manageRequest += makeAdds(request);

		} else if ("A44".equals(transType)) {

			manageRequest += "\u001c";
			manageRequest += request.Message1;
			manageRequest += "\u001c";
			manageRequest += request.Message2;
			manageRequest += "\u001c";
			manageRequest += makeAdds(request);

		} else if ("A46".equals(transType)) {

			manageRequest += "\u001c";
			manageRequest += request.TLVType;
			manageRequest += "\u001c";
			manageRequest += request.TagList;
			manageRequest += "\u001c";
			manageRequest += makeAdds(request);

		} else if ("A48".equals(transType)) {

			manageRequest += "\u001c";
			manageRequest += request.TLVType;
			manageRequest += "\u001c";
			manageRequest += request.EMVData;
			manageRequest += "\u001c";
			manageRequest += makeAdds(request);

		}   else if ("A50".equals(transType)) {

			manageRequest += "\u001c";
			manageRequest += request.MagneticSwipeEntryFlag;
			manageRequest += "\u001c";
			manageRequest += request.ManualEntryFlag;
			manageRequest += "\u001c";
			manageRequest += request.ContactlessEntryFlag;
			manageRequest += "\u001c";
			manageRequest += request.ContactEMVEntryFlag;
			manageRequest += "\u001c";
			manageRequest += request.ScannerEntryFlag;
			manageRequest += "\u001c";
			manageRequest += request.ExpiryDatePrompt;
			manageRequest += "\u001c";
			manageRequest += request.TimeOut;
			manageRequest += "\u001c";
			manageRequest += request.EncryptionFlag;
			manageRequest += "\u001c";
			manageRequest += request.KeySlot;
			manageRequest += "\u001c";
			manageRequest += request.MINAccountLength;
			manageRequest += "\u001c";
			manageRequest += request.MAXAccountLength;
			manageRequest += "\u001c";
			manageRequest += getEDCType(request);
			manageRequest += "\u001c";
			manageRequest += common.getPayType(request.Trans);
			manageRequest += "\u001c";
			manageRequest += makeAdds(request);

		} else if ("A52".equals(transType)) {

			manageRequest += "\u001c";
			manageRequest += request.IssuerAuthenticationData;
			manageRequest += "\u001c";
			manageRequest += request.IssuerScript1;
			manageRequest += "\u001c";
			manageRequest += request.IssuerScript2;
			manageRequest += "\u001c";
			manageRequest += makeAdds(request);

		} else if ("A54".equals(transType)) {

			manageRequest += "\u001c";
			manageRequest += request.SAFMode;
			manageRequest += "\u001c";
			manageRequest += request.StartDateTime;
			manageRequest += "\u001c";
			manageRequest += request.EndDateTime;
			manageRequest += "\u001c";
			manageRequest += request.DurationInDays;
			manageRequest += "\u001c";
			manageRequest += request.MaxNumber;
			manageRequest += "\u001c";
			manageRequest += request.TotalCeilingAmount;
			manageRequest += "\u001c";
			manageRequest += request.CeilingAmountPerCardType;
			manageRequest += "\u001c";
			manageRequest += request.HALOPerCardType;
			manageRequest += "\u001c";
			manageRequest += request.SAFUploadMode;
			manageRequest += "\u001c";
			manageRequest += request.AutoUploadIntervalTime;
			manageRequest += "\u001c";
			manageRequest += request.DeleteSAFConfirmation;
		} else if ("A56".equals(transType)) {

			manageRequest += "\u001c";
			manageRequest += request.Title;
			manageRequest += "\u001c";
			manageRequest += request.Text;
			manageRequest += "\u001c";
			manageRequest += request.Button1;
			manageRequest += "\u001c";
			manageRequest += request.ButtonColor1;
			manageRequest += "\u001c";
			manageRequest += request.Button2;
			manageRequest += "\u001c";
			manageRequest += request.ButtonColor2;
			manageRequest += "\u001c";
			manageRequest += request.Button3;
			manageRequest += "\u001c";
			manageRequest += request.ButtonColor3;
			manageRequest += "\u001c";
			manageRequest += request.TimeOut;
			manageRequest += "\u001c";
			manageRequest += request.ButtonKey1;
			manageRequest += "\u001c";
			manageRequest += request.ButtonKey2;
			manageRequest += "\u001c";
			manageRequest += request.ButtonKey3;
			manageRequest += "\u001c";
			manageRequest += request.EnableHardKey;
			manageRequest += "\u001c";
			manageRequest += request.HardKeyList;
		}

		return manageRequest;

	}

	private static String getEDCType(ManageRequest request) {
		if(request.EDCType < 0 || request.EDCType >= common.slEDCpax2tgate_X.length){
			return "";
		}
		
		return common.slEDCpax2tgate_X[request.EDCType];
	}
	
	private static int readImageToArray(String path, ArrayList<String> arrayOfSend) {
		if(path == null || path == "")
		return -1;
		
		File file = new File(path);
		long fileSize = file.length();
		FileInputStream fis = null;
		try {
			byte[] buffer = new byte[m_packSize];
			Arrays.fill(buffer, 0, buffer.length, (byte)0);
			
			fis = new FileInputStream(file);
			new BASE64Encoder();
			long times = fileSize%m_packSize == 0 ? fileSize/m_packSize :fileSize/m_packSize +1;
			for(int i=0; i<times; i++) {
				int len = 0;
				while(len < m_packSize) {
					int n = fis.read(buffer, len, m_packSize - len);
					if(n < 0) {
						break;
					}
					len += n;
				}
				arrayOfSend.add(BASE64Encoder.encode(Arrays.copyOf(buffer, len)));
				Arrays.fill(buffer, 0, buffer.length, (byte)0);
			}
		}catch (Exception e) {
			Log.exceptionLog(e);
		}finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					Log.exceptionLog(e);
				}
			}
		}
		
		
		return 0;
	}
 
	private static ArrayList<String> packEachTypeAsArray(String req, ManageRequest request) {
		
		ArrayList<String> arrayOfSend = new ArrayList<String>();
		if(req == "A18") {
			ArrayList<String> imageList = new ArrayList<String>();
			if(readImageToArray(request.ImagePath, imageList) == -1) {
				return null;
			}
			// each chunk: offset, base64 data, and a flag telling whether more chunks follow
			for(int i=0; i< imageList.size(); i++){
				String manageRequest = "\u001c";
				manageRequest += i*m_packSize;
				manageRequest += "\u001c";
				manageRequest += imageList.get(i);
				manageRequest += "\u001c";
				if(i==(imageList.size() -1)) {
					manageRequest += "0";
				}else {
					manageRequest += "1";
				}
				arrayOfSend.add(manageRequest);
				
			}
			
		}else {
			arrayOfSend.add(pacEachType(req, request));
		}
		
		
		return arrayOfSend;
		
	}
	private static String ReplaceUS(String str){
    	String US_ASCII = "[US]";
    	
    	return str.replace(US_ASCII, String.valueOf('\u001f'));
    } 

	private static String makeAdds(ManageRequest request)
	{
		String adds = "";
		String item = "";

		item = common.readFromExt(request.ExtData, "TableNum");
		if(!item.isEmpty()){
			adds = "TABLE=";
			adds += item;
			adds += "\u001f";
		}
		
		item = common.readFromExt(request.ExtData, "GuestNum");
		if(!item.isEmpty()){
			adds += "GUEST=";
			adds += item;
			adds += "\u001f";
		}
		
		item = common.readFromExt(request.ExtData, "SignatureCapture");
		if(!item.isEmpty()){
			adds += "SIGN=";
			adds += item;
			adds += "\u001f";
		}
		
		item = common.readFromExt(request.ExtData, "TicketNum");
		if(!item.isEmpty()){
			adds += "TICKET=";
			adds += item;
			adds += "\u001f";
		}
		
		item = common.readFromExt(request.ExtData, "HRefNum");
		if(!item.isEmpty()){
			adds += "HREF=";
			adds += item;
			adds += "\u001f";
		}
		
		item = common.readFromExt(request.ExtData, "TipRequest");
		if(!item.isEmpty()){
			adds += "TIPREQ=";
			adds += item;
			adds += "\u001f";
		}
		
		item = common.readFromExt(request.ExtData, "SignUploadFlag");
		if(!item.isEmpty()){
			adds += "SIGNUPLOAD=";
			adds += item;
			adds += "\u001f";
		}
		
		item = common.readFromExt(request.ExtData, "ReportStatus");
		if(!item.isEmpty()){
			adds += "REPORTSTATUS=";
			adds += item;
			adds += "\u001f";
		}
		
		item = common.readFromExt(request.ExtData, "Token");
		if(!item.isEmpty()){
			adds += "TOKEN=";
			adds += item;
			adds += "\u001f";
		}
		
		item = common.readFromExt(request.ExtData, "TokenRequest");
		if(!item.isEmpty()){
			adds += "TOKENREQUEST=";
			adds += item;
			adds += "\u001f";
		}
		
		item = common.readFromExt(request.ExtData, "CardType");
		if(!item.isEmpty()){
			adds += "CARDTYPE=";
			adds += item;
			adds += "\u001f";
		}
		
		item = common.readFromExt(request.ExtData, "CardTypeBitmap");
		if(!item.isEmpty()){
			adds += "CARDTYPEBITMAP=";
			adds += item;
			adds += "\u001f";
		}
		
		if(adds != "") {
			adds = adds.substring(0, adds.length()-1);
		}

		return adds;
	}
	
	private static String makeAmount(ManageRequest request)
	{
		String Amts = "";

		if(!request.Amount.isEmpty()) {
			Amts += request.Amount;
			Amts += "\u001f";
		}
			
		if(!request.TipAmt.isEmpty()) {
			Amts += request.TipAmt;
			Amts += "\u001f";	
		}
			
		if(!request.CashBackAmt.isEmpty()) {
			Amts += request.CashBackAmt;
			Amts += "\u001f";
		
		}
			
		if(!request.SurchargeAmt.isEmpty()) {
			Amts += request.SurchargeAmt;
			Amts += "\u001f";
			
		}
			
		if(!request.TaxAmt.isEmpty()){
			Amts += request.TaxAmt;
			Amts += "\u001f";
		}

		if(!Amts.isEmpty()) {
			Amts = Amts.substring(0, Amts.length()-1);
		}
		
		return Amts;
	}

}
