package stub;

import javax.jms.Connection;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQMapMessage;

/**
 * Stand-in for the AMX Log service and Payload service: receives from each queue named in the
 * arguments and prints one line per message, its queue, JMSType and map body. Runs until stopped.
 */
public class AmxServices {

	public static void main(String[] args) throws Exception {
		Connection connection = new ActiveMQConnectionFactory(EmsServer.URL).createConnection();
		for (String queue : args) {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			session.createConsumer(session.createQueue(queue)).setMessageListener(message -> {
				try {
					System.out.println(queue + " " + message.getJMSType() + " "
							+ ((ActiveMQMapMessage) message).getContentMap());
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
		}
		connection.start();
		Thread.currentThread().join();
	}
}
