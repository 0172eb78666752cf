/*
 * Keeps serialized event entries in memory, each with its level, and hands back the ones at or
 * above a chosen level. add serializes into one shared buffer and keeps a trimmed copy, and
 * getRecords filters by level. Both methods are synchronized, so the two lists stay in step.
 */
package com.fennerix.events;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventLog {
	/**
	 * Parallel to records: index i in both lists belongs to the same entry.
	 */
	private final List<BackendEventLevel> levels = new ArrayList<BackendEventLevel>();
	private final List<byte[]> records = new ArrayList<byte[]>();
	private ByteBuffer buffer = ByteBuffer.allocate(4096);

	/**
	 * Serializes at once, on the caller's thread: an entry may read thread-bound state, such as
	 * the caller's thread name and location.
	 */
	public synchronized <E extends SerializableEventEntry & FilterableEventEntry> void add(E entry) {
		while (true) {
			buffer.clear();
			try {
				entry.serialize(buffer);
				break;
			}
			catch (BufferOverflowException e) {
				// Each overflow doubles the capacity and serializes again from a cleared buffer,
				// for example 4096 to 8192 bytes. The larger buffer is kept for later entries.
				buffer = ByteBuffer.allocate(buffer.capacity() * 2);
			}
		}
		levels.add(entry.getEventLevel());
		// Only the bytes written are copied, because the buffer is reused by the next add.
		records.add(Arrays.copyOf(buffer.array(), buffer.position()));
	}

	/** The records of the entries at or above the level, oldest first. */
	public synchronized List<byte[]> getRecords(BackendEventLevel minLevel) {
		List<byte[]> result = new ArrayList<byte[]>();
		for (int i = 0; i < records.size(); i++)
			if (levels.get(i).compareTo(minLevel) >= 0)
				result.add(records.get(i));
		return result;
	}
}
