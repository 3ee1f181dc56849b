/*
 * Runs one terminal transaction: the caller fills one request field and a CommSetting, then calls
 * ProcessTrans. ProcessTrans packs the request into a list of strings, picks a ProcessBase
 * subclass by comm type, runs it, and unpacks the reply text into the matching response field.
 * packTrans records which request kind was sent, and unpackTrans uses that to choose a parser.
 * m_transResult is shared with the process object and holds the message of whichever step failed.
 * Code becomes OK only at the end of a successful unpack.
 */
package com.pax.poslink;

import java.util.ArrayList;

/*
 * poslink interface
 *
 */
public class PosLink
{
	final static String SDKVERSION = "";
	/**
	 * Used only when the comm type is BLUETOOTH, where both are handed to ProcessBt together with
	 * the MAC address.
	 */
	private Object context = null;
	private Class<?> contextType = null;

	private ProcessBase process = null;
	
	/**
	 * Parsed again from the comm setting on each run. It becomes -1 when the text is not a number,
	 * and initTran treats -1 as no time limit.
	 */
	private int timeOut = -1;
	
	/**
	 * One timer is reused across runs. It is given to each new process and purged when a run ends.
	 */
	private MTimer timer = new MTimer();	

	/**
	 * packTrans checks these in the order payment, manage, batch, report, so only the first
	 * non-null request is sent and any others are ignored.
	 */
	public PaymentRequest PaymentRequest = null;
	public ManageRequest ManageRequest = null;
	public BatchRequest BatchRequest = null;
	public ReportRequest ReportRequest = null;

	/**
	 * All are reset to null at the start of every ProcessTrans. Only the one matching the sent
	 * request is filled, and it is set back to null if its unpack fails.
	 */
	public PaymentResponse PaymentResponse = null;
	public ManageResponse ManageResponse = null;
	public BatchResponse BatchResponse = null;
	public ReportResponse ReportResponse = null;

	public String appDataFolder = "";

	/**
	 * Written by packTrans and read by unpackTrans to choose the parser.
	 */
	private processType m_ProcessType = processType.UNKNOWN;
	private ArrayList<String> m_sRequest = new ArrayList<String>();
	private String m_sResponse = "";
	/**
	 * Shared with the process through setTransResult. After process() it is replaced by whatever
	 * object the process then holds.
	 */
	private ProcessTransResult m_transResult = new ProcessTransResult();
	private CommSetting commsetting = null;
	/**
	 * Static, so every instance sees it. It is set once the setting is known and cleared only on
	 * the normal completion path, so it keeps its value after early returns and exceptions.
	 */
	private static String m_currentCommType = ""; 

	private Log m_log;

	public static final String TIMEOUT_SET_ERROR = "TIMEOUT SET ERROR";
	
	public PosLink()
	{
	}

	public PosLink(Object context, Class<?> contextType)
	{
		this.context = context;
		this.contextType = contextType;
	}

	public static String getCurrentCom()
	{
		return m_currentCommType;
	}

	
	/**
	 * Stores the reference without checking it and always returns true. A missing setting is only
	 * detected when ProcessTrans runs.
	 */
	public boolean SetCommSetting(CommSetting commsetting)
	{
		this.commsetting = commsetting;
		return true;
	}
	
	public CommSetting GetCommSetting()
	{
		return commsetting;
	}

	/**
	 * Starts each run as ERROR/"UNKNOWN ERROR", so any early return reports failure unless a later
	 * step writes a more specific message.
	 */
	private void initTrans()
	{
		m_transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
		m_transResult.Msg = "UNKNOWN ERROR";

		if(m_sRequest != null)
			m_sRequest.clear();
		m_sResponse = "";
		
	}

	private void initLog()
	{
		m_log = new Log();
	}
	
	private void initResponse()
	{
		PaymentResponse = null;
		ManageResponse = null;
		BatchResponse = null;
		ReportResponse = null;
	}
	
