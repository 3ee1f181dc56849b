/*
 * Holds the fields of a report query, where -1 or an empty string means not set, and maps option
 * names to those numeric codes. Each Parse method trims both sides, looks for an exact match in a
 * table of common and returns -1 when none matches. EDC and payment types return the zero-based
 * table index; card and transaction types return the index plus one.
 */
package com.pax.poslink;

public class ReportRequest {
	public int TransType =-1;          // 查单类型
	public int EDCType =-1;            // EDC类型
	public int CardType =-1;           // 卡类型
	public int PaymentType =-1;        // 支付类型
	public String RecordNum="";    // 记录号
	public String RefNum="";       // 参考号
	public String AuthCode="";     // 授权码
	public String ECRRefNum="";    // ECR参考号
	public String SAFIndicator=""; // SAF标志位
	public int ParseEDCType(String sEDCType){
		for(int i=0; i<common.slTrend_x.length; i++){
			if(sEDCType.trim().compareTo(common.slTrend_x[i].trim()) == 0){
				return i;
			}
		}
		return -1;
	}
	
	public int ParseCardType(String sCardType){
		for(int i=0; i<common.slCardType.length; i++){
			if(sCardType.trim().compareTo(common.slCardType[i].trim()) == 0){				
				return (i+1);
			}
		}
		return -1;
	}
	
	public int ParsePaymentType(String sPaymentType){
		for(int i=0; i<common.slTrans.length; i++){
			if(sPaymentType.trim().compareTo(common.slTrans[i].trim()) == 0){
				return i;
			}
		}
		return -1;
	}
	
	public int ParseTransType(String sTransType){
		for(int i=0; i<common.slReportTrans.length; i++){
			if(sTransType.trim().compareTo(common.slReportTrans[i].trim()) == 0){
				return (i+1);
			}
		}
		return -1;
	}
}
