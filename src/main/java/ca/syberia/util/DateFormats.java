package ca.syberia.util;

/**
 * The shared ISO-8601 formatters, in UTC: 1 000 000 000 ns prints as 1970-01-01T00:00:01.000Z
 * with millis.
 */
public final class DateFormats {

	private static final DateFormatter ISO8601_WITH_MILLIS = new DateFormatter("uuuu-MM-dd'T'HH:mm:ss.SSS'Z'");
	private static final DateFormatter ISO8601_WITH_NANOS = new DateFormatter("uuuu-MM-dd'T'HH:mm:ss.SSSSSSSSS'Z'");

	private DateFormats() {}

	public static DateFormatter getISO8601WithMillis() {
		return ISO8601_WITH_MILLIS;
	}

	public static DateFormatter getISO8601WithNanos() {
		return ISO8601_WITH_NANOS;
	}
}
