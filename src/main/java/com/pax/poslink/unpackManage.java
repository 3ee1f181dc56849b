/*
 * Unpacks the fields of a manage-command response into a ManageResponse and may also save a
 * signature to disk. unpack uses the pax_manage row for the command to place each incoming field
 * into one of 36 slots. It copies those slots into a MANAGEPAX_struct and then onto the response.
 * The ext data string is split on ASCII 31 and rebuilt as XML child elements. A non-empty
 * signature is written to a .sig file by saveSig, which reads the folder fields that unpack sets
 * first.
 */
package com.pax.poslink;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds per-call state: each unpack call overwrites all three fields, so one instance should not
 * serve overlapping calls.
 */
class unpackManage{
	

	/**
	 * Recreated at the start of every unpack, so no values carry over from an earlier response.
	 */
	private MANAGEPAX_struct m_managepax;
	/**
	 * Set by unpack and read by saveSig as the fallback base folder when SigSaveFolder does not
	 * exist.
	 */
	private String appFolder = ""; 
	private String SigSaveFolder= ""; 

	/**
	 * Returns 0 on success, or the negative saveSig code if writing the signature fails. ECR_CMD
	 * must be a valid row index of pax_manage. Any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int unpack(int ECR_CMD, String[] strField, ManageResponse pResponse, String sAppPath, String sSigSavePath){
		m_managepax = new MANAGEPAX_struct();  
		int i = 0;
		appFolder = sAppPath;
		SigSaveFolder = sSigSavePath;
		Log m_log = new Log();
		String[] sTemp = new String[m_managepax.getMembernum()];
		// Only the shorter of the two lengths is walked. For example, command 5 has 4 mappings;
		// with 6 incoming fields, fields 4 and 5 are ignored, and with 2 fields only command and
		// version are filled.
		int m_BodyLen = strField.length > pax_manage[ECR_CMD].length ?
				pax_manage[ECR_CMD].length : strField.length;

		// Slots that no mapping reaches stay "" rather than null, so the isEmpty and length checks
		// on extData and signature below are safe to call.
		for (i = 0; i < sTemp.length; i++) {
			sTemp[i] = "";
		}

		for (i = 0; i < m_BodyLen; i++) {
			// For example, row 7 sends incoming position 4 to slot 6, which becomes buttonnum.
			int n = pax_manage[ECR_CMD][i];
			// This check skips the -1 entries that make up the placeholder rows.
			if ((n >= 0) && (n < m_managepax.getMembernum())){
				sTemp[n] = strField[i];
			}
		}

		m_managepax.command = sTemp[0];
		m_managepax.version = sTemp[1];
		m_managepax.responseCode = sTemp[2];
		m_managepax.responseMsg = sTemp[3];
		m_managepax.sn = sTemp[4];
		// Only varvalue has its separators made visible; the other fields keep raw ASCII 31
		// characters.
		m_managepax.varvalue = Replace1F(sTemp[5]);
		m_managepax.buttonnum = sTemp[6];
		m_managepax.totallen = sTemp[7];
		m_managepax.resplen = sTemp[8];
		m_managepax.signature = sTemp[9];
		m_managepax.pinblock = sTemp[12];
		m_managepax.ksn = sTemp[13];
		m_managepax.entryMode = sTemp[14];
		m_managepax.track1 = sTemp[15];
		m_managepax.track2 = sTemp[16];
		m_managepax.track3 = sTemp[17];
		m_managepax.pan = sTemp[18];
		m_managepax.expiryDate = sTemp[19];
		m_managepax.QRCode = sTemp[20];
		m_managepax.Text = sTemp[21];
		m_managepax.emvData = sTemp[22];
		m_managepax.extData = sTemp[23];
		m_managepax.authorizeCard = sTemp[24];
		m_managepax.signatureFlag = sTemp[25];
		m_managepax.tagList = sTemp[26];
		m_managepax.ModelName = sTemp[27];
		m_managepax.FirmwareVer  = sTemp[28];
		m_managepax.MACAddress = sTemp[29];
		m_managepax.NumOfLinesPerScreen = sTemp[30];
		m_managepax.NumOfCharsPerLine = sTemp[31];
		m_managepax.varvalue1 = sTemp[32];
		m_managepax.varvalue2 = sTemp[33];
		m_managepax.varvalue3 = sTemp[34];
		m_managepax.varvalue4 = sTemp[35];

		pResponse.ButtonNum = m_managepax.buttonnum;
		pResponse.ResultCode = m_managepax.responseCode;
		pResponse.ResultTxt = m_managepax.responseMsg;
		pResponse.VarValue = m_managepax.varvalue;
		pResponse.SN = m_managepax.sn;
		pResponse.PinBlock = m_managepax.pinblock;		
		pResponse.KSN = m_managepax.ksn;
		pResponse.EntryMode = m_managepax.entryMode;
		
		pResponse.Track1Data = m_managepax.track1;
		pResponse.Track2Data = m_managepax.track2;
		pResponse.Track3Data = m_managepax.track3;
		pResponse.ExpiryDate = m_managepax.expiryDate;
		pResponse.PAN = m_managepax.pan;
		pResponse.QRCode=m_managepax.QRCode;
		pResponse.Text=m_managepax.Text;
		pResponse.EMVData = m_managepax.emvData;
		
		pResponse.AuthorizationResult = m_managepax.authorizeCard;
		pResponse.SignatureFlag = m_managepax.signatureFlag;		
		
		pResponse.TagList = m_managepax.tagList;
		pResponse.ModelName = m_managepax.ModelName;
		pResponse.PrimaryFirmVersion = m_managepax.FirmwareVer;
		pResponse.MacAddress = m_managepax.MACAddress;
		pResponse.LinesPerScreen = m_managepax.NumOfLinesPerScreen;
		pResponse.CharsPerLine = m_managepax.NumOfCharsPerLine;
		
		pResponse.VarValue1 = m_managepax.varvalue1;
		pResponse.VarValue2 = m_managepax.varvalue2;
		pResponse.VarValue3 = m_managepax.varvalue3;
		pResponse.VarValue4 = m_managepax.varvalue4;
		// Ext data is turned into an XML fragment only when present; otherwise pResponse.ExtData
		// is left untouched.
		if (!m_managepax.extData.isEmpty()) {  
			String fs = String.valueOf((char) 31);

			// For example, "TABLE=5", a separator, then "GUEST=2" gives two entries.
			String[] strExtData = m_managepax.extData.split(fs);

			Document doc = null;
			try {
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				doc = builder.newDocument();
			} catch (ParserConfigurationException e) {
				Log.exceptionLog(e);
			}
			Element root = doc.createElement("ExtData");
			doc.appendChild(root);
			for (i = 0; i < strExtData.length; i++) {
				String tempStr = strExtData[i];
				// Entries without '=' are dropped. The split happens at the first '=', so a value
				// may itself contain '='.
				int index = tempStr.indexOf("=");
				if (index == -1){	
					continue;
				}
				String strKey = tempStr.substring(0, index);
				String strValue = tempStr.substring(index + 1);
				// Known keys get renamed elements, and other keys become element names unchanged.
				// A key that is not a valid XML name makes createElement throw a DOMException,
				// which is not caught here.
				if ("TABLE".equals(strKey)){
					Element element = doc.createElement("TableNum");
					element.appendChild(doc.createTextNode(strValue));
					root.appendChild(element);
				}else if ("GUEST".equals(strKey)){
					Element element = doc.createElement("GuestNum");
					element.appendChild(doc.createTextNode(strValue));
					root.appendChild(element);
				}else if ("TICKET".equals(strKey)){
					Element element = doc.createElement("TicketNum");
					element.appendChild(doc.createTextNode(strValue));
					root.appendChild(element);
				}else if ("DISAMT".equals(strKey)){
					Element element = doc.createElement("DisamtNum");
					element.appendChild(doc.createTextNode(strValue));
					root.appendChild(element);
				}else if ("CHGAMT".equals(strKey)){
					Element element = doc.createElement("ChgamtNum");
					element.appendChild(doc.createTextNode(strValue));
					root.appendChild(element);
				}else if ("SIGNSTATUS".equals(strKey)){
					Element element = doc.createElement("SignStatusNum");
					element.appendChild(doc.createTextNode(strValue));
					root.appendChild(element);
				}else if ("FPS".equals(strKey)){
					Element element = doc.createElement("FPSOffline");
					element.appendChild(doc.createTextNode(strValue));
					root.appendChild(element);
				}else if ("FPSSIGN".equals(strKey)){
					Element element = doc.createElement("FPSSignStatusNum");
					element.appendChild(doc.createTextNode(strValue));
					root.appendChild(element);
				}else if ("FPSRECEIPT".equals(strKey)){
					Element element = doc.createElement("FPSReceiptModeNum");
					element.appendChild(doc.createTextNode(strValue));
					root.appendChild(element);
				}else if ("REPORTSTATUS".equals(strKey)){
					Element element = doc.createElement("ReportStatusNum");
					element.appendChild(doc.createTextNode(strValue));
					root.appendChild(element);
				}else if ("TOKEN".equals(strKey)){
					Element element = doc.createElement("Token");
					element.appendChild(doc.createTextNode(strValue));
					root.appendChild(element);
				}else{ 
					Element element = doc.createElement(strKey);
					element.appendChild(doc.createTextNode(strValue));
					root.appendChild(element);
				}
			}

			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transformer;
			String xmlstr = "";
			try {
				transformer = transFactory.newTransformer();
				DOMSource domSource = new DOMSource(doc);
				// With no indentation and no declaration, the output starts directly with the root
				// tag, which the fixed offsets below depend on.
				transformer.setOutputProperty(OutputKeys.INDENT, "no");
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
				PrintWriter pw = new PrintWriter(outputStream);
				transformer.transform(domSource, new StreamResult(pw));
				// The bytes are decoded with the platform default charset.
				xmlstr = outputStream.toString();
			} catch (TransformerConfigurationException e) {
				Log.exceptionLog(e);
			} catch (IllegalArgumentException e) {
				Log.exceptionLog(e);
			} catch (TransformerException e) {
				Log.exceptionLog(e);
			}
			// strip the surrounding <ExtData> and </ExtData> tags
			if (xmlstr.length() < 12){
				// Output shorter than 12 characters, such as a childless root written as a
				// self-closed tag, gives an empty ExtData so that substring cannot go out of
				// range.
				pResponse.ExtData = "";
			}else{
				// Drops the 9-character opening tag and the 10-character closing tag. For example,
				// "<ExtData><TableNum>5</TableNum></ExtData>" becomes "<TableNum>5</TableNum>".
				pResponse.ExtData = xmlstr.substring(9, xmlstr.length() - 10);
			}
		}
		// On failure the method returns early. By then the other response fields are already set,
		// but SigFileName is not.
		if (0 < m_managepax.signature.length()) {
			StringBuffer sigPath = new StringBuffer("");
			int ret = saveSig(m_managepax.totallen, m_managepax.resplen, m_managepax.signature, sigPath);
			if (ret < 0) {
				m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "save sig error =" + ret);
				return ret;
			}
			pResponse.SigFileName = sigPath.toString();
		}
		return 0;
	}

	/**
	 * Picks the target folder, makes a unique timestamped name, writes strSig, and puts the path
	 * into sigaturePath. It returns -2 when SigSaveFolder is missing and appFolder is empty, -3
	 * when appFolder does not exist, -1 on an I/O failure, and 0 on success.
	 */
	private int saveSig(String Totallen, String resplen, String strSig, StringBuffer sigaturePath) {
		Log m_log = new Log();
		String fs = " ";

		// An empty SigSaveFolder names no existing directory, so it falls through to the appFolder
		// branch.
		File destDir = new File(SigSaveFolder);
		if (!destDir.exists()) {
			if (this.appFolder.length() != 0) {
				File dir = new File(this.appFolder);
				if (dir.exists()) {
					if ((!this.appFolder.endsWith("/")) && (!this.appFolder.endsWith("\\")) &&
							(this.appFolder.length() > 0)) {
						// For example, "/data/app" becomes "/data/app/img/receipt/". A folder that
						// already ends in a slash or backslash has the subpath appended directly.
						fs = String.valueOf(this.appFolder) + "/" + "img" + "/" + "receipt" + "/";
					}else {
						fs = String.valueOf(this.appFolder) + "img" + "/" + "receipt" + "/";
					}
				}else {
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "The sig save path invalid");
					return -3;
				}
			}else {
				return -2;
			}
		}else {
			if ((!this.SigSaveFolder.endsWith("/")) && (!this.SigSaveFolder.endsWith("\\")) &&
					(this.SigSaveFolder.length() > 0)) {
				// For example, "sigs" becomes "sigs/", so the file name can be appended directly.
				fs = String.valueOf(this.SigSaveFolder) + "/";
			}else {
				fs = this.SigSaveFolder;
			}

		}

