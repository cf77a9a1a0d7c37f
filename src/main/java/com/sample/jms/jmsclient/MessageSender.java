/*
 * Builds synthetic log maps and sends them through JMSClient, either back to back or paced in
 * batches per second. For each log message, createJMSMessage fills fixed _cl.* fields plus a body
 * of messageLength characters. When payloads are enabled, createPayload first sends payloadNumber
 * separate payload messages and stores their keys in the log map, so each payload is sent before
 * the log message that lists it. MessageSenderConfiguration and the JMSClient must both be set
 * before sendMessage.
 */
package com.sample.jms.jmsclient;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.jms.JMSException;
import javax.naming.NamingException;

import org.apache.commons.codec.binary.Base64;

//!!people! 这个类的主要作用就是根据一些CL设计将数据转换为可以读取的JMS消息。你可以根据你的需求按需修改。
public class MessageSender {

	private MessageSenderConfiguration messageConf;
	private JMSClient jmsClient;

	public MessageSenderConfiguration getMessageConf() {
		return messageConf;
	}

	public void setMessageConf(MessageSenderConfiguration messageConf) {
		this.messageConf = messageConf;
	}

	public void setJmsClient(JMSClient jmsClient) {
		this.jmsClient = jmsClient;
	}

	public JMSClient getJmsClient() {
		return jmsClient;
	}

	public void sendMessage() throws InterruptedException, JMSException,
			NamingException {

		// 控制每秒发送<messnumOneSecond>条消息的速率
		if (messageConf.isSecondControl()) {

			// Paced mode sends times × messageNumber messages in batches of messnumOneSecond and
			// sleeps after each batch for whatever remains of its second. For example, 2500 in
			// total at 1000 per second gives two paced batches, and the 500 left over go out
			// unpaced below.
			int total = messageConf.getTimes() * messageConf.getMessageNumber();
			int send = 0;
			double begtm = System.currentTimeMillis();
			while ((total - send) >= messageConf.getMessnumOneSecond()) {
				double endtm = begtm + 1000;
				double nowtm = System.currentTimeMillis();
				while (nowtm >= begtm && nowtm <= endtm) {
					for (int i = 0; i < messageConf.getMessnumOneSecond(); i++) {
						Map messageMap = createJMSMessage();// 组成JMS消息
						jmsClient.sendMessage(messageMap);
					}
					send += messageConf.getMessnumOneSecond();
					nowtm = System.currentTimeMillis();
					// 一次循环耗时(有可能会大于1/s)
					long tmp = (long) (1000 - (nowtm - begtm));
					if (tmp > 0) {
						Thread.sleep(tmp);
					}
					// After a sleep the new begtm is later than nowtm, so the inner loop ends and
					// the outer condition is checked against the updated send count.
					begtm = System.currentTimeMillis();
				}
			}
			int tmp = total - send;
			if (tmp > 0) {
				for (int i = 0; i < tmp; i++) {
					Map messageMap = createJMSMessage();
					jmsClient.sendMessage(messageMap);
				}
			}

		} else {// 不控制发送的速率时
			// Unpaced mode sends the same times × messageNumber total back to back.
			for (int times = 0; times < messageConf.getTimes(); times++) {
				for (int i = 0; i < messageConf.getMessageNumber(); i++) {
					Map messageMap = createJMSMessage();
					jmsClient.sendMessage(messageMap);
				}
			}
		}
	}

