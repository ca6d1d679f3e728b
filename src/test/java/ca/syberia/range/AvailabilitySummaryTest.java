/*
 * Checks the availability summaries that PacketRangeList.getAvailabilitySummary builds and
 * AvailabilitySummary.combine merges. The helpers build a list one range at a time and ask for a
 * summary with 1000 ns intervals. The describe helper then flattens the summary into one string,
 * so each test compares a single line of expected text. The cases cover holes, time tears with and
 * without crediting, tolerance and separate ranges, band edges, the end of iteration, parameter
 * text and combining.
 */
package ca.syberia.range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.junit.Test;

import ca.syberia.range.AvailabilitySummary.AvailabilityIntervalSummary;
import ca.syberia.range.AvailabilitySummary.AvailabilitySummaryParameters;

public class AvailabilitySummaryTest {

	private static final long SECOND = 1000000000L;

	/**
	 * Adds the ranges one by one through add, so ranges that touch merge just as they do in normal
	 * use.
	 */
	private static <E extends PacketRange> PacketRangeList<E> list(E... ranges) {
		PacketRangeList<E> list = new PacketRangeList<E>();
		for (E range : ranges) {
			list.add(range);
		}
		return list;
	}

	/** Summary over the band [start, end) in intervals of 1000 ns. */
	private static AvailabilitySummary summary(PacketRangeList<?> list, long start, long end, boolean ignoreTimeTears) {
		// Uses the same start and end for the band and for the parameters; bandEdges calls
		// getAvailabilitySummary directly when the two must differ.
		return list.getAvailabilitySummary(new InclusiveExclusiveTimeRange(start, end),
				new AvailabilitySummaryParameters(start, end, 1000, ignoreTimeTears));
	}

	/** Each interval as start:percentage/gaps/time tears, then the totals. */
	private static String describe(AvailabilitySummary summary) {
		StringBuilder text = new StringBuilder();
		for (AvailabilityIntervalSummary interval : summary) {
			text.append(interval.getStartNanos()).append(':').append(interval.getAvailabilityPercentage()).append('/')
					.append(interval.getNumberOfGapsAndTimeTears()).append('/').append(interval.getNumberOfTimeTears()).append(' ');
		}
		// The totals follow the intervals as all gaps / time tears, so a gap that crosses interval
		// borders shows in each interval it touches but only once in the total.
		return text.append("total ").append(summary.getTotalNumberGaps()).append('/')
				.append(summary.getTotalNumberGapsTimeTear()).toString();
	}

	private static ContiguousPacketRange c(long start, long end, int firstSeqNo, int lastSeqNo) {
		return new ContiguousPacketRange(start, end, firstSeqNo, lastSeqNo);
	}

	@Test
	public void contiguousRangesWithAHole() {
		// Sequence numbers 10-14 are missing between 1000 and 1500 ns, which is half of the
		// interval 1000-2000, so that interval reads 50% with one gap.
		AvailabilitySummary summary = summary(list(c(0, 1000, 0, 9), c(1500, 3000, 15, 29)), 0, 3000, false);
		assertEquals("0:100.0/0/0 1000:50.0/1/0 2000:100.0/0/0 total 1/0", describe(summary));
		assertEquals(0, summary.getRealStartNanos());
		assertEquals(3000, summary.getRealEndNanos());
	}

	@Test
	public void timeTearIsCountedAndItsTimeCreditedWhenIgnored() {
		// Sequence 9 is followed by 10, so nothing is missing, but 1000-1500 ns has no data: this
		// is a time tear. When tears are ignored the interval rises to 100%, yet the tear is still
		// counted in both runs.
		PacketRangeList<ContiguousPacketRange> list = list(c(0, 1000, 0, 9), c(1500, 3000, 10, 24));
		assertEquals("0:100.0/0/0 1000:50.0/1/1 2000:100.0/0/0 total 1/1", describe(summary(list, 0, 3000, false)));
		assertEquals("0:100.0/0/0 1000:100.0/1/1 2000:100.0/0/0 total 1/1", describe(summary(list, 0, 3000, true)));
	}

	@Test
	public void toleranceRangeEndingAtAnIntervalEndHasNoGapThere() {
		PacketRangeList<ContiguousTolerancePacketRange> list = list(new ContiguousTolerancePacketRange(0, 1000, 0, 9, 10),
				new ContiguousTolerancePacketRange(2000, 3000, 20, 29, 10));
		// Only the interval 1000-2000 is empty. The gaps that start and end exactly on its borders
		// add no gap to the neighbouring intervals.
		assertEquals("0:100.0/0/0 1000:0.0/1/0 2000:100.0/0/0 total 1/0", describe(summary(list, 0, 3000, false)));
	}

	@Test
	public void separateRanges() {
		PacketRangeList<SeparatePacketRange> list = list(new SeparatePacketRange(0, 1000, 0, 9),
				new SeparatePacketRange(1000, 2000, 10, 19), new SeparatePacketRange(2500, 3000, 25, 29));
		// The first two ranges meet at 1000 ns and continue the sequence at 10, so they merge and
		// leave two stored ranges.
		assertEquals(2, list.size());
		assertEquals("0:100.0/0/0 1000:100.0/0/0 2000:50.0/1/0 total 1/0", describe(summary(list, 0, 3000, false)));
	}

