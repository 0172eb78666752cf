package com.fennerix.events;

import java.util.EnumMap;
import java.util.Map;

/**
 * The event logs the application has opened, one per category, kept in memory.
 */
public class EventLogs {
	private static final Map<EventCategory, EventLog> logs = new EnumMap<EventCategory, EventLog>(EventCategory.class);

	/** Creates the category's log, or returns the one already open. */
	public static synchronized EventLog open(EventCategory category) {
		EventLog log = logs.get(category);
		if (log == null) {
			log = new EventLog();
			logs.put(category, log);
		}
		return log;
	}

	/** Null where the category's log is not open. */
	public static synchronized EventLog getLog(EventCategory category) {
		return logs.get(category);
	}
}
