/*
 * Holds at most one EventLog per category for the whole process, in a static map guarded by the
 * class lock. open is idempotent, while getLog only looks a log up. Nothing here removes a log
 * once opened.
 */
package com.fennerix.events;

import java.util.EnumMap;
import java.util.Map;

/**
 * The event logs the application has opened, kept in memory.
 */
public class EventLogs {
	private static final Map<EventCategory, EventLog> logs = new EnumMap<EventCategory, EventLog>(EventCategory.class);

	/** Creates the category's log, or returns the one already open. */
	public static synchronized EventLog open(EventCategory category) {
		if (!logs.containsKey(category))
			logs.put(category, new EventLog());
		return logs.get(category);
	}

	/** Null where the category's log is not open. */
	public static synchronized EventLog getLog(EventCategory category) {
		return logs.get(category);
	}
}
