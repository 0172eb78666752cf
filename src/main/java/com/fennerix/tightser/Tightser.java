/*
 * Writes record fields into a ByteBuffer. writeLong and writeString write untagged values, in the
 * fixed order LogDB uses. write prefixes a one-byte type tag so a reader can decode values of
 * mixed types, and it hands other types to an optional TightserSerializer.
 */
package com.fennerix.tightser;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Compact big-endian encoding of log record fields.
 */
public class Tightser {
	/**
	 * Type tags written by write; a reader switches on this first byte.
	 */
	public static final byte NULL = 0, STRING = 1, INTEGER = 2, LONG = 3, BOOLEAN = 4;

	public static void writeLong(long v, ByteBuffer bb) {
		bb.putLong(v);
	}

	/**
	 * An int byte length, -1 for null, then the UTF-8 bytes.
	 */
	public static void writeString(String s, ByteBuffer bb) {
		if (s == null) {
			bb.putInt(-1);
			return;
		}
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		// The prefix counts UTF-8 bytes, not chars: "é" gives length 2.
		bb.putInt(bytes.length);
		bb.put(bytes);
	}

	public static int write(Object obj, ByteBuffer bb) {
		return write(obj, bb, null);
	}

	/**
	 * A type tag byte, then the value. Types without a tag go to the serializer.
	 */
	public static int write(Object obj, ByteBuffer bb, TightserSerializer serializer) {
		// Remembered so the method can return how many bytes it wrote.
		int start = bb.position();
		if (obj == null)
			bb.put(NULL);
		else if (obj instanceof String) {
			bb.put(STRING);
			writeString((String) obj, bb);
		}
		else if (obj instanceof Integer)
			bb.put(INTEGER).putInt((Integer) obj);
		else if (obj instanceof Long)
			bb.put(LONG).putLong((Long) obj);
		else if (obj instanceof Boolean)
			bb.put(BOOLEAN).put((byte) ((Boolean) obj ? 1 : 0));
		else if (serializer != null)
			return serializer.write(obj, bb);
		else
			throw new IllegalArgumentException("No serializer for "+obj.getClass().getName());
		// Example: Integer 42 gives 5 (tag plus int), and String "ab" gives 1 + 4 + 2 = 7.
		return bb.position() - start;
	}
}
