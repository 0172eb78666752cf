/*
 * Routes java.util.logging records into log4j. activate clears JUL's configuration and attaches
 * this handler to the root logger. publish then sends each record to the log4j logger of the same
 * name, at a converted level, with its formatted message and throwable.
 */
package com.fennerix.log4j;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.apache.log4j.Level;

public class Log4jBridgeHandler extends Handler {
	/**
	 * Given to log4j as the caller's class name, so location info points at the code that called
	 * the JUL Logger.
	 */
	private static final String FQCN = java.util.logging.Logger.class.getName();
	private static final String UNKNOWN_LOGGER_NAME = "unknown.jul.logger";
	private static final Formatter FORMATTER = new SimpleFormatter();

	public static void activate() {
		// The reset comes first because it removes handlers from every JUL logger, which would
		// drop the bridge if it were added before.
		LogManager.getLogManager().reset();
        java.util.logging.Logger.getLogger("").addHandler(new Log4jBridgeHandler());
    }

	@Override
	public void publish(LogRecord record) {
		if(record == null) {
			return;
		}
		String name = record.getLoggerName();
        // Records without a logger name all go to one shared log4j logger.
        if(name == null)  name = UNKNOWN_LOGGER_NAME;          
		org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(name);
        Level level = convertLevel(record.getLevel());
        // Substitutes the record's parameters into its message, as JUL's own formatters do.
        logger.log(FQCN, level, FORMATTER.formatMessage(record), record.getThrown());
	}
	
	@Override
	public void flush() {}

	@Override
	public void close() throws SecurityException {}

	public Level convertLevel(java.util.logging.Level level) {
        if (level.equals(java.util.logging.Level.FINEST)){
            return Level.TRACE;
        }
        if (level.equals(java.util.logging.Level.FINER)){
            return Level.DEBUG;
        }
        if (level.equals(java.util.logging.Level.FINE)){
            return Level.DEBUG;
        }
        if (level.equals(java.util.logging.Level.INFO)){
            return Level.INFO;
        }
        if (level.equals(java.util.logging.Level.WARNING)){
            return Level.WARN;
        }
        if (level.equals(java.util.logging.Level.SEVERE)){
            return Level.ERROR;
        }
        if (level.equals(java.util.logging.Level.ALL)){
            return Level.ALL;
        }
        if (level.equals(java.util.logging.Level.OFF)){
            return Level.OFF;
        }

        // CONFIG and any custom level not matched above are logged at DEBUG.
        return Level.DEBUG;
    }
}
