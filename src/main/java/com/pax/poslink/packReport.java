package com.pax.poslink;

import java.util.ArrayList;

class packReport {

    public static int pack(ReportRequest request, ArrayList<String> msgList) {
        int ret;
        ArrayList<String> messages = new ArrayList<>();

        ret = packItems(messages, request);
        if (ret < 0) {
            return ret;
        }

        String temp;

        for (int i = 0; i < messages.size(); i++) {
            temp = messages.get(i);
            temp += "\u0003";
            char lrc = common.lrc(temp);

            temp = "\u0002" + temp + lrc;

            msgList.add(temp);
        }

        return 0;
    }

    private static int packItems(ArrayList<String> messages, ReportRequest request) {

        Log log = new Log();
        String temp;

        if (request == null) {
            log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "packReport,request is null");
            return -998;
        }

        if (request.TransType <= 0) {
            log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "packReport,request no set");
            return -1002;
        }

        String reportType = getReportCommand(request.TransType);

        if (reportType.length() == 0) {
            log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "packReport,trans type error");
            return -1000;
        }

        temp = reportType + "\u001c";

        temp += "1.37";

        String subMsg;

        subMsg = pacEachType(reportType, request);

        temp += subMsg;

        messages.add(temp);

        return 0;
    }

    private static String getReportCommand(int TranscationType) {
        String ret = "";
        for (int i = 0; i < common.ReportMap.length; i++) {
            if (Integer.toString(TranscationType).compareTo(common.ReportMap[i][0]) == 0) {
                ret = common.ReportMap[i][1];
                break;
            }
        }

        return ret;
    }

    private static String pacEachType(String reportType, ReportRequest request) {
        String ret = "";

        if ("R00".equals(reportType)) {
            ret += "\u001c";
            ret += getEDCType(request);
            ret += "\u001c";
            ret += getCardType(request);
        } else if ("R02".equals(reportType)) {
            ret += "\u001c";
            ret += getEDCType(request);
            ret += "\u001c";
            ret += common.getPayType(request.PaymentType);
            ret += "\u001c";
            ret += getCardType(request);
            ret += "\u001c";
            ret += request.RecordNum;
            ret += "\u001c";
            ret += request.RefNum;
            ret += "\u001c";
            ret += request.AuthCode;
            ret += "\u001c";
            ret += request.ECRRefNum;
        } else if ("R04".equals(reportType)) {
            //nothing
        } else if ("R06".equals(reportType)) {
            //nothing
        } else if ("R08".equals(reportType)) {
            //nothing
        } else if ("R10".equals(reportType)) {
            ret += "\u001c";
            ret += request.SAFIndicator;
        }
        return ret;
    }

    private static String getEDCType(ReportRequest request) {

        if ((request.EDCType >= 0) && (request.EDCType < common.slEDCpax2tgate_X.length)) {
            return common.slEDCpax2tgate_X[request.EDCType];
        }
        return "";
    }

    private static String getCardType(ReportRequest request) {

        if ((request.CardType > 0) && ((request.CardType - 1) < common.slCardpax2tgate.length)) {
            return common.slCardpax2tgate[request.CardType - 1];
        }
        return "";
    }
}
