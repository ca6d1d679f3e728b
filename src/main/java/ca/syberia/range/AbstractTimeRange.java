package ca.syberia.range;

import ca.syberia.util.DateFormats;
import ca.syberia.util.DateFormatter;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;

import net.jcip.annotations.Immutable;

@Immutable
public abstract class AbstractTimeRange implements TimeRange {

	private static final char INCLUSIVE_START = '[';
	private static final char INCLUSIVE_END = ']';
	private static final char EXCLUSIVE_END = ')';

	private final long m_start;
	private final long m_end;

	/**
	 * Constructs a new AbstractTimeRange.
	 * @param start The start time in epoch nanoseconds.
	 * @param end The end time in epoch nanoseconds.
	 */
	public AbstractTimeRange(final long start, final long end) {
		// Start and end may be given in either order. The smaller one is kept as the start.
		m_start = start > end ? end : start;
		m_end = start > end ? start : end;
	}

	/**
	 * Version of the ctor that reads instance from stream.
	 * @param stream The data stream.
	 * @throws IOException
	 */
	public AbstractTimeRange(final DataInput stream) throws IOException {
		// Values are kept in stream order and are not reordered. write emits start then end.
		m_start = stream.readLong();
		m_end = stream.readLong();
	}

	/**
	 * This object equals that if they have the same end inclusiveness and the start and end points are equal.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof TimeRange)) {
			return false;
		}
		final TimeRange that = (TimeRange) obj;
		return that.isEndInclusive() == this.isEndInclusive()
		&& that.getStart() == this.getStart()
		&& that.getEnd() == this.getEnd();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Inclusiveness is left out of the hash. Equal ranges still hash equally, because equals
		// also compares start and end.
		return Long.valueOf(m_start).hashCode() ^ Long.valueOf(m_end).hashCode();
	}

	@Override
	public boolean contains(final TimeRange that) {
		// Each time tick counts as one epsilon. A closed [0, 9] contains an open [0, 10) since 9
		// >= 10 - 1. An open [0, 10) contains a closed [0, 9] since 10 > 9.
		if (getStart() > that.getStart()) {
			return false;
		} else if (isEndInclusive() == that.isEndInclusive()) {
			// if open same then just start with >=
			return getEnd() >= that.getEnd();
		} else if (isEndInclusive()) {
			// we are closed at end, good if got to that end minus one
			return getEnd() >= that.getEnd() - 1; // -1 represents the epsilon difference between this and that
		} else {
			// that must be closed so it can't end at our exclusive end
			return getEnd() > that.getEnd();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final long getStart() {
		return m_start;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final long getEnd() {
		return m_end;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isAdjoining(final TimeRange that) {
		return this.isAdjoiningBefore(that) || that.isAdjoiningBefore(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean doesOverlap(final TimeRange that) {
		return doesOverlapOnlyTheEndOf(that)
		|| that.doesOverlapOnlyTheEndOf(this)
		|| contains(that)
		|| that.contains(this);
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean isUndefined() {
		// Both (-1, -1) and (0, Long.MAX_VALUE) count as undefined.
		return (getStart() == NO_TIME && getEnd() == NO_TIME) || (getStart() == 0 && getEnd() == INFINITE_TIME);
	}

	@Override
	public boolean contains(final long value) {
		return getStart() <= value
		&& (isEndInclusive() ? value <= getEnd() : value < getEnd());
	}

	/**
	 * True if doesOverlapOnlyTheEndOf that.
	 * Assumes this does not contain that nor that contain this.
	 * @param that the other TimeRange
	 * @return true if doesOverlapOnlyTheEndOf
	 */
	@Override
	public boolean doesOverlapOnlyTheEndOf(final TimeRange that) {
		// Only the case where this starts at or after that is handled here. doesOverlap finds the
		// mirrored case by calling this method on the other range.
		long thatStart = that.getStart();
		if (this.getStart() < thatStart)
			return false;

		long thatEnd = that.getEnd();

		// Both open: [5, 15) overlaps the end of [0, 10) since 5 < 10 and 15 > 10. With this open
		// and that closed, the end must pass that end plus one tick: [5, 12) against [0, 10] is
		// true, as 12 > 11.
		if (!isEndInclusive() && !that.isEndInclusive()) {
			// both open
			return getStart() < thatEnd
			&& getEnd() > thatEnd;
		} else if (this.isEndInclusive() && that.isEndInclusive()) {
			// this and that closed
			return getStart() <= thatEnd
			&& getEnd() > thatEnd;
		} else if (isEndInclusive()) {
			// this closed, that open
			return getStart() < thatEnd
			&& getEnd() >= thatEnd;
		} else {
			// this open, that closed
			return getStart() <= thatEnd
			&& getEnd() > thatEnd
			+ 1; // each time value represents an epsilon, +1 for the epsilon after openAt range
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public final <T extends TimeRange> T union(final T object) {
		T result;
		// Touching ranges also join, while disjoint ones give null. The result spans from the
		// smaller start to the larger end.
		if (doesOverlap(object) || isAdjoining(object)) {
			final long newStartTime = getStart() < object.getStart() ? getStart(): object.getStart();
			final long newEndTime = getEnd() < object.getEnd() ? object.getEnd() : getEnd();
			result = (T) create(newStartTime, newEndTime);
		} else {
			result = null;
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final <T extends TimeRange> T intersect(final T that) {
		T result = null;
		// Gives null when the ranges do not overlap. Otherwise the result runs from the later
		// start to the earlier end.
		if (doesOverlap(that)) {
			final long newStartTime = Math.max(getStart(), that.getStart());
			final long newEndTime = Math.min(getEnd(), that.getEnd());
			result = (T) create(newStartTime, newEndTime);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final <T extends TimeRange> T inverse(final T object) {
		T inverse;
		// Gives the gap between two separate ranges: [0, 5) and [10, 20) give [5, 10). Gives null
		// when they overlap or touch.
		if (!doesOverlap(object) && !isAdjoining(object)) {
			final long newStartTime = Math.min(getEnd(), object.getEnd());
			final long newEndTime = Math.max(getStart(), object.getStart());
			inverse = (T) create(newStartTime, newEndTime);
		} else {
			inverse = null;
		}
		return inverse;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends TimeRange> LongRangeList<T> remove(final T r) {
		LongRangeList<T> result = new LongRangeList<T>();
		if (!doesOverlap(r)) {
			result.merge((T) this);
			return result;
		}

		// Keeps at most two pieces, one before r and one after it: [0, 100) minus [20, 30) leaves
		// [0, 20) and [30, 100).
		if (getStart() < r.getStart()) {
			result.merge((T) create(this.getStart(), r.getStart()));
		}

		if (getEnd() > r.getEnd()) {
			result.merge((T) create(r.getEnd(), this.getEnd()));
		}

		return result;
	}
	
	@Override
	public final boolean isAdjoiningBefore(final TimeRange that) {
		return isAdjoiningBefore(that.getStart());
	}

	@Override
	public final boolean isAdjoiningAfter(final TimeRange that) {
		return isAdjoiningAfter(that.getEnd());
	}

	@Override
	public final boolean isAdjoiningAfter(final TimeRange that, final int tolerance) {
		return isAdjoiningAfter(that.getEnd(), tolerance);
	}

	@Override
	public final long getSpan() {
		return Math.abs(getEnd() - getStart());
	}

	@Override
	public final long getSpanMillis() {
		return ca.syberia.util.Time.nanosToMillis(Math.abs(getEnd() - getStart()));
	}

	@Override
	public final Date getStartDate() {
		return new Date(getStartMillis());
	}

	@Override
	public final Date getEndDate() {
		return new Date(getEndMillis());
	}

	@Override
	public final long getStartMillis() {
		return ca.syberia.util.Time.nanosToMillis(getStart());
	}

	@Override
	public final long getEndMillis() {
		return ca.syberia.util.Time.nanosToMillis(getEnd());
	}

	@Override
	public final void write(final DataOutput stream) throws IOException {
		stream.writeLong(getStart());
		stream.writeLong(getEnd());
	}

	@Override
	public final String toString() {
		return toString(DateFormats.getISO8601WithMillis());
	}

	@Override
	public final String toString(final DateFormatter format) {
		// A zero-length range prints as a single point. An end of Long.MAX_VALUE prints as "...".
		if (getStart() == getEnd()) {
			return INCLUSIVE_START + format.formatNanos(getStart()) + INCLUSIVE_END;
		} else {
			return INCLUSIVE_START
			+ format.formatNanos(getStart())
			+ ", "
			+ (getEnd() == INFINITE_TIME ? INFINITE_TIME_LABEL : format.formatNanos(getEnd()))
			+ (isEndInclusive() ? INCLUSIVE_END : EXCLUSIVE_END);
		}
	}

	@Override
	public int compareTo(final TimeRange that) {
		// Orders by start then end and ignores end inclusiveness, so ranges that differ only in
		// inclusiveness compare as 0.
		if (that.getStart() == getStart()) {
			if (that.getEnd() == getEnd()) {
				return 0;
			} else if (that.getEnd() > getEnd()) {
				return -1;
			} else {
				return 1;
			}
		} else if (that.getStart() > getStart()) {
			return -1;
		} else {
			return 1;
		}
	}

}
