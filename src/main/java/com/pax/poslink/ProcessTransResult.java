/*
 * Holds one transaction outcome: a code that defaults to OK, plus message text such as "CONNECT
 * ERROR" or "SUCC" that the processors set.
 */
package com.pax.poslink;

public class ProcessTransResult {

    /*
     * result code enum
     */
    public enum ProcessTransResultCode {
        OK, TimeOut, ERROR,
    }

    public ProcessTransResultCode Code;
    public String Msg;

    public ProcessTransResult() {
        Code = ProcessTransResultCode.OK;
        Msg = "";
    }

    public ProcessTransResult(ProcessTransResultCode code, String msg) {
        this.Code = code;
        this.Msg = msg;
    }

    void clear() {
    }
}
