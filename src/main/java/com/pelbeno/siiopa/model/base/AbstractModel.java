package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

/**
 * Parent of every persisted model. Holds the columns every table shares: the row version, the
 * deleted flag, the cloud sync flags and the update/sync times. The DAOs filter on these by their
 * field names ("version", "deleted", "cloudSynced", ...).
 */
public abstract class AbstractModel implements Serializable {

	@DatabaseField
	private long version;
	@DatabaseField
	private boolean deleted;
	@DatabaseField
	private boolean cloudSynced;
	@DatabaseField
	private boolean hasSyncError;
	@DatabaseField
	private Date lastUpdateTime;
	@DatabaseField
	private Date lastSyncTime;

	/**
	 * Whether the next save stamps lastUpdateTime / lastSyncTime with the current time; off unless
	 * the caller asks, so a downloaded row keeps the times it came with. Not stored.
	 */
	private transient boolean updateLastUpdateTime;
	private transient boolean updateLastSyncTime;

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isCloudSynced() {
		return cloudSynced;
	}

	public void setCloudSynced(boolean cloudSynced) {
		this.cloudSynced = cloudSynced;
	}

	public void setHasSyncError(boolean hasSyncError) {
		this.hasSyncError = hasSyncError;
	}

	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setLastSyncTime(Date lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}

	public boolean isUpdateLastUpdateTime() {
		return updateLastUpdateTime;
	}

	public void setUpdateLastUpdateTime(boolean updateLastUpdateTime) {
		this.updateLastUpdateTime = updateLastUpdateTime;
	}

	public boolean isUpdateLastSyncTime() {
		return updateLastSyncTime;
	}

	public void setUpdateLastSyncTime(boolean updateLastSyncTime) {
		this.updateLastSyncTime = updateLastSyncTime;
	}
}
