/*
 * Turns log4j events into entries of the LOGGING event log. append fetches that log and adds a
 * LogEntry wrapping the event, with a per-thread guard against re-entry. LogEntry maps the log4j
 * level onto a BackendEventLevel. When serialized, it writes the event's fields in a fixed order,
 * cutting long strings with truncMaxSize.
 */
package com.fennerix.log4j;

import com.fennerix.events.BackendEventLevel;
import com.fennerix.events.EventCategory;
import com.fennerix.events.EventLog;
import com.fennerix.events.EventLogs;
import com.fennerix.events.FilterableEventEntry;
import com.fennerix.events.SerializableEventEntry;
import com.fennerix.tightser.Tightser;
import com.fennerix.tightser.TightserSerializer;

import java.nio.ByteBuffer;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

public class EventLogAppender extends AppenderSkeleton {
	static final String MDC_KEY = "isl-logging";
	static final int MAX_STRING_LENGTH = 65536;
	
	/**
	 * Passed to Tightser.write along with the MDC value; when used, it writes the value's
	 * toString, cut to MAX_STRING_LENGTH characters.
	 */
	private TightserSerializer fallbackSerializer = new TightserSerializer() {
		public int write(Object obj, ByteBuffer bb) {
			return Tightser.write(truncMaxSize(obj.toString()), bb);
		}
	};
	
	/**
	 * Non-null only while append runs on this thread, so logging triggered inside log.add or the
	 * error handler returns at once instead of recursing.
	 */
	private ThreadLocal<Object> reentrancyGuard = new ThreadLocal<Object>();
	
	public boolean requiresLayout() {
		return false;
	}

	@Override
	protected void append(LoggingEvent event) {
		if (reentrancyGuard.get() != null) return;
		
		try {
			reentrancyGuard.set(true);
			
			EventLog log;
			try {
				log = EventLogs.getLog(EventCategory.LOGGING);
			}
			catch (Exception e) {
				errorHandler.error("Failed to get event log: "+EventCategory.LOGGING, e, ErrorCode.GENERIC_FAILURE, event);
				return;
			}
			
			if (log == null)
				errorHandler.error("Event log not available", null, ErrorCode.WRITE_FAILURE, event);
			else
				log.add(new LogEntry(event));
		}
		finally {
			// Runs on every exit, including the early return above, so the next append on this
			// thread is not skipped.
			reentrancyGuard.remove();
		}
	}

	@Override
	public void close() {}
	
	private static String truncMaxSize(String s) {
		if (s == null) return s;
		
		// A 70000-character string keeps its first 65536 characters; null and shorter strings pass
		// through unchanged.
		if (s.length() > MAX_STRING_LENGTH)
			s = s.substring(0, MAX_STRING_LENGTH);
		
		return s;
	}
	
	class LogEntry implements SerializableEventEntry, FilterableEventEntry {
		private final LoggingEvent event;
		private final Object mdcValue;

		public LogEntry(LoggingEvent event) {
			this.event = event;
			// Read once here, on the thread that appended the event, so serialize uses this value
			// whenever it runs.
			mdcValue = event.getMDC(EventLogAppender.MDC_KEY);
		}

		public long getTimestamp() {
			return event.getTimeStamp();
		}

		public Map<String, Object> getProperties() {
			throw new UnsupportedOperationException();
		}

		public BackendEventLevel getEventLevel() {
			Level level = event.getLevel();
			// INFO and any level not named here fall back to INFO.
			if (level == Level.ERROR || level == Level.FATAL)
				return BackendEventLevel.ERROR;
			else if (level == Level.WARN)
				return BackendEventLevel.WARN;
			else if (level == Level.DEBUG || level == Level.TRACE)
				return BackendEventLevel.DEBUG;
			else if (level == Level.INFO)
				return BackendEventLevel.INFO;
			else
				return BackendEventLevel.INFO;
		}

		public void serialize(ByteBuffer b) {
			String stackTrace = null;
			if (event.getThrowableInformation() != null && event.getThrowableInformation().getThrowableStrRep() != null) {
				// Joins the throwable's lines with newlines, so lines A and B become A, newline,
				// B; stays null when there is no throwable or no lines.
				for (String s : event.getThrowableInformation().getThrowableStrRep())
					if (stackTrace == null)
						stackTrace = s;
					else
						stackTrace = stackTrace + "\n" + s;
			}
			
			// This field order is the wire layout, so a reader must consume the fields in the same
			// sequence.
			Tightser.writeLong(event.getTimeStamp(), b);
			b.put((byte) event.getLevel().toInt());
			Tightser.writeString(event.getThreadName(),b);
			Tightser.writeString(event.getLoggerName(),b);
			Tightser.writeString(event.getLocationInformation().getMethodName(),b);
			Tightser.writeString(event.getLocationInformation().getFileName()+":"+event.getLocationInformation().getLineNumber(),b);
			Tightser.writeString(truncMaxSize(event.getRenderedMessage()), b);
			Tightser.writeString(truncMaxSize(stackTrace), b);
			Tightser.write(mdcValue, b, fallbackSerializer);
		}
	}

}
