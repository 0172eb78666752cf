/*
 * Read side of an event entry: its time, its level and named properties. EventLog.add reads the
 * level.
 */
package com.fennerix.events;

import java.util.Map;

public interface FilterableEventEntry {
	long getTimestamp();

	BackendEventLevel getEventLevel();

	Map<String, Object> getProperties();
}