		// Creates img/receipt under appFolder when needed. An existing folder is left as it is.
		new File(fs).mkdirs();

		String fixf = ".sig";
		Date filedate = new Date();                  
		// Saves within the same second produce the same 14-digit name.
		// The suffix loop below resolves that.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");  
		String curdate = sdf.format(filedate);            
		String filename = String.valueOf(fs) + curdate + fixf;

		File myFilePath = new File(filename);
		int count = 0;

		// add a numeric suffix until the file name is unused
		while (myFilePath.exists()) {
			// The first collision yields curdate_0.sig, then curdate_1.sig, and so on, until a
			// name is free.
			filename = String.valueOf(fs) + curdate + "_" + count + fixf;
			count++;
			myFilePath = new File(filename);
		}

		try {
			myFilePath.createNewFile();
		} catch (IOException e1) {
			Log.exceptionLog(e1);
			return -1;
		}
		FileWriter myFileWriter;

		try {
			// This reopens the empty file made by createNewFile for writing, truncating it.
			myFileWriter = new FileWriter(filename);
		} catch (IOException e){
			Log.exceptionLog(e);
			return -1;
		}

		PrintWriter myPrintWriter = new PrintWriter(myFileWriter);

		// The signature text is written exactly as received, using the platform default encoding.
		myPrintWriter.print(strSig);
		myPrintWriter.flush();
		myPrintWriter.close();

