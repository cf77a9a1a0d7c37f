/*
 * Wraps one JMS connection for sending Java maps as MapMessages to two queues. setupConnection
 * must run first: it builds a JNDI context from JmsClientConfiguration and looks up the connection
 * factory. The first sendMessage or sendPayload call then opens the connection, one session and a
 * producer for each queue. These are kept in fields and reused by later sends. sendMap copies map
 * entries into a MapMessage, and the convertToMapMessage overloads recurse so nested lists and
 * maps become nested MapMessages.
 */
package com.sample.jms.jmsclient;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

//!!people! 这个类的主要作用就是根据一些CL设计将数据转换为可以读取的JMS消息。你可以根据你的需求按需修改。
public class JMSClient {

	private InitialContext context;
	private ConnectionFactory connectionFactory;
	private JmsClientConfiguration jmsConf;
	/**
	 * Both producers and the session stay null until createSender runs, and the two producers
	 * share that one session.
	 */
	private MessageProducer messageProducer;
	private MessageProducer payloadProducer;
	private Session session;
	private Connection connection; 
	

	public JMSClient() {
		super();
	}

	public InitialContext getContext() {
		return context;
	}

	public void setContext(InitialContext context) {
		this.context = context;
	}

	public void setJmsConf(JmsClientConfiguration jmsConf) {
		this.jmsConf = jmsConf;
	}

	public JmsClientConfiguration getJmsConf() {
		return jmsConf;
	}

	public ConnectionFactory getConnectionFactory() {
		return connectionFactory;
	}

	public void setConnectionFactory(ConnectionFactory connectionFactory) {
		this.connectionFactory = connectionFactory;
	}

	/**
	 * The user name and password from the configuration are used here as JNDI security credentials
	 * and again in createSender as connection credentials.
	 */
	private InitialContext getInitialContext() throws NamingException {
		Hashtable<String, String> environment = new Hashtable<String, String>();
		environment.put(Context.INITIAL_CONTEXT_FACTORY, jmsConf.getContextFactoryName());
		environment.put(Context.PROVIDER_URL, jmsConf.getServerURL());
		environment.put(Context.SECURITY_PRINCIPAL, jmsConf.getUserName());
		environment.put(Context.SECURITY_CREDENTIALS, jmsConf.getPassword());
		return new InitialContext(environment);
	}

	public void setupConnection(JmsClientConfiguration jmsConf)
			throws NamingException, JMSException {

		this.jmsConf = jmsConf;
		context = getInitialContext();
		//创建jms连接工厂
		connectionFactory = (ConnectionFactory) context
				.lookup(jmsConf.getConnectionFactoryJNDIName());
	}

	/**
	 * Opens a non-transacted session with automatic acknowledgement and resolves both queue names
	 * through the JNDI context, so setupConnection must have run first. It returns the message
	 * producer; the payload producer is only stored in its field.
	 */
	private MessageProducer createSender() throws JMSException,
			NamingException 
	{

		connection = connectionFactory.createConnection(
				jmsConf.getUserName(), jmsConf.getPassword());

		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

		Destination messageDestination = (Destination) context
				.lookup(jmsConf.getMessageQueueName());

		Destination payloadDestination = (Destination) context
				.lookup(jmsConf.getPayloadQueueName());

		messageProducer = session.createProducer(messageDestination);
		payloadProducer = session.createProducer(payloadDestination);

		return messageProducer;
	}

	public void sendMessage(Map messageMap) throws JMSException,
			NamingException {

		if (session == null || messageProducer == null) {
			createSender();//创建发送器
		}

		// Convert Map to JMS MapMessage
		sendMap(messageMap, messageProducer, "CL_MAP");

	}

	public void sendPayload(Map messageMap) throws JMSException,
			NamingException {

		if (session == null || messageProducer == null) {
			createSender();
		}

		// Convert payload Map to JMS MapMessage
		sendMap(messageMap, payloadProducer, "cl_payload_type");

	}

	/**
	 * Each key is cast to String, so a map with other key types fails here. At this level only
	 * List values are converted; every other value goes to setObject unchanged. The JMS type
	 * separates the two kinds of message: CL_MAP for log messages and cl_payload_type for
	 * payloads.
	 */
	private void sendMap(Map obj, MessageProducer producer, String mapType) throws JMSException {
		MapMessage message = session.createMapMessage();
		message.setBooleanProperty("JMS_TIBCO_MSG_EXT", true);
		//设置Map属性
		for (Object key : obj.keySet()) {
			Object value = obj.get(key);
			//若是List对象
			if (value instanceof List) {
				value = convertToMapMessage((List) value);
			}
			message.setObject((String) key, value);
		}
		message.setInt("CL_MAP_ENTITY_LEVEL", 10000);
		message.setJMSType(mapType);
		producer.send(message);
	}

	/**
	 * List elements are stored under their index as a string, so ["a", ["b"]] becomes {"0": "a",
	 * "1": {"0": "b"}}. An empty list yields an empty MapMessage.
	 */
	private MapMessage convertToMapMessage(List list) throws JMSException {
		MapMessage msg = session.createMapMessage();
		msg.setBooleanProperty("JMS_TIBCO_MSG_EXT", true);
		//设置List属性
		for (int i = 0; i < list.size(); i++) {
			Object value = list.get(i);
			if (value instanceof List) {
				value = convertToMapMessage((List) value);
			} else if (value instanceof Map) {
				value = convertToMapMessage((Map) value);
			}
			msg.setObject(i + "", value);
		}
		return msg;
	}

	/**
	 * Keys go through toString here, while sendMap casts them; nested lists and maps are converted
	 * recursively.
	 */
	private MapMessage convertToMapMessage(Map map) throws JMSException {
		MapMessage msg = session.createMapMessage();
		msg.setBooleanProperty("JMS_TIBCO_MSG_EXT", true);
		//设置Map属性
		for (Object key : map.keySet()) {
			Object value = map.get(key);
			if (value instanceof List) {
				value = convertToMapMessage((List) value);
			} else if (value instanceof Map) {
				value = convertToMapMessage((Map) value);
			}
			msg.setObject(key.toString(), value);
		}
		return msg;
	}
}
