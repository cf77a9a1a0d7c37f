/*
 * Plain holder of the sender's settings, read through its getters by MessageSender and
 * MainClassOfSample. MainClassOfSample obtains it from reader.getMessageConfiguration().
 */
package com.sample.jms.jmsclient;

public class MessageSenderConfiguration {
	/**
	 * Number of characters in each log message's _cl.msg body.
	 */
	private int messageLength;
	/**
	 * Raw payload bytes before Base64 encoding.
	 */
	private int payloadSize;
	/**
	 * Payload messages sent for each log message when hasPayload is true.
	 */
	private int payloadNumber;
	private int messageNumber;
	/**
	 * Repeat count; messageNumber × times is the total number of log messages.
	 */
	private int times;
	private boolean hasPayload;
	private boolean secondControl;
	/**
	 * Batch size sent per second when secondControl is true.
	 */
	private int messnumOneSecond;

	public MessageSenderConfiguration() {
		super();
	}

	public int getMessageLength() {
		return messageLength;
	}

	public void setMessageLength(int messageLength) {
		this.messageLength = messageLength;
	}

	public int getPayloadSize() {
		return payloadSize;
	}

	public void setPayloadSize(int payloadSize) {
		this.payloadSize = payloadSize;
	}

	public int getPayloadNumber() {
		return payloadNumber;
	}

	public void setPayloadNumber(int payloadNumber) {
		this.payloadNumber = payloadNumber;
	}

	public int getMessageNumber() {
		return messageNumber;
	}

	public void setMessageNumber(int messageNumber) {
		this.messageNumber = messageNumber;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public int getTimes() {
		return times;
	}

	public boolean isHasPayload() {
		return hasPayload;
	}

	public void setHasPayload(boolean hasPayload) {
		this.hasPayload = hasPayload;
	}

	public boolean isSecondControl() {
		return secondControl;
	}

	public void setSecondControl(boolean secondControl) {
		this.secondControl = secondControl;
	}

	public int getMessnumOneSecond() {
		return messnumOneSecond;
	}

	public void setMessnumOneSecond(int messnumOneSecond) {
		this.messnumOneSecond = messnumOneSecond;
	}

}