		// The buffer is cleared first so the caller receives only the new path, even if the buffer
		// was reused.
		sigaturePath.delete(0, sigaturePath.length());
		sigaturePath.append(filename);

		return 0;
	}

	/**
	 * Member order matches the slot numbers that unpack copies from, so slot n in pax_manage
	 * refers to the n-th assignment there.
	 */
	class MANAGEPAX_struct {
		public String command;
		public String version;
		public String responseCode;
		public String responseMsg;
		public String sn;
		public String varvalue;
		public String buttonnum;
		public String totallen;
		public String resplen;
		public String signature;
		public String pinblock;
		public String ksn;
		public String entryMode;
		public String track1;
		public String track2;
		public String track3;
		public String pan;
		public String expiryDate;
		public String QRCode;
		public String Text;
		public String emvData;
		public String extData;
		public String authorizeCard;
		public String signatureFlag;
		public String tagList;
		public String ModelName;
		public String FirmwareVer;
		public String MACAddress;
		public String NumOfLinesPerScreen;
		public String NumOfCharsPerLine;
		public String varvalue1;
		public String varvalue2;
		public String varvalue3;
		public String varvalue4;
		/**
		 * Sizes the slot array in unpack through getMembernum, allowing slot indices 0 to 35.
		 */
		private static final int MEMBER_NUM = 36;

		/**
		 * Every member starts as "", so unmapped fields reach the response as empty strings, not
		 * null.
		 */
		MANAGEPAX_struct(){
			this.command = "";
			this.version = "";
			this.responseCode = "";
			this.responseMsg = "";
			this.sn = "";
			this.varvalue = "";
			this.buttonnum = "";
			this.totallen = "";
			this.resplen = "";
			this.signature = "";
			this.pinblock = "";
			this.ksn = "";
			this.entryMode = "";
			this.track1 = "";
			this.track2 = "";
			this.track3 = "";
			this.pan = "";
			this.expiryDate = "";
			this.QRCode = "";
			this.Text = "";
			this.emvData = "";
			this.extData = "";
			this.authorizeCard = "";
			this.signatureFlag = "";
			this.tagList = "";
			this.ModelName = "";
			this.FirmwareVer = "";
			this.MACAddress = "";
			this.NumOfLinesPerScreen = "";
			this.NumOfCharsPerLine = "";
			this.varvalue1 = "";
			this.varvalue2 = "";
			this.varvalue3 = "";
			this.varvalue4 = "";
		}

		public int getMembernum() { return 36; }

	}

	/**
	 * Replaces each ASCII 31 character with the text "[US]". replaceAll treats the pattern as a
	 * regex, but this character has no special meaning there, so it matches literally. For
	 * example, "A" + (char)31 + "B" becomes "A[US]B".
	 */
	private static String Replace1F(String sTemp) {
		String tmp = new StringBuilder(String.valueOf((char)31)).toString();
		return sTemp.replaceAll(tmp, "[US]");
	}	
	// per command: response field position -> MANAGEPAX_struct member index
	static int[][] pax_manage = {
		{-1},
		{0, 1, 2, 3, 4, 27, 28, 29, 30, 31, 23},
		{-1},
		{0, 1, 2 ,3, 5, 32, 33, 34, 35},
		{-1},
		{0, 1, 2, 3},
		{-1},
		{0, 1, 2, 3, 6},
		{-1},
		{0, 1, 2, 3, 7, 8, 9},
		{-1},
		{0, 1, 2, 3},
		{-1},
		{0, 1, 2, 3},
		{-1},
		{0, 1, 2, 3},
		{-1},
		{0, 1, 2, 3},
		{-1},
		{0, 1, 2, 3}, 
		{-1},
		{0, 1, 2, 3}, 
		{-1},
		{0, 1, 2, 3},
		{-1},
		{0, 1, 2, 3},
		{-1},
		{0, 1, 2, 3},
		{-1},
		{0, 1, 2, 3, 12, 13},
		{-1},
		{0, 1, 2, 3, 14, 15, 16, 17, 18, 19, 20, 13},
		{-1},
		{0, 1, 2, 3},
		{-1},
		{-1},
		{-1},
		{0, 1, 2, 3, 21},
		{-1},
		{0, 1, 2, 3},
		{-1},
		{0, 1, 2, 3, 24, 25, 12, 13, 22, 23},
		{-1},	
		{0, 1, 2, 3, 24, 25, 22, 23},
		{-1},
		{0, 1, 2, 3, 23},
		{-1},
		{0, 1, 2, 3, 22, 23},
		{-1},
		{0, 1, 2, 3, 26, 23},
		{-1},
		{0, 1, 2, 3, 14, 15, 16, 17, 18, 19, 20, 13, 22, 23},
		{-1},
		{0, 1, 2, 3, 23},
		{-1},
		{0, 1, 2, 3},
		{-1},
		{0, 1, 2, 3, 6}
	};
}
