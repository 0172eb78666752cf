/*
 * Writes log4j events to the process-wide LogDB. setFile records the target, activateOptions opens
 * it through LogDB.init, append converts each event to a LogEventV2 and appends it, and close
 * closes whatever LogDB.get returns. Events are dropped without notice while no open LogDB is
 * available.
 */
package com.fennerix.log4j;

import com.fennerix.logdb.LogDB;
import com.fennerix.logdb.LogEventV2;

import java.io.File;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

public class LogDBAppender extends AppenderSkeleton {
	private File file;

	public boolean requiresLayout() {
		return false;
	}
	
	public void setFile(String s) {
        if (s.startsWith("file:"))
        	s = s.substring("file:".length());
        file = new File(s);
    }
	
	public void activateOptions() {
		try {
			LogDB.init(file);
		}
		catch (Error e) {
			// Errors are wrapped because the error handler takes an Exception; in both cases the
			// failure is only reported and the appender stays in place.
			errorHandler.error("Failed to open new LogDB (binary logging will be disabled)", new Exception(e), ErrorCode.WRITE_FAILURE);
		}
		catch (Exception e) {
			errorHandler.error("Failed to open new LogDB (binary logging will be disabled)", e, ErrorCode.WRITE_FAILURE);
		}
	}

	@Override
	public void close() {
		LogDB log = LogDB.get();
		if (log != null)
			log.close();
	}

	@Override
	protected void append(LoggingEvent event) {
		LogDB log = LogDB.get();
		if (log == null) return;
		
		if (log.isClosed())
			return;
		
		String stackTrace = null;
		if (event.getThrowableInformation() != null && event.getThrowableInformation().getThrowableStrRep() != null) {
			for (String s : event.getThrowableInformation().getThrowableStrRep())
				if (stackTrace == null)
					stackTrace = s;
				else
					stackTrace = stackTrace + "\n" + s;
		}
		
		// Unlike EventLogAppender, this passes the message and stack trace without truncation.
		LogEventV2 logEvent = new LogEventV2(
				event.getTimeStamp(), 
				(byte) event.getLevel().toInt(), 
				event.getThreadName(), 
				event.getLoggerName(), 
				event.getLocationInformation().getMethodName(), 
				event.getLocationInformation().getFileName()+":"+event.getLocationInformation().getLineNumber(),
				event.getRenderedMessage(),
				stackTrace);
		
		try {
			log.append(logEvent);
		}
		catch (Error e) {
			Thread t = Thread.currentThread();
			t.getUncaughtExceptionHandler().uncaughtException(t, e);
		}
		catch (RuntimeException e) {
			Thread t = Thread.currentThread();
			t.getUncaughtExceptionHandler().uncaughtException(t, e);
		}
	}
}
