/*
 * Write side of an event entry. EventLog.add catches BufferOverflowException from serialize and
 * retries with a larger buffer.
 */
package com.fennerix.events;

import java.nio.ByteBuffer;

public interface SerializableEventEntry {
	void serialize(ByteBuffer b);
}
