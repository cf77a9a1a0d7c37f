/*
 * Runs the tool once for the whole class: runTool starts the broker, captures System.out, calls
 * MainClassOfSample.main, drains both queues and keeps the results for the first two tests. The
 * other tests reuse the broker, the shared session and the captured stream, and build their own
 * JMSClient, MessageSender or MessageListen. Each test drains whatever it leaves on a queue so the
 * next test starts with it empty.
 */
package com.sample.jms.jmsclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.EmsServer;

/**
 * Runs the tool against the EMS stand-in, on the server and queues that the shipped
 * jmsclientsampleproperties.xml names, with this test as the Log and Payload services.
 */
public class JmsClientTest {
	/**
	 * Collects everything the tool and the monitors print; monitorWaitsForReceivers resets it to
	 * see only its own monitor.
	 */
	private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Kept so stopServer can put the real stream back.
	 */
	private static final PrintStream stdout = System.out;
	private static JmsClientConfiguration jmsConf = new PropertyFileReader()
			.getJmsClientConfiguration();
	private static BrokerService broker;
	/**
	 * Session on the test's own connection, shared by drain and the receiver tests;
	 * AUTO_ACKNOWLEDGE removes each received message from its queue.
	 */
	private static Session session;
	private static String toolOutput;
	private static List<MapMessage> logs;
	private static List<MapMessage> payloads;

	@BeforeClass
	public static void runTool() throws Exception {
		// The broker must be up before main runs, or the tool fails to connect and exits, as
		// EmsDownTest shows.
		broker = EmsServer.start();
		Connection connection = new ActiveMQConnectionFactory(EmsServer.URL).createConnection();
		connection.start();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		System.setOut(new PrintStream(out, true));
		MainClassOfSample.main(new String[0]);
		// Draining must come before waiting, because the monitor prints "Receive complete" only
		// once the queues are empty, as monitorWaitsForReceivers shows.
		logs = drain(jmsConf.getMessageQueueName());
		payloads = drain(jmsConf.getPayloadQueueName());
		toolOutput = awaitOutput("Receive complete");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		System.setOut(stdout);
		broker.stop();
	}

	/**
	 * Stops at the first second with no message, so each call takes at least one second. A message
	 * that is not a MapMessage throws ClassCastException. The consumer is closed so it no longer
	 * counts as a receiver in later monitor checks.
	 */
	private static List<MapMessage> drain(String queue) throws JMSException {
		MessageConsumer consumer = session.createConsumer(session.createQueue(queue));
		List<MapMessage> messages = new ArrayList<MapMessage>();
		for (MapMessage m; (m = (MapMessage) consumer.receive(1000)) != null;)
			messages.add(m);
		consumer.close();
		return messages;
	}

	/**
	 * Polls up to 100 times, 100 ms apart, about 10 seconds in all. Returns the output whether or
	 * not the text appeared, so callers must still assert on it.
	 */
	private static String awaitOutput(String text) throws InterruptedException {
		for (int i = 0; i < 100 && !out.toString().contains(text); i++)
			Thread.sleep(100);
		return out.toString();
	}

	private static JMSClient createJmsClient() throws Exception {
		JMSClient jms = new JMSClient();
		jms.setupConnection(jmsConf);
		return jms;
	}

	@Test
	public void sendsLogMessagesAndSummary() throws Exception {
		assertEquals(50, logs.size());
		for (MapMessage m : logs) {
			assertEquals("CL_MAP", m.getJMSType());
			assertEquals("T".repeat(100), m.getString("_cl.msg"));
			assertEquals("BWENGINE-900099", m.getString("_cl.msgId"));
			assertEquals(10000, m.getInt("CL_MAP_ENTITY_LEVEL"));
			assertTrue(m.getBooleanProperty("JMS_TIBCO_MSG_EXT"));
		}
		assertTrue(toolOutput.contains("Sending message complete"));
		assertTrue(toolOutput.contains("-Queue name:cl_logservice_queue.physical,cl_payload_queue.physical"));
		assertTrue(toolOutput.contains("-Total:50 messages of size 100B each for Log service,"
				+ "100 messages of size 30B each for Payload service."));
	}

	@Test
	public void sendsPayloadsListedByTheirLogMessage() throws Exception {
		// 50 log messages with two payload ids each give 100 payloads.
		assertEquals(100, payloads.size());
		Set<Object> keys = new HashSet<Object>();
		for (MapMessage m : payloads) {
			assertEquals("cl_payload_type", m.getJMSType());
			// 30 bytes of 1, Base64 encoded.
			assertEquals("AQEB".repeat(10), m.getString("cl_payload_content"));
			// 30 bytes encode to 30 / 3 × 4 = 40 Base64 characters.
			assertEquals(40, m.getInt("cl_payload_size"));
			keys.add(m.getString("cl_payload_key"));
		}
		Set<Object> listed = new HashSet<Object>();
		for (MapMessage m : logs) {
			// The stub session stores a nested MapMessage as a java.util.Map, so the cast holds.
			Map<?, ?> ids = (Map<?, ?>) m.getObject("_cl.payloads");
			assertEquals(Set.of("0", "1"), ids.keySet());
			listed.addAll(ids.values());
		}
		// Every payload key appears in some log message, and every listed id has a payload.
		assertEquals(keys, listed);
	}

