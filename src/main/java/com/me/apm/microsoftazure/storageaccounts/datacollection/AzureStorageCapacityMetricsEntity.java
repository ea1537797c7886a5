package com.me.apm.microsoftazure.storageaccounts.datacollection;

import com.microsoft.azure.storage.table.TableServiceEntity;

import java.util.Date;

/**
 * A row of a storage account's capacity metrics table: capacity in bytes, container and object
 * counts. The table SDK binds each getter/setter pair to the column of that name; TimeStamp gives
 * the row's timestamp under that name.
 */
public class AzureStorageCapacityMetricsEntity extends TableServiceEntity {

	private long capacity;
	private long containerCount;
	private long objectCount;

	public long getCapacity() {
		return capacity;
	}

	public void setCapacity(long capacity) {
		this.capacity = capacity;
	}

	public long getContainerCount() {
		return containerCount;
	}

	public void setContainerCount(long containerCount) {
		this.containerCount = containerCount;
	}

	public long getObjectCount() {
		return objectCount;
	}

	public void setObjectCount(long objectCount) {
		this.objectCount = objectCount;
	}

	public Date getTimeStamp() {
		return getTimestamp();
	}

	public void setTimeStamp(Date timeStamp) {
		setTimestamp(timeStamp);
	}
}
