// Stand-in for PaymentRequest of PAX's POSLink library (com.pax.poslink; no registry serves it): a
// payment for PosLink.ProcessTrans, with the fields packPayment sends. Amounts are in cents
// ("1000" is 10.00); ExtData holds optional XML elements such as "<TableNum>5</TableNum>".
package com.pax.poslink;

public class PaymentRequest {
	/** Index in common.slTrend: 1 CREDIT, 2 DEBIT, ... (-1: not set). */
	public int TenderType = -1;
	/** Index in common.slTrans, sent as its two-digit code: 1 SALE, 2 RETURN, ... (-1: not set). */
	public int TransType = -1;
	public String Amount = "";
	public String TipAmt = "";
	public String CashBackAmt = "";
	public String SurchargeAmt = "";
	public String TaxAmt = "";
	public String FuelAmt = "";
	public String ECRRefNum = "";
	public String InvNum = "";
	public String AuthCode = "";
	public String OrigRefNum = "";
	public String ECRTransID = "";
	public String Zip = "";
	public String Street = "";
	public String Street2 = "";
	public String ClerkID = "";
	public String PONum = "";
	public String ExtData = "";
}
