package com.pax.poslink;

import java.util.ArrayList;

class packPayment {
	static int pack(PaymentRequest Request, ArrayList<String> SendToBuff)
	{
		int retval=0;
		String buff;
		
		ArrayList<String> buff_list = new ArrayList<String>();;
		retval = packPayment.packItems(Request, buff_list);
		if(retval<0) return retval;
		
		
		for(int i=0; i<buff_list.size(); i++) {
			buff = buff_list.get(i);
			buff = buff + '\u0003';
			char lrc = common.lrc(buff); 
			buff = '\u0002' + buff + lrc;

			SendToBuff.add(buff);
		}
		
		return 0;
	}
	
	private static int packItems(PaymentRequest pReq, ArrayList<String> SendToBuff) { 
		int retval;
		
		Log LOG = new Log();
		if (pReq.TransType==-1 || pReq.TenderType==-1) 
		{
			LOG.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "packPayment,request no TransType or TenderType");
			return -1002;
		}
		
		String strTenderType = getPayCommand(pReq.TenderType);
		if (strTenderType.length()==0) 
		{
			LOG.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "packPayment,tender type error");
			return -1001;
		}
		
		String buff=strTenderType;
		buff += '\u001c' + "1.37" + '\u001c';
		
		
		String strTransType = common.getPayType(pReq.TransType);
		if (strTransType.length()==0) 
		{
			LOG.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "packPayment,trans type error");
			return -1000;
		}
		buff += strTransType + '\u001c';
		
		String ss = pacEachType(strTenderType, pReq);
		buff += ss;
		
		SendToBuff.add(buff);
	
		return 0;
	}
	
	private static String getPayCommand(int tenderType) {
		int i=0;
		while( i<common.EDCMap.length ) {

			if( Integer.toString(tenderType).compareTo(common.EDCMap[i][0]) == 0 ){
				return  common.EDCMap[i][1];
			}
			i++;
		}	
		
		return "";
	}
	
	private static String pacEachType(String CMD, PaymentRequest PaymentRequest)
	{
		String buff="";
		String amt=makeAmount(PaymentRequest);
		String acct=makeAccount(PaymentRequest);
		String trace=makeTrace(PaymentRequest);
		String avs=makeAvs(PaymentRequest);
		String cashier=makeCashier(PaymentRequest);
		String commerial=makeCommerial(PaymentRequest);
		String moto=makeMOTO(PaymentRequest);
		String adds=makeAdds(PaymentRequest);
		String checks=makeChecks(PaymentRequest);
		String echoInfo;
		
		if ("T00".equals(CMD)) //EDC_CMD_SALE
		{
			buff += amt;
			buff += '\u001c';
			buff += acct;
			buff += '\u001c';
			buff += trace;
			buff += '\u001c';
			buff += avs;
			buff += '\u001c';
			buff += cashier;
			buff += '\u001c';
			buff += commerial;
			buff += '\u001c';
			buff += moto;
			buff += '\u001c';
			buff += adds;
			buff += '\u001c';
			echoInfo = common.readFromExt(PaymentRequest.ExtData, "POSEchoData");
			buff += echoInfo;
				
		} 
		else if ("T02".equals(CMD)) //EDC_CMD_VOID
		{
			buff += amt;
			buff += '\u001c';
			buff += acct;
			buff += '\u001c';
			buff += trace;
			buff += '\u001c';
			buff += cashier;
			buff += '\u001c';
			buff += adds;
		}
		else if ("T04".equals(CMD)) //EDC_CMD_REFUND
		{
			buff += amt;
			buff += '\u001c';
			buff += acct;
			buff += '\u001c';
			buff += trace;
			buff += '\u001c';
			buff += cashier;
			buff += '\u001c';
			buff += adds;
		}
		else if ("T06".equals(CMD)) //EDC_CMD_AUTH
		{
			buff += amt;
			buff += '\u001c';
			buff += acct;
			buff += '\u001c';
			buff += trace;
			buff += '\u001c';
			buff += cashier;
			buff += '\u001c';
			buff += adds;
		}
		else if ("T08".equals(CMD)) //EDC_CMD_FORCE
		{
			buff += amt;
			buff += '\u001c';
			buff += acct;
			buff += '\u001c';
			buff += trace;
			buff += '\u001c';
			buff += cashier;
			buff += '\u001c';
			buff += adds;
		}
		else if ("T10".equals(CMD)) //EDC_CMD_REPEAT, don't send the account for repeat
		{
			buff += amt;
			buff += '\u001c';
			buff += trace;
			buff += '\u001c';
			buff += cashier;
			buff += '\u001c';
			buff += adds;
		}
		else if ("T12".equals(CMD)) //EDC_CMD_CHKSALE
		{
			buff += amt;
			buff += '\u001c';
			buff += checks;
			buff += '\u001c';
			buff += trace;
			buff += '\u001c';
			buff += cashier;
			buff += '\u001c';
			buff += adds;
		}
		else if ("T14".equals(CMD)) //EDC_CMD_POSVOID
		{
		 	buff += amt;
			buff += '\u001c';
			buff += acct;
			buff += '\u001c';
			buff += trace;
			buff += '\u001c';
			buff += avs;
			buff += '\u001c';
			buff += cashier;
			buff += '\u001c';
			buff += commerial;
			buff += '\u001c';
			buff += moto;
			buff += '\u001c';
			buff += adds;
		}
		return buff;
	}

	private static String makeAmount(PaymentRequest PaymentRequest) 
	{ 
		String amt="";
		amt += PaymentRequest.Amount;
		amt += '\u001f';
		amt += PaymentRequest.TipAmt;
		amt += '\u001f';
		amt += PaymentRequest.CashBackAmt;
		amt += '\u001f';
		amt += PaymentRequest.SurchargeAmt;
		amt += '\u001f';
		amt += PaymentRequest.TaxAmt;
		amt += '\u001f';
		amt += PaymentRequest.FuelAmt;
		amt = removeUnuseUS(amt);
		return amt;
	}
	
	private static String makeAccount(PaymentRequest PaymentRequest)  
	{
		String acct="";
		String ebttype;
		String Temp;

		acct += common.readFromExt(PaymentRequest.ExtData, "Account");
		acct += '\u001f';
		acct += common.readFromExt(PaymentRequest.ExtData, "ExpDate");
		acct += '\u001f';
		acct += common.readFromExt(PaymentRequest.ExtData, "CVV");
		acct += '\u001f';
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "EBTFoodStampVoucher");
		ebttype = getEBTtype(Temp, PaymentRequest);
		acct += ebttype;
		acct += '\u001f';
		acct += common.readFromExt(PaymentRequest.ExtData, "VoucherNum");
		acct += '\u001f';
		Temp = common.readFromExt(PaymentRequest.ExtData, "Force");
		if ("T".equals(Temp))
		{
			acct += "1";
		}
		acct += '\u001f';

		acct += common.readFromExt(PaymentRequest.ExtData, "FirstName");
		acct += '\u001f';
		acct += common.readFromExt(PaymentRequest.ExtData, "LastName");
		acct += '\u001f';
		acct += common.readFromExt(PaymentRequest.ExtData, "CountryCode");
		acct += '\u001f';
		acct += common.readFromExt(PaymentRequest.ExtData, "StateCode");
		acct += '\u001f';
		acct += common.readFromExt(PaymentRequest.ExtData, "CityName");
		acct += '\u001f';
		acct += common.readFromExt(PaymentRequest.ExtData, "EmailAddress");
		acct += '\u001f';

		acct = removeUnuseUS(acct);
		return acct;
	}
	
	private static String makeTrace(PaymentRequest PaymentRequest)  
	{
		String trace="";

		trace += PaymentRequest.ECRRefNum;
		trace += '\u001f';
		trace += PaymentRequest.InvNum;
		trace += '\u001f';
		trace += PaymentRequest.AuthCode;
		trace += '\u001f';
		trace += PaymentRequest.OrigRefNum;
		trace += '\u001f';
		trace += common.readFromExt(PaymentRequest.ExtData, "TimeStamp");
		trace += '\u001f';
		trace += PaymentRequest.ECRTransID;
		trace += '\u001f';


		trace = removeUnuseUS(trace);
		return trace;
	}

	private static String makeAvs(PaymentRequest PaymentRequest)  
	{
		String avs="";
		
		avs += PaymentRequest.Zip;
		avs += '\u001f';
		avs += PaymentRequest.Street;
		avs += '\u001f';
		avs += PaymentRequest.Street2;
		avs = removeUnuseUS(avs);
		
		return avs;
	}

	private static String makeCashier(PaymentRequest PaymentRequest)  
	{
		String cashier="";

		cashier += PaymentRequest.ClerkID;
		cashier += '\u001f';
		cashier += common.readFromExt(PaymentRequest.ExtData, "ShiftID");
		cashier = removeUnuseUS(cashier);
		return cashier;
	}

	private static String makeCommerial(PaymentRequest PaymentRequest)  
	{
		String commercial="";
		commercial += PaymentRequest.PONum;
		commercial += '\u001f';
		commercial += common.readFromExt(PaymentRequest.ExtData, "CustomerCode");
		commercial += '\u001f';
		commercial += common.readFromExt(PaymentRequest.ExtData, "TaxExempt");
		commercial += '\u001f';
		commercial += common.readFromExt(PaymentRequest.ExtData, "TaxExemptID");
		commercial += '\u001f';
		commercial += common.readFromExt(PaymentRequest.ExtData, "MerchantTaxID");
		commercial += '\u001f';
		commercial += common.readFromExt(PaymentRequest.ExtData, "DestinationZipCode");
		commercial += '\u001f';
		commercial += common.readFromExt(PaymentRequest.ExtData, "ProductDescription");
		commercial = removeUnuseUS(commercial);
		return commercial;
	}
	
	private static String makeMOTO(PaymentRequest PaymentRequest)  
	{
		String moto="";
		
		moto += common.readFromExt(PaymentRequest.ExtData, "MOTOECommerceMode");
		moto += '\u001f';
		moto += common.readFromExt(PaymentRequest.ExtData, "MOTOECommerceTransType");
		moto += '\u001f';
		moto += common.readFromExt(PaymentRequest.ExtData, "ECommerceSecureType");
		moto += '\u001f';
		moto += common.readFromExt(PaymentRequest.ExtData, "MOTOECommerceOrderNum");
		moto += '\u001f';
		moto += common.readFromExt(PaymentRequest.ExtData, "Installments");
		moto += '\u001f';
		moto += common.readFromExt(PaymentRequest.ExtData, "CurrentInstallment");
		moto = removeUnuseUS(moto);
		return moto;	
	}

	private static String makeAdds(PaymentRequest PaymentRequest)  
	{
		String adds="";
		String Temp;

		Temp = common.readFromExt(PaymentRequest.ExtData, "TableNum");
		if (!Temp.isEmpty())
		{
			adds += "TABLE=" + Temp;
			adds += '\u001f';
		}; //"TABLE=1US"
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "GuestNum");
		if (!Temp.isEmpty())
		{
			adds += "GUEST=" + Temp;
			adds += '\u001f';
		}; 

		Temp = common.readFromExt(PaymentRequest.ExtData, "SignatureCapture");
		if (!Temp.isEmpty())
		{
			adds += "SIGN=" + Temp;
			adds += '\u001f';
		}; 

		Temp = common.readFromExt(PaymentRequest.ExtData, "TicketNum");
		if (!Temp.isEmpty())
		{
			adds += "TICKET=" + Temp;
			adds += '\u001f';
		};

		Temp = common.readFromExt(PaymentRequest.ExtData, "HRefNum");
		if (!Temp.isEmpty())
		{
			adds += "HREF=" + Temp;
			adds += '\u001f';
		};

		Temp = common.readFromExt(PaymentRequest.ExtData, "TipRequest");
		if (!Temp.isEmpty())
		{
			adds += "TIPREQ=" + Temp;
			adds += '\u001f';
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "SignUploadFlag");
		if (!Temp.isEmpty())
		{
			adds += "SIGNUPLOAD=" + Temp;
			adds += '\u001f';
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "ReportStatus");
		if (!Temp.isEmpty())
		{
			adds += "REPORTSTATUS=" + Temp;
			adds += '\u001f';
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "Token");
		if (!Temp.isEmpty())
		{
			adds += "TOKEN=" + Temp;
			adds += '\u001f';
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "TokenRequest");
		if (!Temp.isEmpty())
		{
			adds += "TOKENREQUEST=" + Temp;
			adds += '\u001f';
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "CardType");
		if (!Temp.isEmpty())
		{
			adds += "CARDTYPE=" + Temp;
			adds += '\u001f';
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "CardTypeBitmap");
		if (!Temp.isEmpty())
		{
			adds += "CARDTYPEBITMAP=" + Temp;
			adds += '\u001f';
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "PassthruData");
		if (!Temp.isEmpty())
		{
			adds += "PASSTHRUDATA=" + Temp;
			adds += '\u001f';
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "Odometer");
		if (!Temp.isEmpty())
		{
			adds += "ODOMETER=" + Temp;
			adds += '\u001f';
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "VehicleNo");
		if (!Temp.isEmpty())
		{
			adds += "VEHICLENO=" + Temp;
			adds += '\u001f';
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "JobNo");
		if (!Temp.isEmpty())
		{
			adds += "JOBNO=" + Temp;
			adds += '\u001f';
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "DriverID");
		if (!Temp.isEmpty())
		{
			adds += "DRIVERID=" + Temp;
			adds += '\u001f';
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "EmployeeNo");
		if (!Temp.isEmpty())
		{
			adds += "EMPLOYEENO=" + Temp;
			adds += '\u001f';
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "LicenseNo");
		if (!Temp.isEmpty())
		{
			adds += "LICENSENO=" + Temp;
			adds += '\u001f';
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "JobID");
		if (!Temp.isEmpty())
		{
			adds += "JOBID=" + Temp;
			adds += '\u001f';
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "DepartmentNo");
		if (!Temp.isEmpty())
		{
			adds += "DEPARTMENTNO=" + Temp;
			adds += '\u001f';
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "CustomerData");
		if (!Temp.isEmpty())
		{
			adds += "CUSTOMERDATA=" + Temp;
			adds += '\u001f';
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "UserID");
		if (!Temp.isEmpty())
		{
			adds += "USERID=" + Temp;
			adds += '\u001f';
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "VehicleID");
		if (!Temp.isEmpty())
		{
			adds += "VEHICLEID=" + Temp;
			adds += '\u001f';
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "ReturnReason");
		if (!Temp.isEmpty())
		{
			adds += "RETURNREASON=" + Temp;
			adds += '\u001f';
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "OrigTransDate");
		if (!Temp.isEmpty())
		{
			adds += "ORIGTRANSDATE=" + Temp;
			adds += '\u001f';
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "OrigPAN");
		if (!Temp.isEmpty())
		{
			adds += "ORIGPAN=" + Temp;
			adds += '\u001f';
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "OrigExpiryDate");
		if (!Temp.isEmpty())
		{
			adds += "ORIGEXPIRYDATE=" + Temp;
			adds += '\u001f';	
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "OrigTransTime");
		if (!Temp.isEmpty())
		{
			adds += "ORIGTRANSTIME=" + Temp;
			adds += '\u001f';	
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "DisProgPrompts");
		if (!Temp.isEmpty())
		{
			adds += "DISPROGPROMPTS=" + Temp;
			adds += '\u001f';	
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "GatewayID");
		if (!Temp.isEmpty())
		{
			adds += "GATEWAYID=" + Temp;
			adds += '\u001f';	
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "EntryModeBitmap");
		if (!Temp.isEmpty())
		{
			adds += "ENTRYMODEBITMAP=" + Temp;
			adds += '\u001f';	
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "GetSign");
		if (!Temp.isEmpty())
		{
			adds += "GETSIGN=" + Temp;
			adds += '\u001f';	
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "ReceiptPrint");
		if (!Temp.isEmpty())
		{
			adds += "RECEIPTPRINT=" + Temp;
			adds += '\u001f';
		}
		
		Temp = common.readFromExt(PaymentRequest.ExtData, "CPMode");
		if (!Temp.isEmpty())
		{
			adds += "CPMODE=" + Temp;
			adds += '\u001f';
		}

		adds = removeUnuseUS(adds);
		return adds;		
	}

	private static String makeChecks(PaymentRequest PaymentRequest)  
	{
		String checks="";
		checks += common.readFromExt(PaymentRequest.ExtData, "CheckSaleType");
		checks += '\u001f';
		checks += common.readFromExt(PaymentRequest.ExtData, "CheckRoutingNum");
		checks += '\u001f';
		checks += common.readFromExt(PaymentRequest.ExtData, "Account");
		checks += '\u001f';
		checks += common.readFromExt(PaymentRequest.ExtData, "CheckNum");
		checks += '\u001f';
		checks += common.readFromExt(PaymentRequest.ExtData, "CheckType");
		checks += '\u001f';
		checks += common.readFromExt(PaymentRequest.ExtData, "CheckIDType");
		checks += '\u001f';
		checks += common.readFromExt(PaymentRequest.ExtData, "CheckIDValue");
		checks += '\u001f';
		checks += common.readFromExt(PaymentRequest.ExtData, "Birth");
		checks += '\u001f';
		checks += common.readFromExt(PaymentRequest.ExtData, "PhoneNum");
		checks += '\u001f';
		checks += PaymentRequest.Zip;

		checks = removeUnuseUS(checks);
		return checks;
	}

	private static String removeUnuseUS(String Input) 
	{
		int i=0;
		while (i < Input.length())
		{
			if (Input.charAt(Input.length()-1-i) == '\u001f')
			{
				i++;
			}
			else
			{
				break;
			}
		}
		return  Input.substring(0, Input.length()-i);
	}

	
	private static String getEBTtype(String tag, PaymentRequest PaymentRequest)
	{
		String ebttype="";
		
		if (PaymentRequest.TenderType == 5) //TDR_EBTCASH
		{
			ebttype = "C"; //EBT_CASH
		}
		else if (PaymentRequest.TenderType == 4) //TDR_EBTFS
		{
			if (tag.compareTo("T")!=0)
			{
				ebttype = "F";
			}
			else
			{
				ebttype = "V";
			}

		}
		else if (PaymentRequest.TenderType == 9) //TDR_FSVOUCHER
		{
			if (tag.compareTo("T")==0)//TRUE
			{
				ebttype = "V";
			}
		}
		return ebttype;
	}
}
