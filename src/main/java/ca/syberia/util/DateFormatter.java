package ca.syberia.util;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import net.jcip.annotations.Immutable;

/**
 * Formats times given in epoch nanoseconds, in UTC. Times before the epoch, such as the -1 "no
 * time" value, format as the instant they stand for.
 */
@Immutable
public class DateFormatter {

	private static final long NANOS_PER_SECOND = 1000000000L;

	private final DateTimeFormatter m_format;

	public DateFormatter(String pattern) {
		m_format = DateTimeFormatter.ofPattern(pattern).withZone(ZoneOffset.UTC);
	}

	public String formatNanos(long nanos) {
		return m_format.format(Instant.ofEpochSecond(Math.floorDiv(nanos, NANOS_PER_SECOND),
				Math.floorMod(nanos, NANOS_PER_SECOND)));
	}
}
