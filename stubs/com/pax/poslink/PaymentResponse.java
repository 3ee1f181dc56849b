// Stand-in for PaymentResponse of PAX's POSLink library (com.pax.poslink; no registry serves it):
// the terminal's answer to a PaymentRequest, as unpackPayment reads it.
package com.pax.poslink;

public class PaymentResponse {
	/** "000000" when the terminal approved. */
	public String ResultCode = "";
	public String ResultTxt = "";
	public String HostCode = "";
	public String Message = "";
	public String AuthCode = "";
	/** The host's reference number, for a later void or return (PaymentRequest.OrigRefNum). */
	public String RefNum = "";
	public String ApprovedAmount = "";
	public String RemainingBalance = "";
	/** The card number with all but its last four digits masked. */
	public String BogusAccountNum = "";
	/** The card type's name, as in ReportRequest.ParseCardType ("VISA", "MASTERCARD", ...). */
	public String CardType = "";
	/** The terminal's own number for the transaction. */
	public String TransNum = "";
	/** The request's ECRRefNum, echoed. */
	public String ECRRefNum = "";
	public String Timestamp = "";
}