	private Map createJMSMessage() throws JMSException, NamingException {

		// Timestamp.toString gives the form yyyy-mm-dd hh:mm:ss.fffffffff, which is used as the
		// instance id.
		String curtime = new Timestamp(System.currentTimeMillis()).toString();
		Map<String, Object> logMap = new HashMap<String, Object>();
		// 记录描述
		logMap.put("_cl.globalInstanceId", curtime);// 以当前时间戳作为指令日志标识
		logMap.put("_cl.expirationTimeInDB", "1");//指令日志过期时间
		logMap.put("_cl.creationTimes", String.valueOf(System.currentTimeMillis()));//指令日志产生的起始时间（采用long类型描述）
		logMap.put("_cl.locationId", "loctype=FQHostname;locvalue=testhost.example");//指令发送方的识别信息（主机名）
		logMap.put("_cl.contextId", "1fc69da2-e78f-11db-8314-0800200c9a66");//指令日志交易链追踪Id，包括整条交易链
		logMap.put("_cl.parentContextId", "6d32d53e-e7a2-11db-8314-0800200c9a66");//指令日志父交易链追踪Id
		logMap.put("_cl.securityPrincipal", "CN=John Doe, OU=Industry Solutions, O=TIBCO, C=US");//AA公钥证书标识
		logMap.put("_cl.msgId", "BWENGINE-900099");//错误代码
		logMap.put("_cl.msg", buildMessage());//错误信息
		logMap.put("_cl.threadId", "T131431415412");//事件触发的线程Id
		logMap.put("_cl.OSProcessId", "OS12314311234123");//事件触发的进程Id
		logMap.put("_cl.physicalCompId.matrix.env", "my_domain");//托管容器
		logMap.put("_cl.physicalCompId.matrix.machine", "my_instance");//计算节点
		logMap.put("_cl.logicalCompId.matrix.SA", "my_ear");//BWSA对象
		logMap.put("_cl.logicalCompId.matrix.SU", "handlePO");//BWSU对象
		logMap.put("_cl.logicalCompId.matrix.service", "sendPO");//BWService对象
		logMap.put("_cl.situationURN", "SituationType=RequestSituation: SuccessDisposition=SUCCESSFUL: SituationQualifier=REQUEST INITIATED");//指令目标态
		if (messageConf.isHasPayload()) {// HasPayload用于控制是否发送带payload的CLMap消息
			createPayload(logMap);
		}
		return logMap;
	}

	/**
	 * The body is exactly messageLength 'T' characters; a length of 0 or less gives an empty
	 * string.
	 */
	private String buildMessage() {

		StringBuilder msg = new StringBuilder();
		for (int i = 0; i < messageConf.getMessageLength(); i++) {
			msg.append("T");
		}
		return msg.toString();
	}

	private void createPayload(Map logMap) throws JMSException,
			NamingException {
		List<String> payloadIds = new ArrayList<String>();

		// Each payload gets a random UUID key, which links the payload message to the _cl.payloads
		// list in the log map.
		for (int i = 0; i < messageConf.getPayloadNumber(); i++) {
			String payloadKey = UUID.randomUUID().toString();//payload数据key
			byte[] payloadBinary = createPayloadData();//构建binary数据，采用base64编码
			String PAYLOAD_FILE = "payload_" + payloadKey + ".xml";//payload文件名称

			Map<String, Object> payloadA = new HashMap<String, Object>();
			payloadA.put("cl_payload_key", payloadKey);//payload数据的key
			payloadA.put("cl_payload_content", new String(payloadBinary));//payload文件内容
			payloadA.put("cl_payload_file_name", PAYLOAD_FILE);//payload文件名
			payloadA.put("cl_payload_type", "payload");//payload类型
			// This is the size of the Base64 text, not of the raw bytes: a payloadSize of 300
			// gives 400.
			payloadA.put("cl_payload_size", payloadBinary.length);//记录payload数据大小
			payloadA.put("cl_payload_md5", "This is MD5 value of payload binary data. sss");//本项目不考虑该项
			payloadA.put("cl_payload_ttl", "100");//过期时间
			jmsClient.sendPayload(payloadA);//向payload queue写入一条payload消息

			payloadIds.add(payloadKey);//将payload数据的id存入payloadIds list中
		}
		logMap.put("_cl.payloads", payloadIds);
	}

	private byte[] createPayloadData() {
		byte[] payloadBinary = new byte[messageConf.getPayloadSize()];
		// Fill payloadBinary array with some binary data
		for (int i = 0; i < payloadBinary.length; i++) {
			// Every raw byte is 1, so all payloads of one size have identical content.
			payloadBinary[i] = 1;
		}

		return Base64.encodeBase64(payloadBinary);
	}

}
