/*
 * One log event in the shape LogDB.append writes it. The fields are package-private and final, and
 * any of the six strings may be null.
 */
package com.fennerix.logdb;

public class LogEventV2 {
	final long timestamp;
	final byte level;
	final String threadName, loggerName, methodName, location, message, stackTrace;

	public LogEventV2(long timestamp, byte level, String threadName, String loggerName, String methodName, String location, String message, String stackTrace) {
		this.timestamp = timestamp;
		this.level = level;
		this.threadName = threadName;
		this.loggerName = loggerName;
		this.methodName = methodName;
		this.location = location;
		this.message = message;
		this.stackTrace = stackTrace;
	}
}