	/**
	 * Only sets a flag on the process created by the latest run, which that process must poll.
	 * Before the first ProcessTrans there is no process and the call does nothing.
	 */
	public void CancelTrans()
	{
		if (process != null)
			process.CancelTrans();
	}
	
	/**
	 * Returns -1 when no process exists yet; otherwise it hands off to the read-once status in
	 * ProcessBase.
	 */
	public int GetReportedStatus()
	{
		if (process != null)
		return process.GetReportedStatus();
		
		return -1;
	}
	
	/**
	 * The steps run in a fixed order: reset state, check the setting, pack, parse the timeout,
	 * create the transport, run it, and unpack a non-empty reply.
	 */
	public ProcessTransResult ProcessTrans()
	{
		initTrans();
		
		initResponse();
		
		initLog();

		m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "ProcessTrans Start...");
		m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "SDK VERSION:V1.01.01_20161230");

		if (commsetting == null)
		{
			m_transResult.Msg = "NO COMM SETTING";
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), m_transResult.Msg);
			m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "ProcessTrans End...");
			return m_transResult;
		}

		String commtype = commsetting.getType();
		m_currentCommType = commtype;

		// Packing happens before any transport is created, so a bad request fails without opening
		// a connection.
		int iRet = packTrans();
		if (iRet < 0)
		{
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "packTrans error" + iRet);
			m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "ProcessTrans End...");
			return m_transResult;
		}

		// For example, "60000" becomes 60000, while "abc" is logged and becomes -1, meaning no
		// limit.
		String timeout = commsetting.getTimeOut();
		try {
			timeOut = Integer.parseInt(timeout);
		} catch (NumberFormatException e) {
			Log.exceptionLog(e);
			timeOut = -1;
		}

		// Comm types must match exactly, including case; anything else ends the run with "UNKNOWN
		// COMM TYPE".
		if (commtype.compareTo("UART") == 0)
		{
			process = new ProcessUart(commsetting.getSerialPort(), commsetting.getBaudRate());
		}
		else if (commtype.compareTo("TCP") == 0 || commtype.compareTo("SSL") == 0 || commtype.compareTo("HTTP") == 0 || commtype.compareTo("HTTPS") == 0)
		{
			String DestIP = commsetting.getDestIP();
			int DestPort;
			try {
				// A port that is not a number ends the run before a connection is attempted.
				DestPort = Integer.parseInt(commsetting.getDestPort());
			} catch (NumberFormatException e) {
				Log.exceptionLog(e);
				m_transResult.Msg = "INVALID DEST PORT";
				m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), m_transResult.Msg);
				m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "ProcessTrans End...");
				return m_transResult;
			}
			m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "CommType = " + commsetting.getType() + "" + DestIP + ", Port = " + DestPort + ", timeout = " + timeOut);
			if(commtype.equals("TCP"))
			{
			    process = new ProcessTcp(DestIP, DestPort);
			}
			else if(commtype.equals("SSL"))
			{
			    process = new ProcessSsl(DestIP, DestPort);
			}
			else if(commtype.equals("HTTP"))
			{
			    process = new ProcessHttp(DestIP, DestPort);
			}
			else if(commtype.equals("HTTPS"))
			{
			    process = new ProcessHttps(DestIP, DestPort);
			}
		}
		else if (commtype.compareTo("BLUETOOTH") == 0)
		{
			process = new ProcessBt(context, contextType, commsetting.getMacAddr());
		}
		else
		{
			m_transResult.Msg = "UNKNOWN COMM TYPE";
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), m_transResult.Msg);
			m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "ProcessTrans End...");
			return m_transResult;
		}		

		// The result object, request list and timer must all be set before process(), because the
		// subclass reads them while it runs.
		process.setTransResult(m_transResult);
		process.setRequestList(m_sRequest);
		process.initTimer(timer, timeOut);
		
		try
		{
			m_transResult = process.process();
			// The result that counts is the object the process holds afterward, not the value
			// process() returned.
			m_transResult = process.getTransResult();
		}
		catch (Exception e)
		{
			// On an exception the timer is stopped and the current result is returned. No
			// unpacking takes place, and the static comm type is not cleared.
			process.purgeAndCancel(timer);
			Log.exceptionLog(e);
			return m_transResult;
		}

		m_sResponse = process.getResponse();

		// With an empty reply the result stays as the process left it, and every response field
		// remains null.
		if (m_sResponse.length() > 0)
		{
			unpackTrans();
		}
		
		m_currentCommType = "";
		m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "ProcessTrans End...");
		process.purgeAndCancel(timer);
		return m_transResult;
	}

	/**
	 * Returns the packer's code, where a negative value means failure. The message is set to "PACK
	 * ERROR n" even on success, for example -3 gives "PACK ERROR -3"; a successful unpack later
	 * overwrites it with "SUCC".
	 */
	private int packTrans()
	{
		if (PaymentRequest != null)
		{
			ArrayList<String> sRequest = new ArrayList<String>();
			int iRet = packPayment.pack(PaymentRequest, sRequest);
			m_sRequest = sRequest;
			m_transResult.Msg = "PACK ERROR " + iRet;
			m_ProcessType = processType.PAYMENT;
			if (iRet < 0)
			{
				m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Pack paymentrequest error =" + iRet);
			}

			return iRet;
		}
		else if (ManageRequest != null)
		{
			ArrayList<String> sRequest = new ArrayList<String>();
			int iRet = packManage.pack(ManageRequest, sRequest);
			// The manage packer's -996 is reported as "READ ERROR" rather than as a generic pack
			// error.
			if (iRet == -996)
			{
				m_transResult.Msg = "READ ERROR";
			}
			else
			{
				m_transResult.Msg = "PACK ERROR " + iRet;
			}
			m_sRequest = sRequest;
			m_ProcessType = processType.MANAGE;
			if (iRet < 0)
			{
				m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Pack ManageRequest error =" + iRet);
			}

			return iRet;
		}
		else if (BatchRequest != null)
		{
			ArrayList<String> sRequest = new ArrayList<String>();
			int iRet = packBatch.pack(BatchRequest, sRequest);
			m_sRequest = sRequest;
			m_transResult.Msg = "PACK ERROR " + iRet;
			m_ProcessType = processType.BATCH;
			if (iRet < 0)
			{
				m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Pack batchrequest error =" + iRet);
			}

			return iRet;
		}
		else if (ReportRequest != null)
		{
			ArrayList<String> sRequest = new ArrayList<String>();
			int iRet = packReport.pack(ReportRequest, sRequest);
			m_sRequest = sRequest;
			m_transResult.Msg = "PACK ERROR " + iRet;
			m_ProcessType = processType.REPORT;
			if (iRet < 0)
			{
				m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Pack reportrequest error =" + iRet);
			}

			return iRet;
		}
		else
		{
			m_ProcessType = processType.UNKNOWN;
			m_transResult.Msg = "REQUESTNOTSET ERROR";
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), m_transResult.Msg);
			// -1002 means no request field was set; ProcessTrans stops before creating any
			// transport.
			return -1002;
		}
	}

	/**
	 * Splits the reply into fields, reads a two-digit count from the header, and hands both to the
	 * parser chosen by m_ProcessType.
	 */
	private void unpackTrans()
	{
		// At least three characters are needed before the header can be cut.
		if (m_sResponse.length() < 3)
		{
			m_transResult.Msg = "UNPACK DATA LEN <3";
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), m_transResult.Msg);
			return;
		}

		String sLen = m_sResponse.substring(0, 3);

		// fields are separated by FS (0x1C)
		String sItems[] = m_sResponse.split(String.format("%c", '\u001c'));
		// Characters 1 and 2 of the first field are parsed as the count passed to each unpacker.
		// For example, a first field "A12" gives 12.
		String sHrCount = sItems[0].substring(1, 3);
		int iHrCount = 0;

		try
		{
			iHrCount = Integer.parseInt(sHrCount);
		}
		catch (NumberFormatException e)
		{
			Log.exceptionLog(e);
			// Only PaymentResponse is nulled here; the other response fields are already null from
			// initResponse.
			PaymentResponse = null;
			m_transResult.Msg = "UNPACK ERROR";
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), m_transResult.Msg);
			return;
		}
		
		if (m_ProcessType == processType.PAYMENT)
		{
			unpackPayment pay = new unpackPayment();
			// The payment parser needs the request's TenderType, so a missing request aborts
			// before parsing.
			if (PaymentRequest == null)
			{
				PaymentResponse = null;
				m_transResult.Msg = "INVALID REQUEST";
				m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), m_transResult.Msg);
				return;
			}
			PaymentResponse = new PaymentResponse();
			int iRet = pay.unpack(iHrCount, sItems, PaymentResponse, PaymentRequest.TenderType);

			if (iRet < 0)
			{
				PaymentResponse = null;
				m_transResult.Msg = "UNPACK ERROR";
				m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "unpack PaymentResponse Error =" + iRet);
				return;
			}

			String strTrans = "TransType(NULL)";
			String strTrend = "TenderType(NULL)";
			// This block only builds log text. Its try keeps an exception, such as a null
			// ResultCode, from turning a successful parse into a failure.
			try
			{
				// Indexes outside the name tables fall back to the "(NULL)" placeholders instead
				// of throwing.
				if (PaymentRequest.TransType >= 0 && PaymentRequest.TransType < common.slTrans.length)
				{
					strTrans = common.slTrans[PaymentRequest.TransType];
				}
				if (PaymentRequest.TenderType >= 0 && PaymentRequest.TenderType < common.slTrend.length)
				{
					strTrend = common.slTrend[PaymentRequest.TenderType];
				}
				if (PaymentResponse.ResultCode.compareTo("000000") == 0)
				{
					m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Payment_" + strTrend + "_" + strTrans + " Success!");
				}
				else
				{
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Payment_" + strTrend + "_" + strTrans + " Fail!,ResultTxt =" + PaymentResponse.ResultTxt);
				}
			}
			catch (Exception e)
			{
				Log.exceptionLog(e);
			}
		}
		else if (m_ProcessType == processType.MANAGE)
		{
			unpackManage man = new unpackManage();
			ManageResponse = new ManageResponse();
			int iRet = man.unpack(iHrCount, sItems, ManageResponse, appDataFolder, ManageRequest.SigSavePath);
			if (iRet < 0)
			{
				m_transResult.Msg = "UNPACK ERROR";
				ManageResponse = null;
				m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "unpack ManageResponse Error =" + iRet);
				return;
			}

			String strTrans = "TransType(NULL)";
			String strTrend = "EDCType(NULL)";
			try
			{
				// Manage transaction types are 1-based, so TransType 1 maps to slManageTrans[0].
				if (ManageRequest.TransType >= 1 && ManageRequest.TransType <= common.slManageTrans.length)
				{
					strTrans = common.slManageTrans[ManageRequest.TransType - 1];
				}
				if (ManageRequest.EDCType >= 0 && ManageRequest.EDCType < common.slTrend.length)
				{
					strTrend = common.slTrend[ManageRequest.EDCType];
				}
				if (ManageResponse.ResultCode.compareTo("000000") == 0)
				{
					m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(),"Manage_" + strTrans + "_" + strTrend + " Success!");
				}
				else
				{
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(),"Manage_" + strTrans + "_" + strTrend + " Fail!,ResultTxt =" + ManageResponse.ResultTxt);
				}
			}
			catch (Exception e)
			{
				Log.exceptionLog(e);
			}
		}
		else if (m_ProcessType == processType.BATCH)
		{
			unpackBatch batch = new unpackBatch();
			BatchResponse = new BatchResponse();
			int iRet = batch.unpack(iHrCount, sItems, BatchResponse);
			if (iRet < 0)
			{
				BatchResponse = null;
				m_transResult.Msg = "UNPACK ERROR";
				m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "unpack BatchResponse Error =" + iRet);
				return;
			}

			String strTrans = "TransType(NULL)";
			String strTrend = "EDCType(NULL)";
			try
			{
				if (BatchRequest.TransType >= 1 && BatchRequest.TransType <= common.slBatchTrans.length)
				{
					strTrans = common.slBatchTrans[BatchRequest.TransType - 1];
				}
				if (BatchRequest.EDCType >= 0 && BatchRequest.EDCType < common.slTrend.length)
				{
					strTrend = common.slTrend[BatchRequest.EDCType];
				}
				if (BatchResponse.ResultCode.compareTo("000000") == 0)
				{
					m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(),"Batch_" + strTrans + "_" + strTrend + " Success!");
				}
				else
				{
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(),"Batch_" + strTrans + "_" + strTrend + " Fail!,ResultTxt =" + BatchResponse.ResultTxt);
				}
			}
			catch (Exception e)
			{
				Log.exceptionLog(e);
			}
		}
		else if (m_ProcessType == processType.REPORT)
		{
			unpackReport report = new unpackReport();
			if (ReportRequest == null)
			{
				m_transResult.Msg = "INVALID REQUEST";
				ReportResponse = null;
				m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Invalid ptr of REPORT REQUEST");
				return;
			}
			ReportResponse = new ReportResponse();
			int iRet = report.unpack(iHrCount, sItems, ReportResponse, ReportRequest.EDCType);
			if (iRet < 0)
			{
				ReportResponse = null;
				m_transResult.Msg = "UNPACK ERROR";
				m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "unpack ReportResponse Error =" + iRet);
				return;
			}

			String strTrans = "TransType(NULL)";
			String strTrend = "EDCType(NULL)";
			String strCard = "CardType(NULL)";
			String strPayment = "PaymentType(NULL)";
			try
			{
				// Report names use slTrend_x for the EDC type, unlike the other branches, which
				// use slTrend.
				if (ReportRequest.TransType >= 1 && ReportRequest.TransType <= common.slReportTrans.length)
				{
					strTrans = common.slReportTrans[ReportRequest.TransType - 1];
				}
				if (ReportRequest.EDCType >= 0 && ReportRequest.EDCType < common.slTrend_x.length)
				{
					strTrend = common.slTrend_x[ReportRequest.EDCType];
				}
				if (ReportRequest.CardType >= 1 && ReportRequest.CardType <= common.slCardType.length)
				{
					strCard = common.slCardType[ReportRequest.CardType - 1];
				}
				if (ReportRequest.PaymentType >= 1 && ReportRequest.PaymentType <= common.slTrans.length)
				{
					strPayment = common.slTrans[ReportRequest.PaymentType];
				}
				if (ReportResponse.ResultCode.compareTo("000000") == 0)
				{
					m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(),"Report_" + strTrans + "_" + strTrend + "_" + strCard + "_" + strPayment + " Success!");
				}
				else
				{
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(),"Report_" + strTrans + "_" + strTrend + "_" + strCard + "_" + strPayment + " Fail!,ResultTxt =" + ReportResponse.ResultTxt);
				}
			}
			catch (Exception e)
			{
				Log.exceptionLog(e);
			}
		}
		else
		{
			m_transResult.Msg = "INVALID PROCESS TYPE";
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), m_transResult.Msg);
			return;
		}
		// OK is set whenever parsing succeeded, even when the terminal's ResultCode is not
		// "000000"; that code only picks the log level.
		m_transResult.Code = ProcessTransResult.ProcessTransResultCode.OK;
		m_transResult.Msg = "SUCC";
		return;
	}
}
