/*
 * Creates random 16-byte UUID values and formats 16-byte arrays as lowercase UUID text.
 */
package com.lorleria.linkeddesigner.util2;

import java.nio.ByteBuffer;
import java.util.UUID;

public class device {
	/**
	 * Rejects null and any array that is not exactly 16 bytes long.
	 */
	public static String toUuidString(byte[] id) {
		if (id == null) {
			throw new IllegalArgumentException("ID cannot be null");
		} else if (id.length != 16) {
			throw new IllegalArgumentException("ID has a illegal length ("
					+ id.length + ")");
		} else {
			// The capacity of 32 covers the hex digits only; the builder grows to fit the four
			// dashes, giving 36 characters.
			StringBuilder uuidStr = new StringBuilder(id.length * 2);

			int end;
			for (end = 0; end < 4; ++end) {
				// The string is a lookup table of hex digits. The high nibble is masked before
				// shifting, so a negative byte such as -1 (0xFF) gives 15 and 15, which is "ff". A
				// byte of 0xA5 gives index 10, 'a', and index 5, '5'.
				uuidStr.append("0123456789abcdef".charAt((id[end] & 240) >> 4))
						.append("0123456789abcdef".charAt(id[end] & 15));
			}

			uuidStr.append("-");

			// The byte groups of 4, 2, 2, 2 and 6 produce the 8-4-4-4-12 digit layout of UUID
			// text.
			for (end = 4; end < 6; ++end) {
				uuidStr.append("0123456789abcdef".charAt((id[end] & 240) >> 4))
						.append("0123456789abcdef".charAt(id[end] & 15));
			}

			uuidStr.append("-");

			for (end = 6; end < 8; ++end) {
				uuidStr.append("0123456789abcdef".charAt((id[end] & 240) >> 4))
						.append("0123456789abcdef".charAt(id[end] & 15));
			}

			uuidStr.append("-");

			for (end = 8; end < 10; ++end) {
				uuidStr.append("0123456789abcdef".charAt((id[end] & 240) >> 4))
						.append("0123456789abcdef".charAt(id[end] & 15));
			}

			uuidStr.append("-");

			for (end = 10; end < 16; ++end) {
				uuidStr.append("0123456789abcdef".charAt((id[end] & 240) >> 4))
						.append("0123456789abcdef".charAt(id[end] & 15));
			}

			return uuidStr.toString();
		}
	}

	public static byte[] generateUuidBytes() {
		UUID uuid = UUID.randomUUID();
		// ByteBuffer is big-endian by default, so the most significant bits fill bytes 0 to 7 and
		// the least significant bits fill bytes 8 to 15. Passing the result to toUuidString gives
		// the same text as UUID.toString.
		ByteBuffer b = ByteBuffer.wrap(new byte[16]);
		b.putLong(uuid.getMostSignificantBits());
		b.putLong(uuid.getLeastSignificantBits());
		return b.array();
	}
}
