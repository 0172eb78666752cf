package com.fennerix.log4j;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogDBAppenderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Logger logger = Logger.getLogger("db");

	private String configure(String file) {
		final Properties p = new Properties();
		p.setProperty("log4j.logger.db", "INFO, D");
		p.setProperty("log4j.appender.D", LogDBAppender.class.getName());
		if (file != null)
			p.setProperty("log4j.appender.D.File", file);
		LogManager.resetConfiguration();
		return EventLogAppenderTest.stderrOf(new Runnable() {
			public void run() {
				PropertyConfigurator.configure(p);
			}
		});
	}

	@Test
	public void eventsDecodeFromTheFile() throws Exception {
		File f = new File(tmp.getRoot(), "app.logdb");
		configure("file:" + f.getPath());
		logger.info("one");
		logger.warn("two", new RuntimeException("boom"));

		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath()));
		List<Object> one = EventLogAppenderTest.readFields(b);
		assertEquals(Arrays.<Object>asList((byte) Level.INFO.toInt(), Thread.currentThread().getName(), "db",
				"eventsDecodeFromTheFile", "one", null), Arrays.asList(one.get(1), one.get(2), one.get(3), one.get(4), one.get(6), one.get(7)));
		assertTrue((String) one.get(5), ((String) one.get(5)).startsWith("LogDBAppenderTest.java:"));
		List<Object> two = EventLogAppenderTest.readFields(b);
		assertEquals("two", two.get(6));
		assertTrue((String) two.get(7), ((String) two.get(7)).startsWith("java.lang.RuntimeException: boom\n\tat "));
		assertFalse(b.hasRemaining());
	}

	@Test
	public void eventsAreDroppedWhenClosedOrNotOpened() {
		File f = new File(tmp.getRoot(), "app.logdb");
		configure("file:" + f.getPath());
		logger.info("kept");
		long length = f.length();
		logger.getAppender("D").close();
		logger.info("after close");
		assertEquals(length, f.length());

		for (String file : new String[] {null, tmp.getRoot().getPath()}) {
			String err = configure(file);
			assertTrue(err, err.contains("Failed to open new LogDB (binary logging will be disabled)"));
			logger.info("dropped");
			assertEquals(length, f.length());
		}
	}
}
