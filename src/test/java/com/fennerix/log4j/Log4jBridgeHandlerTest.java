/*
 * Checks that java.util.logging records reach log4j through Log4jBridgeHandler, with levels,
 * parameters, caller and exception kept. It also checks that ExtRollingFileAppender takes a
 * "file:" path, writes to the plain path and rolls over at its size limit.
 */
package com.fennerix.log4j;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.logging.Level;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Log4jBridgeHandlerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void rollingFileAppenderWritesThePathRollsOverAndTakesJul() throws Exception {
		File f = new File(tmp.getRoot(), "app.log");
		TestSupport.configure("roll", ExtRollingFileAppender.class, "File", "file:" + f.getPath(), "MaxFileSize", "1KB",
				"layout", PatternLayout.class.getName());

		// The {0} parameter is expected to be filled in before the text reaches the file.
		java.util.logging.Logger.getLogger("roll").log(Level.INFO, "user {0} signed in", "ann");
		assertEquals("user ann signed in", Files.readAllLines(f.toPath()).get(0));
		// Thirty lines of about forty characters exceed 1KB, forcing at least one rollover that
		// moves the first line into app.log.1.
		for (int i = 0; i < 30; i++)
			Logger.getLogger("roll").info("filling the file up to its maximum size");
		assertEquals("user ann signed in", Files.readAllLines(new File(f.getPath() + ".1").toPath()).get(0));
		assertFalse(new File("file:" + f.getPath()).exists());
	}

	@Test
	public void julLevelsMapToLog4jLevels() {
		String mapped = "";
		for (Level level : new Level[] {Level.SEVERE, Level.WARNING, Level.INFO, Level.FINE, Level.FINER, Level.FINEST, Level.CONFIG})
			mapped += new Log4jBridgeHandler().convertLevel(level) + " ";
		// FINE, FINER and CONFIG all become DEBUG; only FINEST becomes TRACE.
		assertEquals("ERROR WARN INFO DEBUG DEBUG TRACE DEBUG ", mapped);
	}

	@Test
	public void unnamedRecordKeepsCallerAndException() {
		StringWriter out = new StringWriter();
		// An anonymous JUL logger has no name, so its records are expected on log4j's
		// "unknown.jul.logger".
		Logger.getLogger("unknown.jul.logger").addAppender(new WriterAppender(new PatternLayout("%p %M %m%n"), out));
		java.util.logging.Logger jul = java.util.logging.Logger.getAnonymousLogger();
		// Without parent handlers, only the bridge sees the record.
		jul.setUseParentHandlers(false);
		jul.addHandler(new Log4jBridgeHandler());
		jul.log(Level.WARNING, "failed", new Exception("boom"));
		// %M must name this test method, not a method of the handler, and the exception prints
		// after the message.
		assertTrue(out.toString(), out.toString().startsWith("WARN unnamedRecordKeepsCallerAndException failed\njava.lang.Exception: boom\n\tat "));
	}
}
