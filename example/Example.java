/*
 * Drives the logging stack end to end. It opens the LOGGING event log first, then logs through
 * log4j at several levels, once with an MDC value, and once through java.util.logging. Finally it
 * prints the text log file, the event log's record counts at DEBUG and at WARN and above, and the
 * LogDB file's size in bytes.
 */
import com.fennerix.events.BackendEventLevel;
import com.fennerix.events.EventCategory;
import com.fennerix.events.EventLog;
import com.fennerix.events.EventLogs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

public class Example {
	public static void main(String[] args) throws Exception {
		// EventLogAppender writes only once the application has opened the LOGGING log.
		EventLog events = EventLogs.open(EventCategory.LOGGING);

		Logger log = Logger.getLogger("example");
		log.info("working");
		log.warn("running low");
		log.error("failed", new IllegalStateException("boom"));
		MDC.put("isl-logging", "request-7");
		log.info("with an MDC value");
		// Removing the key right away means only the one event before it carries the MDC value.
		MDC.remove("isl-logging");
		java.util.logging.Logger.getLogger("example.jul").log(java.util.logging.Level.WARNING, "user {0} signed in", "ann");

		for (String line : Files.readAllLines(Paths.get("target/example.log")))
			System.out.println(line);
		// DEBUG is the lowest level, so the first count covers every record kept.
		System.out.println("event log records: " + events.getRecords(BackendEventLevel.DEBUG).size()
				+ ", at WARN or above: " + events.getRecords(BackendEventLevel.WARN).size());
		System.out.println("LogDB file: " + new File("target/example.logdb").length() + " bytes");
	}
}
