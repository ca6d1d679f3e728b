package ca.syberia.util;

/**
 * Reads values stored most significant byte first.
 */
public final class BigEndian {

	private BigEndian() {}

	/**
	 * Reads the 4 bytes starting at index.
	 */
	public static int readInt(byte[] b, int index) {
		return ((b[index] & 0xff) << 24) | ((b[index + 1] & 0xff) << 16)
				| ((b[index + 2] & 0xff) << 8) | (b[index + 3] & 0xff);
	}
}
