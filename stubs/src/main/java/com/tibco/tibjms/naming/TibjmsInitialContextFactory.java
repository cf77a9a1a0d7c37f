package com.tibco.tibjms.naming;

import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.jndi.ActiveMQInitialContextFactory;
import org.apache.activemq.jndi.ReadOnlyContext;

import com.tibco.tibjms.TibjmsConnectionFactory;

/**
 * Stand-in for the TIBCO EMS JNDI provider, handed on to ActiveMQ. tibjmsnaming://host:port
 * becomes tcp://host:port, the connection factory names resolve to a TibjmsConnectionFactory and
 * any other name resolves to the queue of that name.
 */
public class TibjmsInitialContextFactory extends ActiveMQInitialContextFactory {

	public Context getInitialContext(Hashtable environment) throws NamingException {
		Hashtable env = new Hashtable(environment);
		// The tool never closes its connection, so its transport thread must not keep the JVM alive.
		env.put(Context.PROVIDER_URL, ((String) env.get(Context.PROVIDER_URL))
				.replace("tibjmsnaming://", "tcp://") + "?daemon=true");
		return super.getInitialContext(env);
	}

	protected ActiveMQConnectionFactory createConnectionFactory(Hashtable environment)
			throws URISyntaxException {
		ActiveMQConnectionFactory factory = new TibjmsConnectionFactory();
		Properties properties = new Properties();
		properties.putAll(environment);
		factory.setProperties(properties);
		return factory;
	}

	protected ReadOnlyContext createContext(Hashtable environment, Map<String, Object> data) {
		return new ReadOnlyContext(environment, data) {
			public Object lookup(String name) throws NamingException {
				try {
					return super.lookup(name);
				} catch (NameNotFoundException e) {
					return new ActiveMQQueue(name);
				}
			}
		};
	}
}
