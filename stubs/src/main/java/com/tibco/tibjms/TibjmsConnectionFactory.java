package com.tibco.tibjms;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQSession;
import org.apache.activemq.command.ActiveMQMapMessage;
import org.apache.activemq.management.JMSStatsImpl;
import org.apache.activemq.transport.Transport;

/**
 * Stand-in for the TIBCO EMS connection factory, handed on to ActiveMQ. Its sessions make
 * MapMessages that take another MapMessage as a value, as EMS does for JMS_TIBCO_MSG_EXT; the
 * value is carried as a nested java.util.Map.
 */
public class TibjmsConnectionFactory extends ActiveMQConnectionFactory {

	protected ActiveMQConnection createActiveMQConnection(Transport transport, JMSStatsImpl stats)
			throws Exception {
		return new ActiveMQConnection(transport, getClientIdGenerator(), getConnectionIdGenerator(),
				stats) {
			public Session createSession(boolean transacted, int acknowledgeMode)
					throws JMSException {
				checkClosedOrFailed();
				ensureConnectionInfoSent();
				return new ActiveMQSession(this, getNextSessionId(),
						transacted ? Session.SESSION_TRANSACTED : acknowledgeMode,
						isDispatchAsync(), isAlwaysSessionAsync()) {
					public MapMessage createMapMessage() throws JMSException {
						ActiveMQMapMessage message = new ActiveMQMapMessage() {
							public void setObject(String name, Object value) throws JMSException {
								if (value instanceof ActiveMQMapMessage) {
									value = ((ActiveMQMapMessage) value).getContentMap();
								}
								super.setObject(name, value);
							}
						};
						configureMessage(message);
						return message;
					}
				};
			}
		};
	}
}
