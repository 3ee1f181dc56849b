/*
 * Base for the transport-specific runners. PosLink sets the shared result, request list and timer,
 * calls process(), reads getTransResult and getResponse, then calls purgeAndCancel. Subclasses
 * call initTran to set the deadline tick, poll isTimeout and cancelFlag, and publish status
 * through reportedStatus and reportedStatusFlag.
 */
package com.pax.poslink;

import java.util.ArrayList;

/**
 * POSLINK process base
 * 
 */
abstract class ProcessBase {
    /**
     * Replaced by PosLink's result through setTransResult, so changes here are seen by the caller.
     */
    protected ProcessTransResult transResult = new ProcessTransResult();
    protected int timeOut = -1;
    private MTimer timer = null;
	/** timer tick at which the transaction times out */
	protected int end = -1;

    protected ArrayList<String> requestsList = new ArrayList<String>();
    protected String response = "";

	/** 0, not cancel; 1, in cancelling; */
    protected int cancelFlag = 0;
    
    /**
     * A value of 1 means a status is waiting to be read; the value to return is kept in
     * reportedStatusFlag.
     */
    protected int reportedStatus = 0;
    
    protected int reportedStatusFlag = -1;

    protected Log m_log = new Log();

    public abstract ProcessTransResult process() throws Exception;

    public ProcessTransResult getTransResult() { return transResult; }
    public void setTransResult(ProcessTransResult transResult) { this.transResult = transResult; }
    
    public void initTimer(MTimer timer, int timeout) {
    	this.timer = timer;
    	timeOut = timeout;
    }

    /**
     * Takes the passed timer as its own before stopping it, so later tick reads use that timer.
     */
    public void purgeAndCancel(MTimer timer) {
    	this.timer = timer;
		if (this.timer != null)
			this.timer.purgeAndCancel();
    }
	
    /**
     * Returns 0 when no timer was given.
     */
    protected int getTimerTick() {
    	if (timer == null) {
    		return 0;
    	}
    	return timer.getTick();
    }

	protected void setTimerTick(int tick) {
		if (timer != null)
			timer.setTick(tick);
	}
    
    public ArrayList<String> getRequestList() { return requestsList; }
    public void setRequestList(ArrayList<String> requestList) { requestsList = requestList; }

    public String getResponse() { return response; }
    protected void setResponse(String response) { this.response = response; }
    
    protected boolean isTimeout() {
		// A timeout counts only once the tick has passed end, not when it equals end. It also sets
		// the shared result to TimeOut.
		if ((timer != null) && (this.end < this.timer.getTick())) {
			transResult.Code = ProcessTransResult.ProcessTransResultCode.TimeOut;
			transResult.Msg = "";
			return true;
		} else {
			return false;
		}
    }

	protected void initTran() {
		reportedStatusFlag = -1;
		reportedStatus = 0;
		if (timer != null && timeOut != -1) { //if the time out isn't set, the task runs until it finishes.
			timer.setTick(0);
			// The tick is reset to 0 first, and the deadline is timeOut / 100 ticks. For example,
			// a timeOut of 60000 gives end = 600.
			this.end = timer.getTick() + timeOut / 100;
		} else {
			this.end = Integer.MAX_VALUE;
			this.timeOut = Integer.MAX_VALUE;
		}
	}

    protected void packCancelCommand(StringBuffer pack) {
    	char chLRC = common.lrc("");
    	pack.append(String.format("%s%c", "", chLRC));  // LRC
    }

	/**
	 * The status can be read only once. The first call clears the pending mark and returns the
	 * flag, and later calls return -1 until a subclass sets reportedStatus again.
	 */
	public int GetReportedStatus() {
		if (reportedStatus == 1) {
			reportedStatus = 0;
			return reportedStatusFlag;
		} else {
			return -1;
		}
	}

	/**
	 * Only raises the flag; the subclass's process loop must check it to stop.
	 */
	public void CancelTrans() {
		cancelFlag = 1;
	}
}
