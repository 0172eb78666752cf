/*
 * Checks that LogDBAppender writes records that decode back from the file, and that it writes
 * nothing after closing or after a failed open. Records are read straight from the file with
 * TestSupport.readFields.
 */
package com.fennerix.log4j;

import static com.fennerix.log4j.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogDBAppenderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Logger logger = Logger.getLogger("db");

	@Test
	public void eventsDecodeFromTheFile() throws Exception {
		File f = tmp.newFile();
		// A "file:" prefix, as in the rolling file test.
		configure("db", LogDBAppender.class, "File", "file:" + f.getPath());
		logger.info("one");
		logger.warn("two", new RuntimeException("boom"));

		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath()));
		List<Object> one = readFields(b), two = readFields(b);
		assertEquals("[" + (byte) Level.INFO.toInt() + ", " + Thread.currentThread().getName() + ", db, eventsDecodeFromTheFile]", one.subList(1, 5).toString());
		assertTrue(one.get(5).toString().startsWith("LogDBAppenderTest.java:"));
		// Without a throwable, the stack trace field is null.
		assertEquals(Arrays.asList("one", null), one.subList(6, 8));
		assertEquals("two", two.get(6));
		assertTrue(two.get(7).toString().startsWith("java.lang.RuntimeException: boom\n\tat "));
		// Two records use up the file, so LogDB records carry no MDC value after the six strings.
		assertFalse(b.hasRemaining());
	}

	@Test
	public void eventsAreDroppedWhenClosedOrNotOpened() throws Exception {
		File f = tmp.newFile();
		configure("db", LogDBAppender.class, "File", "file:" + f.getPath());
		logger.info("kept");
		long length = f.length();
		// Closing appender A must stop all further writes to the file.
		logger.getAppender("A").close();
		logger.info("after close");
		assertEquals(length, f.length());

		// A directory cannot be opened as a file, so opening fails and the error handler is told.
		// The earlier file must stay unchanged.
		configure("db", LogDBAppender.class, "File", tmp.getRoot().getPath());
		assertEquals(Arrays.asList("Failed to open new LogDB (binary logging will be disabled)"), errors);
		logger.info("dropped");
		assertEquals(length, f.length());
	}
}
