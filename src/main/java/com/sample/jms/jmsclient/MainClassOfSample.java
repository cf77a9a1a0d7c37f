/*
 * Runs one send benchmark. It reads the JMS and sender settings, connects through JNDI and starts
 * a MessageListen thread that polls queue depths. It then sends every configured message on the
 * main thread and prints and logs a timing report. Results reach the listener only through the
 * public static fields below, and the order in which they are written tells it when the send side
 * is done.
 */
package com.sample.jms.jmsclient;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.jms.JMSException;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class MainClassOfSample {
	static PropertyFileReader reader = new PropertyFileReader();
	/**
	 * These static fields are read by the MessageListen thread. messnumber and payloadn are set
	 * only after sending has finished, and sendComplete once sending has ended, so the listener
	 * waits for it before it reports.
	 */
	public static double sendBegTime;
	public static volatile long messnumber;
	public static volatile long payloadn;
	public static volatile boolean sendComplete;

	public static void main(String[] args) {
		Logger logger4j = null;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		JmsClientConfiguration jmsConf = reader.getJmsClientConfiguration();

		NumberFormat nf = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(2);

		try {
			DOMConfigurator.configure("log4j.xml");
			String startStr = "Version:1.0.0 \n-----------------------Sending message start time:"
					+ df.format(new Date())
					+ "------------------------";

			logger4j = Logger.getLogger("com.sample");
			if (logger4j.isInfoEnabled())
				logger4j.info(startStr);
			System.out.println(startStr);

			// This is recorded before the listener thread is started, so the listener reads the
			// same baseline as the sender's report.
			sendBegTime = System.currentTimeMillis();

			MessageListen mst = new MessageListen();

			JMSClient jmsClient = createJmsClient();
			MessageSender sender = createMessageSender();
			sender.setJmsClient(jmsClient);

			// The listener starts only after the JNDI lookups in createJmsClient succeed. A naming
			// or JMS failure there jumps to the catch blocks with no listener running.
			mst.start();

			sender.sendMessage();

			double sendEndTime = System.currentTimeMillis();

			String sendEndTimeStr = df.format(new Date());

			// Converts milliseconds to seconds: 2500 ms gives 2.5. For 5000 messages over 2.5 s
			// the rate line reports 2000 per second, shown with at least two fraction digits by
			// nf.
			double sendTime = (sendEndTime - sendBegTime) / 1000;

			// Log message count is messageNumber times times, e.g. 100 × 50 = 5000. payloadn
			// multiplies that by payloadNumber.
			messnumber = sender.getMessageConf().getMessageNumber()
					* sender.getMessageConf().getTimes();
			payloadn = messnumber * sender.getMessageConf().getPayloadNumber();

			StringBuffer bf = new StringBuffer();
			bf.append(
					"-----------------------Sending message complete  :"
							+ sendEndTimeStr
							+ "-----------------------").append("\n");

			bf.append(
					"-Total time taken for the tool to send all the messages:")
					.append(sendTime).append("second").append("\n");			
			bf.append("-Queue name:").append(jmsConf.getMessageQueueName())
					.append(",").append(jmsConf.getPayloadQueueName()).append(
							"\n");
			bf
					.append("-Total:").append(messnumber)
					.append(" messages of size ").append(
							sender.getMessageConf().getMessageLength()).append(
							"B each for Log service,").append(payloadn)
					.append(" messages of size ").append(
							sender.getMessageConf().getPayloadSize()).append(
							"B each for Payload service.").append("\n");

			bf.append("-Sending Speed Control:").append(
					sender.getMessageConf().isSecondControl()).append(",");
			bf.append("HasPayload:").append(
					sender.getMessageConf().isHasPayload()).append("\n");
			bf.append("-Messages per second that the tool sent:").append(
					nf.format(messnumber / sendTime)).append("\n");

			bf.append("*************************************************************************************************");
			System.out.println(bf.toString());
			if (logger4j.isInfoEnabled())
				logger4j.info(bf.toString());
		} catch (NamingException e) {
			if (logger4j.isInfoEnabled())
				logger4j.info(e);
		} catch (JMSException e) {
			if (logger4j.isInfoEnabled())
				logger4j.info(e);
		} catch (InterruptedException e) {
			if (logger4j.isInfoEnabled())
				logger4j.info(e);
		} finally {
			// Set in finally so the listener loop can still end when sending stopped on one of the
			// caught exceptions.
			sendComplete = true;
		}
	}

	/**
	 * The JNDI context and the connection factory lookup happen here, before any message is built.
	 */
	private static JMSClient createJmsClient() throws NamingException,
			JMSException {
		// 获取jms客户端配置类
		JmsClientConfiguration jmsConf = reader.getJmsClientConfiguration();
		// 创建jms客户端
		JMSClient jms = new JMSClient();
		jms.setJmsConf(jmsConf);
		// 设置JMS Client连接
		jms.setupConnection(jmsConf);
		return jms;
	}

	private static MessageSender createMessageSender() {
		MessageSender sender = new MessageSender();
		MessageSenderConfiguration messageConf = reader
				.getMessageConfiguration();
		sender.setMessageConf(messageConf);
		return sender;
	}

}
