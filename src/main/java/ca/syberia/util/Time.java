package ca.syberia.util;

import java.time.Instant;

/**
 * Conversions between the nanosecond times used by the ranges and other units.
 */
public final class Time {

	private static final long NANOS_PER_MILLI = 1000000L;

	private Time() {}

	public static long nanosToMillis(long nanos) {
		return nanos / NANOS_PER_MILLI;
	}

	public static long millisToNanos(long millis) {
		return millis * NANOS_PER_MILLI;
	}

	/**
	 * The current wall-clock time in epoch nanoseconds.
	 */
	public static long nowNanos() {
		final Instant now = Instant.now();
		return now.getEpochSecond() * 1000000000L + now.getNano();
	}
}
