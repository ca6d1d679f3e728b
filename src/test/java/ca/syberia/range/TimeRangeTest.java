/*
 * Exercises time ranges with inclusive or exclusive ends, a tolerance variant, the empty
 * singleton, set operations, span and date accessors, binary round trips and ISO-8601 strings. It
 * also covers TimeRangeList, which keeps ranges sorted and merged. The readBack helper writes a
 * range to memory and hands the bytes to each type's static read method.
 */
package ca.syberia.range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class TimeRangeTest {

	/**
	 * getStartMillis of this value is 1000, so times are nanoseconds.
	 */
	private static final long SECOND = 1000000000L;

	private static TimeRange ie(long start, long end) {
		return new InclusiveExclusiveTimeRange(start, end);
	}

	private static DataInputStream readBack(TimeRange range) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		range.write(new DataOutputStream(out));
		return new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
	}

	@Test
	public void containsAndOverlapFollowEndInclusiveness() {
		TimeRange open = ie(0, 10);
		TimeRange closed = new InclusiveInclusiveTimeRange(0, 9);
		assertFalse(open.contains(10));
		assertTrue(closed.contains(9));
		assertFalse(closed.contains(10));
		assertTrue(closed.contains(open));
		// On whole numbers, [0,10) and [0,9] hold the same points, so each contains the other;
		// [0,10] holds 10 and is not contained.
		assertTrue(open.contains(closed));
		assertFalse(open.contains(new InclusiveInclusiveTimeRange(0, 10)));
		assertTrue(open.doesOverlap(ie(5, 15)));
		// An exclusive end at 10 does not meet a start at 10, while inclusive ranges sharing 5 do
		// overlap.
		assertFalse(open.doesOverlap(ie(10, 20)));
		assertTrue(new InclusiveInclusiveTimeRange(5, 15).doesOverlap(new InclusiveInclusiveTimeRange(0, 5)));
	}

	@Test
	public void adjoiningRanges() {
		assertTrue(ie(0, 10).isAdjoiningBefore(ie(10, 20)));
		assertTrue(ie(10, 20).isAdjoining(ie(0, 10)));
		assertFalse(ie(0, 10).isAdjoining(ie(11, 20)));
		// Inclusive ends 9 and 10 are consecutive integers, so they adjoin.
		assertTrue(new InclusiveInclusiveTimeRange(0, 9).isAdjoining(new InclusiveInclusiveTimeRange(10, 20)));
		// With allowance 3, a start 2 past the end adjoins and 3 past does not.
		assertTrue(ie(12, 20).isAdjoiningAfter(ie(0, 10), 3));
		assertFalse(ie(13, 20).isAdjoiningAfter(ie(0, 10), 3));
	}

	@Test
	public void toleranceWidensBounds() {
		TimeRange range = new InclusiveExclusiveToleranceTimeRange(0, 10, 5);
		// Tolerance 5 widens [0,10) so that 14 and -4 count as inside, while 15 does not.
		assertTrue(range.isAdjoiningBefore(14));
		assertFalse(range.isAdjoiningBefore(15));
		assertTrue(range.contains(-4));
		assertTrue(range.contains(14));
		assertFalse(range.contains(15));
		assertTrue(range.contains(ie(-4, 14)));
		// Same bounds, but tolerance 5 is rejected and 6 accepted, so the argument's tolerance
		// affects containment.
		assertFalse(range.contains(new InclusiveExclusiveToleranceTimeRange(-5, 10, 5)));
		assertTrue(range.contains(new InclusiveExclusiveToleranceTimeRange(-5, 10, 6)));
		assertFalse(((InclusiveExclusiveToleranceTimeRange) range).create(0, 10).contains(15));
	}

	@Test
	public void setOperations() {
		assertEquals(ie(0, 20), ie(0, 10).union(ie(10, 20)));
		// Touching ranges unite into one; disjoint ones give null, and touching ranges intersect
		// to null because the end is exclusive.
		assertNull(ie(0, 10).union(ie(15, 20)));
		assertEquals(ie(5, 10), ie(0, 10).intersect(ie(5, 15)));
		assertNull(ie(0, 10).intersect(ie(10, 15)));
		// inverse returns the gap between the two ranges, or null when they touch.
		assertEquals(ie(5, 10), ie(0, 5).inverse(ie(10, 20)));
		assertNull(ie(0, 5).inverse(ie(5, 20)));
		// Removing an inner piece splits the range in two; removing a disjoint one leaves a single
		// unchanged copy.
		assertEquals(Arrays.asList(ie(0, 20), ie(30, 100)), Arrays.asList(ie(0, 100).remove(ie(20, 30)).toArray()));
		assertEquals(Arrays.asList(ie(0, 10)), Arrays.asList(ie(0, 10).remove(ie(20, 30)).toArray()));
	}

	@Test
	public void spansAndDates() {
		TimeRange range = ie(SECOND, 3500000000L);
		// The span stays in nanoseconds; the millis forms divide by a million, so 3.5e9 gives
		// Date(3500).
		assertEquals(2500000000L, range.getSpan());
		assertEquals(2500, range.getSpanMillis());
		assertEquals(1000, range.getStartMillis());
		assertEquals(new Date(3500), range.getEndDate());
	}

	@Test
	public void writeAndReadBackKeepTheType() throws IOException {
		TimeRange closed = new InclusiveInclusiveTimeRange(5, 9);
		assertEquals(closed, InclusiveInclusiveTimeRange.read(readBack(closed)));
		TimeRange read = InclusiveExclusiveToleranceTimeRange.read(readBack(new InclusiveExclusiveToleranceTimeRange(5, 9)));
		assertEquals(InclusiveExclusiveToleranceTimeRange.class, read.getClass());
		assertEquals(ie(5, 9), read);
		// The two-argument constructor, once read back, keeps its class and reports
		// DEFAULT_TOLERANCE, yet equals a plain range with the same bounds.
		assertEquals(InclusiveExclusiveToleranceTimeRange.DEFAULT_TOLERANCE, ((InclusiveExclusiveToleranceTimeRange) read).getTolerance());
	}

	@Test
	public void toStringInIso8601() {
		// An end of Long.MAX_VALUE prints as "...", a closed end prints "]", and equal inclusive
		// bounds print one instant.
		assertEquals("[1970-01-01T00:00:01.000Z, ...)", ie(SECOND, Long.MAX_VALUE).toString());
		assertEquals("[1970-01-01T00:00:00.000Z, 1970-01-01T00:00:02.000Z]", new InclusiveInclusiveTimeRange(0, 2 * SECOND).toString());
		assertEquals("[1970-01-01T00:00:02.000Z]", new InclusiveInclusiveTimeRange(2 * SECOND, 2 * SECOND).toString());
	}

	@Test
	public void equalBoundsAreRejectedButForUndefined() {
		// Bounds of -1 and -1 are the only equal bounds accepted, marking an undefined range.
		assertTrue(ie(-1, -1).isUndefined());
		try {
			ie(5, 5);
			throw new AssertionError("equal bounds accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void emptyTimeRangeHoldsNothing() {
		TimeRange empty = EmptyTimeRange.instance();
		assertFalse(empty.contains(0));
		assertFalse(empty.doesOverlap(ie(-5, 5)));
		assertNull(empty.union(ie(0, 5)));
		// create returns the singleton itself for 0..0 and throws for any non-empty bounds.
		assertSame(empty, empty.create(0, 0));
		try {
			empty.create(0, 1);
			throw new AssertionError("non-empty bounds accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void listAddMergesAndSubListClips() {
		TimeRangeList list = new TimeRangeList(ie(20, 30), ie(0, 10), ie(10, 15));
		// The constructor sorts its entries and joins touching ones, so [0,10) and [10,15) become
		// [0,15).
		assertEquals(Arrays.asList(ie(0, 15), ie(20, 30)), Arrays.asList(list.toArray()));
		// subList clips the entries to [5,25) and drops nothing else inside.
		assertEquals(Arrays.asList(ie(5, 15), ie(20, 25)), Arrays.asList(list.subList(5, 25).toArray()));
		assertEquals(Arrays.asList(ie(22, 28)), Arrays.asList(list.subList(22, 28).toArray()));
		assertEquals(ie(0, 30), list.getOverallLongRange());
		assertSame(EmptyTimeRange.instance(), new TimeRangeList().getOverallLongRange());
		// inverse yields only the gaps between entries, not the space before the first entry or
		// after the last.
		assertEquals(Arrays.asList(ie(15, 20)), Arrays.asList(list.inverse().toArray()));
	}

	@Test
	public void listContainsAndRemove() {
		TimeRangeList list = new TimeRangeList(ie(0, 15), ie(20, 30));
		assertTrue(list.contains(Long.valueOf(12)));
		assertFalse(list.contains(Long.valueOf(17)));
		assertTrue(list.contains(ie(1, 5)));
		// A range must fit inside a single entry; 10..25 crosses the gap between entries and
		// fails.
		assertFalse(list.contains(ie(10, 25)));
		assertTrue(list.containsAny(ie(16, 21)));
		// 15..20 lies exactly in the gap because the ends are exclusive.
		assertFalse(list.containsAny(ie(15, 20)));
		// remove reports whether anything changed and trims both entries it cuts.
		assertTrue(list.remove(ie(5, 25)));
		assertEquals(Arrays.asList(ie(0, 5), ie(25, 30)), Arrays.asList(list.toArray()));
		assertFalse(list.remove(ie(40, 50)));
	}

	@Test
	public void listToStringAndWriteAndReadBack() throws IOException {
		TimeRangeList list = new TimeRangeList(ie(0, SECOND), ie(2 * SECOND, 3 * SECOND));
		// toString shows the overall span followed by the entry count.
		assertEquals("[1970-01-01T00:00:00.000Z, 1970-01-01T00:00:03.000Z) 2 entries", list.toString());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		list.write(new DataOutputStream(out));
		// The reading constructor takes a per-entry reader as a method reference.
		TimeRangeList read = new TimeRangeList(new DataInputStream(new ByteArrayInputStream(out.toByteArray())),
				InclusiveExclusiveTimeRange::read);
		assertEquals(list, read);
	}
}
