/*
 * Helpers shared by the log4j tests. configure rebuilds log4j from properties with one appender A
 * and a recording error handler. readFields decodes the common record prefix from a ByteBuffer,
 * leaving it positioned at whatever follows.
 */
package com.fennerix.log4j;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.OnlyOnceErrorHandler;
import org.apache.log4j.spi.LoggingEvent;

class TestSupport {
	/** What the appenders told their error handler. */
	static final List<String> errors = new ArrayList<String>();

	/**
	 * Records only the message of the four-argument error call; the other overloads are inherited
	 * unchanged.
	 */
	public static class RecordingErrorHandler extends OnlyOnceErrorHandler {
		public void error(String message, Exception e, int errorCode, LoggingEvent event) {
			errors.add(message);
		}
	}

	/**
	 * Configures log4j anew, as log4j.properties would: appender A of the class on the logger,
	 * with the options given as name, value pairs.
	 */
	static void configure(String logger, Class<?> appender, String... options) {
		Properties p = new Properties();
		// ALL lets every event on the logger reach appender A.
		p.setProperty("log4j.logger." + logger, "ALL, A");
		p.setProperty("log4j.appender.A", appender.getName());
		p.setProperty("log4j.appender.A.errorhandler", RecordingErrorHandler.class.getName());
		for (int i = 0; i < options.length; i += 2)
			p.setProperty("log4j.appender.A." + options[i], options[i + 1]);
		LogManager.resetConfiguration();
		// Cleared before configuring, so errors raised while A is set up, such as a failed LogDB
		// open, stay in the list.
		errors.clear();
		PropertyConfigurator.configure(p);
	}

	/** Reads the fields both record layouts share: timestamp, level byte and six strings. */
	static List<Object> readFields(ByteBuffer b) {
		// Arguments evaluate left to right: the 8-byte timestamp, then the level byte.
		List<Object> fields = new ArrayList<Object>(Arrays.<Object>asList(b.getLong(), b.get()));
		for (int i = 0; i < 6; i++) {
			int length = b.getInt();
			// A -1 length for null gives an empty array, so nothing is read for that field.
			byte[] bytes = new byte[Math.max(length, 0)];
			b.get(bytes);
			fields.add(length < 0 ? null : new String(bytes, StandardCharsets.UTF_8));
		}
		// The buffer is left just past the sixth string, at the MDC value or the next record.
		return fields;
	}
}
