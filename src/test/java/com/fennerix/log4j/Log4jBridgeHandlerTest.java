package com.fennerix.log4j;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class Log4jBridgeHandlerTest {
	@Test
	public void julLevelsMapToLog4jLevels() {
		Level[] jul = {Level.SEVERE, Level.WARNING, Level.INFO, Level.FINE, Level.FINER, Level.FINEST, Level.CONFIG};
		String mapped = "";
		for (Level level : jul)
			mapped += new Log4jBridgeHandler().convertLevel(level) + " ";
		assertEquals("ERROR WARN INFO DEBUG DEBUG TRACE DEBUG ", mapped);
	}

	@Test
	public void unnamedRecordKeepsCallerAndException() {
		final List<LoggingEvent> events = new ArrayList<LoggingEvent>();
		Logger.getLogger("unknown.jul.logger").addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				// Location is worked out when first asked, so it is asked on the logging thread.
				event.getLocationInformation();
				events.add(event);
			}

			public boolean requiresLayout() {
				return false;
			}

			public void close() {}
		});
		java.util.logging.Logger jul = java.util.logging.Logger.getAnonymousLogger();
		jul.setUseParentHandlers(false);
		jul.addHandler(new Log4jBridgeHandler());
		Exception failure = new Exception("boom");
		jul.log(Level.WARNING, "failed", failure);

		LoggingEvent event = events.get(0);
		assertEquals(org.apache.log4j.Level.WARN, event.getLevel());
		assertEquals("unnamedRecordKeepsCallerAndException", event.getLocationInformation().getMethodName());
		assertSame(failure, event.getThrowableInformation().getThrowable());
	}
}
