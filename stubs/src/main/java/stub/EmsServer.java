package stub;

import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.plugin.StatisticsBrokerPlugin;

/**
 * Stand-in for the TIBCO EMS server: a non-persistent ActiveMQ broker on the port that
 * jmsclientsampleproperties.xml names, with the statistics that the admin API stand-in reads.
 * Runs until stopped.
 */
public class EmsServer {
	public static final String URL = "tcp://localhost:7222";

	public static void main(String[] args) throws Exception {
		start().waitUntilStopped();
	}

	public static BrokerService start() throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.setPlugins(new BrokerPlugin[] { new StatisticsBrokerPlugin() });
		broker.addConnector(URL);
		broker.start();
		return broker;
	}
}
