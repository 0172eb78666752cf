/*
 * Severity levels for event log entries; EventLog filters on their declaration order through
 * compareTo.
 */
package com.fennerix.events;

/** In order of severity. */
public enum BackendEventLevel {
	DEBUG, INFO, WARN, ERROR
}