	@Test
	public void bandEdges() {
		// The band 500-2500 is narrower than the 0-3000 interval grid, and the parts of the grid
		// outside the band are credited as available.
		PacketRangeList<ContiguousPacketRange> list = list(c(500, 2500, 5, 24));
		// The parts of the intervals outside the band are credited.
		assertEquals("0:100.0/0/0 1000:100.0/0/0 2000:100.0/0/0 total 0/0",
				describe(list.getAvailabilitySummary(new InclusiveExclusiveTimeRange(500, 2500),
						new AvailabilitySummaryParameters(0, 3000, 1000, false))));
		// Whole intervals of the band before the data are gaps; a part of an interval is not.
		list = list(c(1500, 2500, 15, 24));
		// The data begins at 1500. The missing 0-1500 is one gap, shown in intervals 0 and 1000
		// and counted once in the total. The missing tail 2500-3000 lowers interval 2000 to 50%
		// without adding a gap.
		assertEquals("0:0.0/1/0 1000:50.0/1/0 2000:50.0/0/0 total 1/0", describe(summary(list, 0, 3000, false)));
		// A band wholly outside the 0-3000 grid gives the shared EMPTY_SUMMARY instance.
		assertSame(AvailabilitySummary.EMPTY_SUMMARY, list.getAvailabilitySummary(new InclusiveExclusiveTimeRange(5000, 6000),
				new AvailabilitySummaryParameters(0, 3000, 1000, false)));
		// An empty list still yields one interval per 1000 ns, each at 0% with one gap.
		assertEquals("0:0.0/1/0 1000:0.0/1/0 total 1/0", describe(summary(new PacketRangeList<ContiguousPacketRange>(), 0, 2000, false)));
	}

	@Test
	public void iterationStopsAfterTheLastInterval() {
		Iterator<AvailabilityIntervalSummary> it = summary(list(c(0, 1000, 0, 9)), 0, 1000, false).iterator();
		AvailabilityIntervalSummary interval = it.next();
		assertEquals(1000, interval.getEndNanos());
		// The band 0-1000 holds exactly one interval, so the iterator ends after it and a further
		// next throws.
		assertFalse(it.hasNext());
		try {
			it.next();
			throw new AssertionError("iterated past the end");
		} catch (NoSuchElementException expected) {
		}
	}

	@Test
	public void parametersToString() {
		// Times print in UTC with nine fraction digits, and a 60 s width prints as 1m.
		assertEquals("1970-01-01T00:00:01.000000000Z - 1970-01-01T00:00:02.000000000Z width: 1m time tears: ignored",
				new AvailabilitySummaryParameters(SECOND, 2 * SECOND, 60 * SECOND, true).toString());
	}

	@Test
	public void combineAveragesSummariesOnOneGrid() {
		AvailabilitySummary full = summary(list(c(0, 3000, 0, 29)), 0, 3000, false);
		AvailabilitySummary hole = summary(list(c(0, 1000, 0, 9), c(2000, 3000, 20, 29)), 0, 3000, false);
		// The intervals are averaged one by one: 100 and 50 give 100, 100 and 0 give 50.
		assertEquals("0:100.0/0/0 1000:50.0/1/0 2000:100.0/0/0 total 1/0", describe(AvailabilitySummary.combine(false, full, hole)));
	}

	@Test
	public void combineCountsTheUnusedTailOfEachSummaryBeforeTheNext() {
		AvailabilitySummary a = summary(list(c(0, 2500, 0, 24)), 0, 3000, false);
		AvailabilitySummary b = summary(list(c(3000, 5500, 30, 54)), 3000, 6000, false);
		AvailabilitySummary c = summary(list(c(6000, 9000, 60, 89)), 6000, 9000, false);
		// Each summary ends 500 ns before its band, and its last interval is counted as 0% with a
		// gap once the next summary follows. The totals stay 0/0, as they are in the summaries
		// being combined.
		assertEquals("0:100.0/0/0 1000:100.0/0/0 2000:0.0/1/0 3000:100.0/0/0 4000:100.0/0/0 5000:0.0/1/0 "
				+ "6000:100.0/0/0 7000:100.0/0/0 8000:100.0/0/0 total 0/0", describe(AvailabilitySummary.combine(false, a, b, c)));
	}

	@Test
	public void combineRejectsDifferentWidthsAndGivesEmptyForNothing() {
		AvailabilitySummary thousand = summary(list(c(0, 3000, 0, 29)), 0, 3000, false);
		AvailabilitySummary fiveHundred = list(c(0, 3000, 0, 29)).getAvailabilitySummary(new InclusiveExclusiveTimeRange(0, 3000),
				new AvailabilitySummaryParameters(0, 3000, 500, false));
		try {
			// Summaries with widths of 1000 and 500 ns cannot share one grid, so combine throws
			// IllegalArgumentException.
			AvailabilitySummary.combine(false, thousand, fiveHundred);
			throw new AssertionError("different widths combined");
		} catch (IllegalArgumentException expected) {
		}
		// Combining no summaries, or only the empty one, returns the shared EMPTY_SUMMARY.
		assertSame(AvailabilitySummary.EMPTY_SUMMARY, AvailabilitySummary.combine(false));
		assertSame(AvailabilitySummary.EMPTY_SUMMARY, AvailabilitySummary.combine(false, AvailabilitySummary.EMPTY_SUMMARY));
	}
}
