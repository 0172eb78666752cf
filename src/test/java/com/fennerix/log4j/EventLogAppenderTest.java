/*
 * Checks the records EventLogAppender puts into the LOGGING event log. Each record holds the
 * fields TestSupport.readFields decodes, followed by the MDC value with a Tightser tag. The tests
 * also cover the level mapping, the cutting of long strings and the dropping of events logged
 * during another event. Each test reconfigures log4j and reads the newest records back by position
 * from the end.
 */
package com.fennerix.log4j;

import static com.fennerix.log4j.TestSupport.*;
import static org.junit.Assert.*;

import com.fennerix.events.BackendEventLevel;
import com.fennerix.events.EventCategory;
import com.fennerix.events.EventLogs;
import com.fennerix.tightser.Tightser;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// By name, so the test without a LOGGING log runs before the others open it for good.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventLogAppenderTest {
	private final Logger logger = Logger.getLogger("app");

	/**
	 * Runs before every test: fresh appender and cleared error list, and no MDC value left over
	 * from an earlier test.
	 */
	@Before
	public void configure() {
		TestSupport.configure("app", EventLogAppender.class);
		MDC.clear();
	}

	/**
	 * Calling this opens the LOGGING log for the rest of the run, so the first test by name must
	 * not call it.
	 */
	private List<byte[]> records() {
		return EventLogs.open(EventCategory.LOGGING).getRecords(BackendEventLevel.DEBUG);
	}

	/**
	 * record(1) is the newest record, record(2) the one before it.
	 */
	private ByteBuffer record(int fromEnd) {
		return ByteBuffer.wrap(records().get(records().size() - fromEnd));
	}

	@Test
	public void appendWithoutLoggingLogTellsErrorHandler() {
		logger.info("lost");
		assertEquals(Arrays.asList("Event log not available"), errors);
	}

	@Test
	public void eachEventDecodesFromItsRecord() {
		int before = records().size();
		MDC.put(EventLogAppender.MDC_KEY, 42);
		long start = System.currentTimeMillis();
		// The line number is taken on the same line as the log call, so it matches the location
		// the appender records.
		int line = new Throwable().getStackTrace()[0].getLineNumber(); logger.error("failed", new IllegalStateException("boom"));
		assertEquals(before + 1, records().size());

		ByteBuffer b = record(1);
		List<Object> f = readFields(b);
		assertTrue((Long) f.get(0) >= start && (Long) f.get(0) <= System.currentTimeMillis());
		// Field 1 is log4j's int level cast to a byte, and the method name is this test's, as the
		// caller of logger.error.
		assertEquals(Arrays.<Object>asList((byte) Level.ERROR.toInt(), Thread.currentThread().getName(), "app",
				"eachEventDecodesFromItsRecord", "EventLogAppenderTest.java:" + line, "failed"), f.subList(1, 7));
		assertTrue((String) f.get(7), ((String) f.get(7)).startsWith("java.lang.IllegalStateException: boom\n\tat "));
		// After the six strings comes the MDC value, here the Integer 42 with the INTEGER tag.
		assertEquals(Tightser.INTEGER, b.get());
		assertEquals(42, b.getInt());
		assertFalse(b.hasRemaining());
	}

	@Test
	public void levelsMapToBackendLevels() {
		String mapped = "";
		// The anonymous subclass reaches Level's protected constructor. At 25000, NOTICE lies
		// between INFO and WARN and is expected to map to INFO.
		for (Level level : new Level[] {Level.ERROR, Level.FATAL, Level.WARN, Level.DEBUG, Level.TRACE, Level.INFO, new Level(25000, "NOTICE", 5) {}})
			mapped += new EventLogAppender().new LogEntry(new LoggingEvent("", logger, level, "", null)).getEventLevel() + " ";
		assertEquals("ERROR ERROR WARN DEBUG DEBUG INFO INFO ", mapped);
	}

	@Test
	public void longMessageAndMdcValueAreCut() {
		char[] chars = new char[70000];
		Arrays.fill(chars, 'x');
		// A StringBuilder, not a String, so the checks below expect it written as a STRING with
		// its text cut too.
		MDC.put(EventLogAppender.MDC_KEY, new StringBuilder().append(chars));
		logger.info(new String(chars));
		ByteBuffer b = record(1);
		assertEquals(EventLogAppender.MAX_STRING_LENGTH, ((String) readFields(b).get(6)).length());
		assertEquals(Tightser.STRING, b.get());
		// The length prefix counts bytes; 'x' is one UTF-8 byte, so bytes equal chars.
		assertEquals(EventLogAppender.MAX_STRING_LENGTH, b.getInt());
	}

	@Test
	public void nestedEventIsDropped() {
		int before = records().size();
		// toString logs while the outer event is being recorded, and that nested event is expected
		// to leave no record.
		MDC.put(EventLogAppender.MDC_KEY, new Object() {
			public String toString() {
				logger.info("nested");
				return "";
			}
		});
		logger.info("outer");
		// Cleared so "later" does not trigger the nested call again; the count then grows by
		// exactly two.
		MDC.clear();
		logger.info("later");
		assertEquals(before + 2, records().size());
		assertEquals("outer", readFields(record(2)).get(6));
		assertEquals("later", readFields(record(1)).get(6));
	}
}
