package com.fennerix.log4j;

import static org.junit.Assert.*;

import com.fennerix.events.BackendEventLevel;
import com.fennerix.events.EventCategory;
import com.fennerix.events.EventLogs;
import com.fennerix.tightser.Tightser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// By name, so the test without a LOGGING log runs before the others open it for good.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventLogAppenderTest {
	private Logger logger;

	@Before
	public void configure() {
		Properties p = new Properties();
		p.setProperty("log4j.logger.app", "ALL, E");
		p.setProperty("log4j.appender.E", EventLogAppender.class.getName());
		LogManager.resetConfiguration();
		PropertyConfigurator.configure(p);
		logger = Logger.getLogger("app");
	}

	@After
	public void clearMdc() {
		MDC.clear();
	}

	/** What log4j's default error handler printed while r ran. */
	static String stderrOf(Runnable r) {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			r.run();
		}
		finally {
			System.setErr(err);
		}
		return out.toString();
	}

	/** Reads the fields both record layouts share: timestamp, level byte and six strings. */
	static List<Object> readFields(ByteBuffer b) {
		List<Object> fields = new ArrayList<Object>(Arrays.<Object>asList(b.getLong(), b.get()));
		for (int i = 0; i < 6; i++) {
			int length = b.getInt();
			byte[] bytes = new byte[Math.max(length, 0)];
			b.get(bytes);
			fields.add(length < 0 ? null : new String(bytes, java.nio.charset.StandardCharsets.UTF_8));
		}
		return fields;
	}

	private List<byte[]> records() {
		return EventLogs.open(EventCategory.LOGGING).getRecords(BackendEventLevel.DEBUG);
	}

	@Test
	public void appendWithoutLoggingLogTellsErrorHandler() {
		assertNull(EventLogs.getLog(EventCategory.LOGGING));
		String err = stderrOf(new Runnable() {
			public void run() {
				logger.info("lost");
			}
		});
		assertTrue(err, err.contains("Event log not available"));
	}

	@Test
	public void eachEventDecodesFromItsRecord() {
		int before = records().size();
		MDC.put(EventLogAppender.MDC_KEY, 42);
		long start = System.currentTimeMillis();
		int line = new Throwable().getStackTrace()[0].getLineNumber(); logger.error("failed", new IllegalStateException("boom"));
		assertEquals(before + 1, records().size());

		ByteBuffer b = ByteBuffer.wrap(records().get(before));
		List<Object> f = readFields(b);
		assertTrue((Long) f.get(0) >= start && (Long) f.get(0) <= System.currentTimeMillis());
		assertEquals(Arrays.<Object>asList((byte) Level.ERROR.toInt(), Thread.currentThread().getName(), "app",
				"eachEventDecodesFromItsRecord", "EventLogAppenderTest.java:" + line, "failed"), f.subList(1, 7));
		assertTrue((String) f.get(7), ((String) f.get(7)).startsWith("java.lang.IllegalStateException: boom\n\tat "));
		assertEquals(Tightser.INTEGER, b.get());
		assertEquals(42, b.getInt());
		assertFalse(b.hasRemaining());
	}

	@Test
	public void levelsMapToBackendLevels() {
		Level[] levels = {Level.ERROR, Level.FATAL, Level.WARN, Level.DEBUG, Level.TRACE, Level.INFO, new Level(25000, "NOTICE", 5) {}};
		BackendEventLevel[] expected = {BackendEventLevel.ERROR, BackendEventLevel.ERROR, BackendEventLevel.WARN,
				BackendEventLevel.DEBUG, BackendEventLevel.DEBUG, BackendEventLevel.INFO, BackendEventLevel.INFO};
		EventLogAppender appender = new EventLogAppender();
		for (int i = 0; i < levels.length; i++)
			assertEquals(expected[i], appender.new LogEntry(new LoggingEvent("", logger, levels[i], "m", null)).getEventLevel());
	}

	@Test
	public void longMessageAndMdcValueAreCut() {
		char[] chars = new char[70000];
		Arrays.fill(chars, 'x');
		MDC.put(EventLogAppender.MDC_KEY, new StringBuilder().append(chars));
		logger.info(new String(chars));

		List<byte[]> records = records();
		ByteBuffer b = ByteBuffer.wrap(records.get(records.size() - 1));
		assertEquals(65536, ((String) readFields(b).get(6)).length());
		assertEquals(Tightser.STRING, b.get());
		assertEquals(65536, b.getInt());
	}

	@Test
	public void nestedEventIsDropped() {
		int before = records().size();
		MDC.put(EventLogAppender.MDC_KEY, new Object() {
			public String toString() {
				logger.info("nested");
				return "value";
			}
		});
		logger.info("outer");
		MDC.remove(EventLogAppender.MDC_KEY);
		logger.info("later");

		List<byte[]> records = records();
		assertEquals(before + 2, records.size());
		assertEquals("outer", readFields(ByteBuffer.wrap(records.get(before))).get(6));
		assertEquals("later", readFields(ByteBuffer.wrap(records.get(before + 1))).get(6));
	}
}
