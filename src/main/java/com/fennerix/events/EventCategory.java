/*
 * Names the event logs an application can open through EventLogs.
 */
package com.fennerix.events;

public enum EventCategory {
	LOGGING
}
