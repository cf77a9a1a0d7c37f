package com.sample.jms.jmsclient;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The tool exits through System.exit here, so it runs in a child JVM, with no server at the
 * ServerURL of jmsclientsampleproperties.xml.
 */
public class EmsDownTest {

	@Test
	public void reportsServerDownAndExits() throws Exception {
		Process tool = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), MainClassOfSample.class.getName())
				.redirectErrorStream(true).start();
		assertTrue(tool.waitFor(30, TimeUnit.SECONDS));
		assertTrue(new String(tool.getInputStream().readAllBytes())
				.contains("Unable to connect to EMS server,Make sure the server started!"));
	}
}
