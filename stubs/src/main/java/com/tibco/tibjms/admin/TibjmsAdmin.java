package com.tibco.tibjms.admin;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Stand-in for the TIBCO EMS admin API, handed on to ActiveMQ. Queue counts come from the
 * broker's StatisticsBrokerPlugin, which answers a request sent to
 * ActiveMQ.Statistics.Destination.&lt;queue&gt; on its JMSReplyTo.
 */
public class TibjmsAdmin {
	private Connection connection;
	private Session session;
	private MessageProducer producer;
	private Queue replyTo;
	private MessageConsumer replies;

	public TibjmsAdmin(String url, String user, String password) throws TibjmsAdminException {
		try {
			connection = new ActiveMQConnectionFactory(url).createConnection(user, password);
			connection.start();
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// Anonymous: a producer bound to the statistics name would create a queue of that name.
			producer = session.createProducer(null);
			replyTo = session.createTemporaryQueue();
			replies = session.createConsumer(replyTo);
		} catch (JMSException e) {
			throw new TibjmsAdminException(e.getMessage(), e);
		}
	}

	/**
	 * Returns null when the queue does not exist, as EMS does.
	 */
	public QueueInfo getQueue(String name) throws TibjmsAdminException {
		try {
			Message request = session.createMessage();
			request.setJMSReplyTo(replyTo);
			// The server ends its answer with an empty map, so a missing queue answers at once.
			request.setBooleanProperty("ActiveMQ.Statistics.Destination.List.End.With.Null", true);
			producer.send(session.createQueue("ActiveMQ.Statistics.Destination." + name), request);
			QueueInfo info = null;
			while (true) {
				MapMessage reply = (MapMessage) replies.receive(5000);
				if (reply == null)
					throw new TibjmsAdminException("No answer from the server", null);
				if (!reply.getMapNames().hasMoreElements())
					return info;
				info = new QueueInfo(reply.getLong("size"), reply.getLong("consumerCount"));
			}
		} catch (JMSException e) {
			throw new TibjmsAdminException(e.getMessage(), e);
		}
	}

	public void close() throws TibjmsAdminException {
		try {
			connection.close();
		} catch (JMSException e) {
			throw new TibjmsAdminException(e.getMessage(), e);
		}
	}
}
