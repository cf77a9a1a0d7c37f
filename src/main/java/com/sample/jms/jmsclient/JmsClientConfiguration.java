/*
 * A plain bean of connection and queue settings with no validation, so each field stays null until
 * its setter runs. The test gets one from PropertyFileReader and passes it to
 * JMSClient.setupConnection, and MessageListen reads the same queue names.
 */
package com.sample.jms.jmsclient;

/**
 * Settings holder for the JNDI lookups and the two queues: the log queue for the Log service and
 * the payload queue for the Payload service.
 */
public class JmsClientConfiguration {
	/**
	 * Name looked up through the JNDI context that contextFactoryName and serverURL set up.
	 */
	private String connectionFactoryJNDIName;
	private String contextFactoryName;
	private String password;
	/**
	 * Holds the log queue: the test drains the Log service messages from getMessageQueueName.
	 */
	private String messageQueueName;
	private String payloadQueueName;
	private String serverURL;
	private String userName;

	public JmsClientConfiguration() {
		super();
	}

	public String getConnectionFactoryJNDIName() {
		return connectionFactoryJNDIName;
	}

	public void setConnectionFactoryJNDIName(String connectionFactoryJNDIName) {
		this.connectionFactoryJNDIName = connectionFactoryJNDIName;
	}

	public String getContextFactoryName() {
		return contextFactoryName;
	}

	public void setContextFactoryName(String contextFactoryName) {
		this.contextFactoryName = contextFactoryName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMessageQueueName() {
		return messageQueueName;
	}

	public void setMessageQueueName(String messageQueueName) {
		this.messageQueueName = messageQueueName;
	}

	public String getPayloadQueueName() {
		return payloadQueueName;
	}

	public void setPayloadQueueName(String payloadQueueName) {
		this.payloadQueueName = payloadQueueName;
	}

	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