	@Test
	public void pacedSendingSendsBatchesEachSecond() throws Exception {
		MessageSenderConfiguration conf = new MessageSenderConfiguration();
		conf.setMessageNumber(5);
		conf.setTimes(1);
		conf.setSecondControl(true);
		conf.setMessnumOneSecond(2);
		MessageSender sender = new MessageSender();
		sender.setMessageConf(conf);
		sender.setJmsClient(createJmsClient());
		sender.sendMessage();
		// Empties the log queue for the tests that follow.
		List<MapMessage> sent = drain(jmsConf.getMessageQueueName());
		assertEquals(5, sent.size());
		// Two batches of two, a second apart, then the one left over.
		assertTrue(sent.get(1).getJMSTimestamp() - sent.get(0).getJMSTimestamp() < 500);
		assertTrue(sent.get(2).getJMSTimestamp() - sent.get(0).getJMSTimestamp() >= 900);
		assertTrue(sent.get(4).getJMSTimestamp() - sent.get(2).getJMSTimestamp() >= 900);
	}

	@Test
	public void monitorCountsPendingAndReceivers() throws Exception {
		assertTrue(toolOutput.contains("Receive complete"));
		JMSClient jms = createJmsClient();
		for (int i = 0; i < 3; i++)
			jms.sendMessage(Map.of("_cl.msg", "T"));
		MessageConsumer receiver = session.createConsumer(session
				.createQueue(jmsConf.getPayloadQueueName()));
		MessageListen monitor = new MessageListen();
		// Arrays read {pending, receivers}: the three messages just sent sit on the log queue,
		// which has no consumer.
		assertArrayEquals(new long[] { 3, 0 }, monitor.logserviceQueueCount());
		// The payload queue is empty and has one receiver, the one opened above.
		assertArrayEquals(new long[] { 0, 1 }, monitor.payloadQueueCount());
		receiver.close();
		drain(jmsConf.getMessageQueueName());
	}

	@Test
	public void monitorWaitsForReceivers() throws Exception {
		createJmsClient().sendMessage(Map.of("_cl.msg", "T"));
		// Clears the earlier "Receive complete" so the final check sees only this monitor's.
		out.reset();
		MessageListen monitor = new MessageListen();
		monitor.start();
		assertTrue(awaitOutput("No available Logservice and Payload,Please check your AMX!")
				.contains("No available Logservice and Payload,Please check your AMX!"));
		Thread.sleep(1500);
		// With one message still pending and no receiver, the monitor keeps waiting.
		assertTrue(monitor.isAlive());
		drain(jmsConf.getMessageQueueName());
		monitor.join(10000);
		assertFalse(monitor.isAlive());
		assertTrue(out.toString().contains("Receive complete"));
	}

	@Test
	public void monitorReportsAfterSendingWhenReceiversKeepUp() throws Exception {
		Path dir = Files.createTempDirectory("paced");
		Files.writeString(dir.resolve("jmsclientsampleproperties.xml"), Files.readString(
				Path.of("jmsclientsampleproperties.xml")).replace("<SecondControl>false", "<SecondControl>true"));
		Files.copy(Path.of("log4j.xml"), dir.resolve("log4j.xml"));
		Connection services = new ActiveMQConnectionFactory(EmsServer.URL).createConnection();
		Session s = services.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// Empty listeners act as the Log and Payload services, consuming messages and counting as
		// receivers.
		s.createConsumer(s.createQueue(jmsConf.getMessageQueueName())).setMessageListener(m -> {});
		s.createConsumer(s.createQueue(jmsConf.getPayloadQueueName())).setMessageListener(m -> {});
		services.start();
		// 50 messages at 20 a second take two seconds, so the queues are seen empty while sending.
		Process tool = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), MainClassOfSample.class.getName())
				.directory(dir.toFile()).redirectErrorStream(true).start();
		assertTrue(tool.waitFor(60, TimeUnit.SECONDS));
		services.close();
		String output = new String(tool.getInputStream().readAllBytes());
		assertTrue(output.indexOf("Receive complete") > output.indexOf("Sending message complete"));
		assertTrue(output.contains("-Average LogService:"));
		// A zero average would mean the monitor saw no messages taken while sending.
		assertFalse(output.contains("-Average LogService:0.00"));
	}
}
