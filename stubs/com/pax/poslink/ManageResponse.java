// Stand-in for ManageResponse of PAX's POSLink library (com.pax.poslink; no registry serves it):
// the terminal's answer to a ManageRequest, as unpackManage fills it.
package com.pax.poslink;

public class ManageResponse {
	public String ResultCode = "";
	public String ResultTxt = "";
	public String ButtonNum = "";
	public String VarValue = "";
	public String VarValue1 = "";
	public String VarValue2 = "";
	public String VarValue3 = "";
	public String VarValue4 = "";
	public String SN = "";
	public String ModelName = "";
	public String PrimaryFirmVersion = "";
	public String MacAddress = "";
	public String LinesPerScreen = "";
	public String CharsPerLine = "";
	public String PinBlock = "";
	public String KSN = "";
	public String EntryMode = "";
	public String Track1Data = "";
	public String Track2Data = "";
	public String Track3Data = "";
	public String PAN = "";
	public String ExpiryDate = "";
	public String QRCode = "";
	public String Text = "";
	public String EMVData = "";
	public String AuthorizationResult = "";
	public String SignatureFlag = "";
	public String TagList = "";
	public String ExtData = "";
	public String SigFileName = "";
}
