package com.tibco.tibjms.admin;

/**
 * Stand-in for the TIBCO EMS admin API's queue information: the counts the tool reads.
 */
public class QueueInfo {
	private long pendingMessageCount;
	private long receiverCount;

	public QueueInfo(long pendingMessageCount, long receiverCount) {
		this.pendingMessageCount = pendingMessageCount;
		this.receiverCount = receiverCount;
	}

	public long getPendingMessageCount() {
		return pendingMessageCount;
	}

	public long getReceiverCount() {
		return receiverCount;
	}
}
