/*
 * Appends log events as binary records to one process-wide file opened in append mode. init
 * publishes the instance, and get returns it, or null before any successful init. Each append
 * encodes the timestamp, the level byte and six length-prefixed strings into a buffer sized for
 * the worst case, then writes it in one call. close marks the instance closed so callers can check
 * isClosed.
 */
package com.fennerix.logdb;

import com.fennerix.tightser.Tightser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A binary log file: records appended one after another.
 */
public class LogDB {
	private static volatile LogDB instance;

	private final FileOutputStream out;
	private volatile boolean closed;

	private LogDB(File f) throws IOException {
		out = new FileOutputStream(f, true);
	}

	/** The file opens before the instance is published, so a failed init leaves get() as it was. */
	public static void init(File f) throws IOException {
		instance = new LogDB(f);
	}

	public static LogDB get() {
		return instance;
	}

	public synchronized void append(LogEventV2 e) {
		String[] strings = {e.threadName, e.loggerName, e.methodName, e.location, e.message, e.stackTrace};
		// 8 bytes for the timestamp and 1 for the level byte.
		int size = 8 + 1;
		for (String s : strings)
			size += 4 + (s == null ? 0 : s.length() * 3); // the most UTF-8 bytes a char takes
		
		// Example: message "hi" with the other five strings null allocates 9 + 6*4 + 2*3 = 39
		// bytes, but writes only 35, so the write uses position, not capacity.
		ByteBuffer b = ByteBuffer.allocate(size);
		Tightser.writeLong(e.timestamp, b);
		b.put(e.level);
		for (String s : strings)
			Tightser.writeString(s, b);
		try {
			out.write(b.array(), 0, b.position());
		}
		catch (IOException ex) {
			// IO failures surface as unchecked exceptions to the caller of append.
			throw new RuntimeException("Failed to append to LogDB", ex);
		}
	}

	public synchronized void close() {
		// Set before closing the stream, so isClosed reports true even if close throws.
		closed = true;
		try {
			out.close();
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean isClosed() {
		return closed;
	}
}
