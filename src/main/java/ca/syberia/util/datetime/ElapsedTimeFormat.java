package ca.syberia.util.datetime;

import java.time.Duration;

/**
 * Formats a span of time for reading, e.g. 90 s in nanoseconds prints as 1m30s.
 */
public final class ElapsedTimeFormat {

	private ElapsedTimeFormat() {}

	public static String formatNanos(long nanos) {
		// Duration prints ISO-8601 such as PT1M30S; the PT prefix is dropped.
		return Duration.ofNanos(nanos).toString().substring(2).toLowerCase();
	}
}
