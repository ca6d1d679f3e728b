/*
 * Exercises packet ranges, which pair a time span with a span of sequence numbers. The tests cover
 * merging, adjoining, ordering, overlap, containment, copying, loader dispatch, string form, gap
 * statistics and compression into plain time ranges. Each test builds fresh ranges, mostly through
 * the c helper, so no state is shared between tests. The assertions also pin down the edge cases:
 * sequence numbers of -1, reversed times, and tolerance limits.
 */
package ca.syberia.range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class PacketRangeTest {

	/**
	 * The toString assertions show that this value prints as one second past the epoch, so times
	 * here are nanoseconds.
	 */
	private static final long SECOND = 1000000000L;

	/**
	 * Arguments are start time, end time, first sequence number, last sequence number, in that
	 * order.
	 */
	private static ContiguousPacketRange c(long start, long end, int firstSeqNo, int lastSeqNo) {
		return new ContiguousPacketRange(start, end, firstSeqNo, lastSeqNo);
	}

	@Test
	public void mergeAdjoiningAndOverlappingRanges() {
		ContiguousPacketRange range = c(0, 100, 0, 9);
		// Time 100 equals the end and sequence 10 follows 9, so the ranges adjoin; merge widens
		// the receiver in place and returns true.
		assertTrue(range.merge(c(100, 200, 10, 19)));
		assertEquals(c(0, 200, 0, 19), range);
		assertTrue(range.merge(c(150, 250, 15, 24)));
		assertEquals(c(0, 250, 0, 24), range);
		// Merging also extends the start side, and negative times and sequence numbers are
		// accepted.
		assertTrue(range.merge(c(-50, 0, -5, -1)));
		assertEquals(c(-50, 250, -5, 24), range);
		// Time and sequence numbers running in opposite directions do not merge.
		ContiguousPacketRange later = c(0, 100, 10, 19);
		// The argument starts later in time but earlier in sequence, so merge returns false and
		// the receiver is left unchanged.
		assertFalse(later.merge(c(50, 150, 0, 12)));
		assertEquals(c(0, 100, 10, 19), later);
		// Sequence 20 follows 19, but the time gap from 100 to 300 blocks the merge.
		assertFalse(later.merge(c(300, 400, 20, 29)));
	}

	@Test(expected = IllegalArgumentException.class)
	public void mixedTypesDoNotMerge() {
		// A different range kind throws instead of returning false.
		c(0, 100, 0, 9).merge(new SeparatePacketRange(0, 100, 10));
	}

	@Test
	public void adjoining() {
		// A start 9 past the end still adjoins while 10 past does not, so plain contiguous ranges
		// allow a small time gap.
		assertTrue(c(109, 200, 10, 19).isAdjoiningAfter(c(0, 100, 0, 9)));
		assertFalse(c(110, 200, 10, 19).isAdjoiningAfter(c(0, 100, 0, 9)));
		// Sequence numbers must continue exactly: 11 after 9 fails even though the times touch.
		assertFalse(c(100, 200, 11, 19).isAdjoiningAfter(c(0, 100, 0, 9)));
		assertTrue(c(0, 100, 0, 9).isAdjoining(c(100, 200, 10, 19)));
		// A tolerance range needs only a higher sequence number, within its time tolerance.
		ContiguousTolerancePacketRange earlier = new ContiguousTolerancePacketRange(0, 100, 0, 9, 10);
		// Sequence 20 skips ahead of 9 and still adjoins; start 105 is within tolerance 10 of end
		// 100, while 110 is not.
		assertTrue(new ContiguousTolerancePacketRange(105, 200, 20, 29, 10).isAdjoiningAfter(earlier));
		assertFalse(new ContiguousTolerancePacketRange(110, 200, 20, 29, 10).isAdjoiningAfter(earlier));
		SeparatePacketRange packet = new SeparatePacketRange(1000, 1000, 7);
		// Single packets adjoin when the sequence rises by one, even if time steps back by 1; a
		// step back of 2 fails.
		assertTrue(new SeparatePacketRange(999, 999, 8).isAdjoiningAfter(packet));
		assertFalse(new SeparatePacketRange(998, 998, 8).isAdjoiningAfter(packet));
	}

	@Test
	public void orderAndOverlap() {
		// A later start makes a range after another; with equal times, a higher last sequence
		// decides, and equal ranges are not after each other.
		assertTrue(c(10, 20, 0, 1).isAfter(c(0, 20, 0, 1)));
		assertTrue(c(0, 20, 0, 2).isAfter(c(0, 20, 0, 1)));
		assertFalse(c(0, 20, 0, 1).isAfter(c(0, 20, 0, 1)));
		// Overlap needs both time and sequence to overlap, except that sequence -1..-1 lets the
		// time overlap decide alone.
		assertTrue(c(0, 100, 0, 9).doesOverlap(c(50, 150, 5, 14)));
		assertFalse(c(0, 100, 0, 9).doesOverlap(c(50, 150, 20, 29)));
		assertTrue(c(0, 100, 0, 9).doesOverlap(c(50, 150, -1, -1)));
		// True only when the receiver starts inside the argument, runs past its end, and has
		// sequence numbers beyond it.
		assertTrue(c(50, 150, 5, 14).doesOverlapEndOf(c(0, 100, 0, 9)));
		assertFalse(c(0, 100, 0, 9).doesOverlapEndOf(c(50, 150, 5, 14)));
		assertFalse(c(50, 150, 2, 8).doesOverlapEndOf(c(0, 100, 0, 9)));
	}

	@Test
	public void containsTimeAndSequence() {
		PacketRange range = c(0, 100, 0, 9);
		assertTrue(range.contains(50, 5));
		// Time 100 is the exclusive end, and sequence 10 exceeds the last sequence, 9.
		assertFalse(range.contains(100, 5));
		assertFalse(range.contains(50, 10));
		// A last sequence of -1 leaves the sequence span open upward.
		assertTrue(c(0, 100, 5, -1).contains(50, 1000000));
		assertTrue(range.contains(c(10, 20, 1, 2)));
	}

	@Test
	public void copyKeepsTypeAndTolerance() {
		ContiguousTolerancePacketRange range = new ContiguousTolerancePacketRange(0, 100, 0, 9, 50);
		ContiguousTolerancePacketRange copy = range.copy();
		assertNotSame(range, copy);
		assertEquals(range, copy);
		assertEquals(50, copy.getTolerance());
		assertEquals(50, ((InclusiveExclusiveToleranceTimeRange) copy.getTime()).getTolerance());
		// The start is 60 past end 100, beyond both tolerance 10 and tolerance 50, so it does not
		// adjoin.
		assertFalse(new ContiguousTolerancePacketRange(160, 200, 20, 29, 10).isAdjoiningAfter(range.createPacketRange(0, 100, 0, 9)));
	}

	@Test
	public void createPacketRangeCallsTheLoaderMethodOfItsKind() {
		final List<String> calls = new ArrayList<String>();
		// Each factory only records its name and returns its input, so the test sees dispatch
		// alone.
		PacketRangeLoader<PacketRange> loader = new PacketRangeLoader<PacketRange>() {
			public PacketRange createSeparate(PacketRange recordRange) {
				calls.add("separate");
				return recordRange;
			}
			public PacketRange createContiguous(PacketRange recordRange) {
				calls.add("contiguous");
				return recordRange;
			}
			public PacketRange createContiguousTolerance(PacketRange recordRange) {
				calls.add("tolerance");
				return recordRange;
			}
		};
		new SeparatePacketRange(0, 0, 1).createPacketRange(loader);
		c(0, 1, 0, 0).createPacketRange(loader);
		new ContiguousTolerancePacketRange(0, 1, 0, 0).createPacketRange(loader);
		// The order of calls shows that each kind invoked exactly its own factory method once.
		assertEquals(Arrays.asList("separate", "contiguous", "tolerance"), calls);
	}

	@Test
	public void toStringShowsSequenceAndTime() {
		// Contiguous ranges print a sequence span and a time span with nanosecond digits; a single
		// packet prints one of each; a gap with -1 sequence numbers prints None.
		assertEquals("Seq: 5-9 Time: 1970-01-01T00:00:01.000000000Z-1970-01-01T00:00:02.000000000Z",
				c(SECOND, 2 * SECOND, 5, 9).toString());
		assertEquals("Seq: 7 Time: 1970-01-01T00:00:01.000000000Z", new SeparatePacketRange(SECOND, SECOND, 7).toString());
		assertEquals("Gap: Seq: None. Time: 1970-01-01T00:00:01.000000000Z-1970-01-01T00:00:02.000000000Z",
				new GapRangeImpl(SECOND, 2 * SECOND, -1, -1).toString());
	}

	@Test
	public void gapExpectedPacketsTimeTearAndNegativeTime() {
		GapRange gap = new GapRangeImpl(100, 200, 10, 14);
		// Sequences 10 to 14 inclusive give 14 - 10 + 1 = 5 expected packets.
		assertEquals(5, gap.getExpectedNumPackets());
		assertFalse(gap.isTimeTear());
		assertFalse(gap.isNegativeTime());
		// With no sequence numbers the gap is a time tear and expects 0 packets.
		GapRange tear = new GapRangeImpl(100, 200, -1, -1);
		assertTrue(tear.isTimeTear());
		assertEquals(0, tear.getExpectedNumPackets());
		// A start after the end marks negative time, and it expects 0 packets even with sequence
		// numbers.
		GapRange negative = new GapRangeImpl(200, 100, 10, 14);
		assertTrue(negative.isNegativeTime());
		assertEquals(0, negative.getExpectedNumPackets());
		// Passing false as the fifth argument makes the gap unequal to the four-argument one, so
		// that flag takes part in equality.
		assertFalse(negative.equals(new GapRangeImpl(200, 100, 10, 14, false)));
	}

	@Test
	public void compressPacketRanges() {
		// The last range steps back in sequence (5 after 29) while touching the previous range at
		// time 400.
		List<PacketRange> ranges = Arrays.<PacketRange>asList(c(0, 100, 0, 9), c(105, 200, 10, 19),
				c(300, 400, 20, 29), c(400, 500, 5, 9));
		// With tolerance 5, the gap from 100 to 105 is bridged, 200 to 300 is not, and the
		// sequence break keeps 400..500 apart.
		assertEquals(Arrays.asList(new InclusiveExclusiveTimeRange(0, 200), new InclusiveExclusiveTimeRange(300, 400),
				new InclusiveExclusiveTimeRange(400, 500)), PacketRangeHelper.compressPacketRanges(ranges, 5));
		// With tolerance 4, the 5-unit gap stays split, so a gap equal to the tolerance merges and
		// a larger one does not.
		assertEquals(Arrays.asList(new InclusiveExclusiveTimeRange(0, 100), new InclusiveExclusiveTimeRange(105, 200),
				new InclusiveExclusiveTimeRange(300, 400), new InclusiveExclusiveTimeRange(400, 500)),
				PacketRangeHelper.compressPacketRanges(ranges, 4));
		// Infinite tolerance collapses everything to 0..500, the sequence break included.
		assertEquals(Arrays.asList(new InclusiveExclusiveTimeRange(0, 500)),
				PacketRangeHelper.compressPacketRanges(ranges, PacketRangeHelper.INFINITE_GAP_TOLERANCE));
		assertEquals(Collections.emptyList(), PacketRangeHelper.compressPacketRanges(Collections.<PacketRange>emptyList(), 5));
	}
}
