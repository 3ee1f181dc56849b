package com.pelbeno.siiopa.model;

import java.util.Date;

/**
 * One model in a sync request: its name (ref), the outlet it is scoped to and the time of its last
 * download. The server answers with the models that changed since, each with its row count.
 */
public class DataSyncInfo {

	/**
	 * Local only: Gson cannot write a Class, and the server needs only the ref.
	 */
	private transient Class beanClass;
	private String ref;
	private String outletId;
	private Date lastUpdateTime;
	private long rowCount;

	public DataSyncInfo() {
	}

	public DataSyncInfo(Class beanClass, String ref) {
		this(beanClass, ref, null);
	}

	public DataSyncInfo(Class beanClass, String ref, String outletId) {
		this.beanClass = beanClass;
		this.ref = ref;
		this.outletId = outletId;
	}

	public Class getBeanClass() {
		return beanClass;
	}

	public String getRef() {
		return ref;
	}

	public String getOutletId() {
		return outletId;
	}

	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public long getRowCount() {
		return rowCount;
	}
}
