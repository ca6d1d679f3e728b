/*
 * Checks PacketRangeList, which keeps time-and-sequence packet ranges in time order and merges
 * them. The tests cover what add and addAll return, observer calls, lookups, gaps (holes, time
 * tears and sequence roll-over), trimming to time and sequence limits, and totals. They also check
 * the handler return codes that steer processRanges, viewers and answer handlers, most-recent time
 * lookups, and MaximumTimePacketRangeList. Most tests start from threeRanges and compare
 * getListClone or the gap lists with expected values.
 */
package ca.syberia.range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import ca.syberia.range.PacketRangeList.GapListParameters;

public class PacketRangeListTest {

	private static ContiguousPacketRange c(long start, long end, int firstSeqNo, int lastSeqNo) {
		return new ContiguousPacketRange(start, end, firstSeqNo, lastSeqNo);
	}

	private static PacketRangeList<PacketRange> list(PacketRange... ranges) {
		PacketRangeList<PacketRange> list = new PacketRangeList<PacketRange>();
		for (PacketRange range : ranges) {
			// Adds the ranges one at a time so that each add merges as in normal use.
			list.add(range);
		}
		return list;
	}

	/** Three ranges: a hole in sequence numbers 10-19, then a time tear. */
	private static PacketRangeList<PacketRange> threeRanges() {
		// The times jump 100-200 while sequence numbers 10-19 are missing, which is a hole. Then
		// 300-400 is missing while the sequence runs on from 29 to 30, which is a time tear.
		return list(c(0, 100, 0, 9), c(200, 300, 20, 29), c(400, 500, 30, 39));
	}

	private static TimeRange ie(long start, long end) {
		return new InclusiveExclusiveTimeRange(start, end);
	}

	@Test
	public void addMergesAndTellsTheObserver() {
		final List<PacketRange> added = new ArrayList<PacketRange>();
		final List<PacketRange> removed = new ArrayList<PacketRange>();
		PacketRangeList<PacketRange> list = new PacketRangeList<PacketRange>(new PacketRangeList.PacketRangeListObserver<PacketRange>() {
			public void rangeRemoved(PacketRange range) {
				removed.add(range);
			}
			public void rangeAdded(PacketRange range) {
				added.add(range);
			}
		});
		// add returns the change in the number of stored ranges. The first and third calls start
		// new ranges (+1). 100-200 continues 0-9 and 50-60 lies inside it (0). 200-300 joins the
		// two stored ranges (-1).
		assertEquals(1, list.add(c(0, 100, 0, 9)));
		assertEquals(0, list.add(c(100, 200, 10, 19)));
		assertEquals(1, list.add(c(300, 400, 30, 39)));
		assertEquals(0, list.add(c(50, 60, 5, 6)));
		assertEquals(-1, list.add(c(200, 300, 20, 29)));
		assertEquals(Arrays.asList(c(0, 400, 0, 39)), list.getListClone());
		// Two additions are reported, one for each call that returned +1, and one removal for the
		// join.
		assertEquals(2, added.size());
		assertEquals(1, removed.size());
		assertEquals(ie(0, 400), list.getOverallTime());
	}

	@Test
	public void addAllSortsAndCountsNetRanges() {
		PacketRangeList<PacketRange> list = new PacketRangeList<PacketRange>();
		// The ranges are added out of order and stay apart, so the count rises by 3.
		assertEquals(3, list.addAll(Arrays.<PacketRange>asList(c(400, 500, 40, 49), c(0, 100, 0, 9), c(200, 300, 20, 29))));
		// 100-200 joins the first two ranges (-1), and 500-510 with sequence 50 extends 400-500
		// (0), so the net change is -1.
		assertEquals(-1, list.addAll(Arrays.<PacketRange>asList(c(100, 200, 10, 19), c(500, 510, 50, 50))));
		assertEquals(Arrays.asList(c(0, 300, 0, 29), c(400, 510, 40, 50)), list.getListClone());
	}

	@Test
	public void rangeContainingBothNeighboursTakesTheirPlace() {
		PacketRangeList<PacketRange> list = list(c(0, 10, 0, 1), c(20, 30, 20, 21), c(40, 50, 40, 41),
				c(60, 70, 60, 61), c(80, 90, 80, 81));
		// 20-55 covers both 20-30 and 40-50, so two stored ranges give way to one. The time gaps
		// left are 10-20, 55-60 and 70-80.
		assertEquals(-1, list.add(c(20, 55, 20, 55)));
		assertEquals(Arrays.asList(c(0, 10, 0, 1), c(20, 55, 20, 55), c(60, 70, 60, 61), c(80, 90, 80, 81)),
				list.getListClone());
		assertEquals(3, list.getTimeGaps().size());
	}

	@Test
	public void mergeIntoFirstRangeMovesOverallStart() {
		PacketRangeList<PacketRange> list = list(c(100, 200, 10, 19), c(300, 400, 30, 39));
		// The new range ends where the first begins and its sequence runs into 10, so it merges
		// and moves the overall start to 50.
		assertEquals(0, list.add(c(50, 100, 0, 9)));
		assertEquals(c(50, 200, 0, 19), list.getFirstRange());
		assertEquals(ie(50, 400), list.getOverallTime());
	}

	@Test
	public void rangeBridgingTwoNeighboursJoinsThem() {
		PacketRangeList<PacketRange> list = threeRanges();
		// 95-205 with sequence 10-21 overlaps both sides of the hole and so joins the first two
		// ranges.
		assertEquals(-1, list.add(c(95, 205, 10, 21)));
		assertEquals(Arrays.asList(c(0, 300, 0, 29), c(400, 500, 30, 39)), list.getListClone());
	}

	@Test(expected = InconsistentPacketRangeException.class)
	public void mixedTypesAreRejected() {
		// The stored ranges are ContiguousPacketRange, so adding a SeparatePacketRange throws.
		threeRanges().add(new SeparatePacketRange(600, 600, 40));
	}

	@Test
	public void firstLastAndPop() {
		PacketRangeList<PacketRange> list = threeRanges();
		PacketRange first = list.getFirstRange();
		assertEquals(c(0, 100, 0, 9), first);
		// Each call returns an equal range but a different object.
		assertNotSame(first, list.getFirstRange());
		assertEquals(c(0, 100, 0, 9), list.popFirstRange());
		assertEquals(c(400, 500, 30, 39), list.popLastRange());
		assertEquals(Arrays.asList(c(200, 300, 20, 29)), list.getListClone());
		// Popping from both ends shrinks the overall time to the range that remains.
		assertEquals(ie(200, 300), list.getOverallTime());
		list.popLastRange();
		// On an empty list both pop and getLastRange give null.
		assertNull(list.popFirstRange());
		assertNull(list.getLastRange());
	}

	@Test
	public void containsRangesTimesAndSequences() {
		// 0-100 and 100-200 meet in time but the sequence jumps from 9 to 20, so they stay
		// separate ranges.
		PacketRangeList<PacketRange> list = list(c(0, 100, 0, 9), c(100, 200, 20, 29), c(250, 300, 30, 39));
		assertTrue(list.contains(c(10, 20, 1, 2)));
		// 90-110 with sequence 8-21 spans the sequence hole, so the list does not contain it.
		assertFalse(list.contains(c(90, 110, 8, 21)));
		assertTrue(list.contains(150, 25));
		assertFalse(list.contains(150, 15));
		// 50-150 crosses the point where two ranges meet in time; 50-260 fails because 200-250 is
		// missing.
		assertTrue(list.containsAllTime(ie(50, 150)));
		assertFalse(list.containsAllTime(ie(50, 260)));
		// 25-35 spans 20-29 and 30-39, which adjoin in sequence. 5-25 needs the missing 10-19.
		assertTrue(list.containsAllSequences(new SequenceRange(25, 35)));
		assertFalse(list.containsAllSequences(new SequenceRange(5, 25)));
		List<PacketRange> containing = list.getContainingRanges(150, 25);
		assertEquals(1, containing.size());
		assertEquals(c(100, 200, 20, 29), containing.get(0));
	}

	@Test
	public void gapsForHoleAndTimeTear() {
		PacketRangeList<PacketRange> list = threeRanges();
		// The hole keeps the missing sequence numbers 10-19, and the time tear has -1 for both
		// sequence numbers.
		assertEquals(Arrays.asList(new GapRangeImpl(100, 200, 10, 19), new GapRangeImpl(300, 400, -1, -1)), list.getGaps());
		assertEquals(Arrays.asList(ie(100, 200), ie(300, 400)), Arrays.asList(list.getTimeGaps().toArray()));
		// With 350 as the first argument, only the gap 300-400 is returned.
		assertEquals(Arrays.asList(new GapRangeImpl(300, 400, -1, -1)), list.getGaps(350, PacketRangeList.DEFAULT_PARAMS_FOR_GET_GAPS));
		// With the fourth flag set the time tear is left out and only the hole remains.
		assertEquals(Arrays.asList(new GapRangeImpl(100, 200, 10, 19)),
				list.getGaps(-1, new GapListParameters(Integer.MAX_VALUE, 0, 0, true, false)));
	}

	@Test
	public void oldGapsThenTheNewestNewGaps() {
		PacketRangeList<PacketRange> list = new PacketRangeList<PacketRange>();
		List<GapRange> expected = new ArrayList<GapRange>();
		for (int i = 0; i < 6; i++) {
			// Each range lasts 50 ns and holds 5 packets, so each of the five gaps lasts 50 ns and
			// misses 5 sequence numbers; for i = 1 the gap is 50-100 with sequence 5-9.
			list.add(c(i * 100, i * 100 + 50, i * 10, i * 10 + 4));
			if (i > 0) {
				expected.add(new GapRangeImpl(i * 100 - 50, i * 100, i * 10 - 5, i * 10 - 1));
			}
		}
		// With the parameters 1 and 2, the oldest gap and the two newest come back, in that order.
		assertEquals(Arrays.asList(expected.get(0), expected.get(3), expected.get(4)),
				list.getGaps(-1, new GapListParameters(1, 2, Long.MAX_VALUE, false, false)));
		// New gaps must start after now less their maximum age.
		assertEquals(Arrays.asList(expected.get(0)), list.getGaps(-1, new GapListParameters(1, 2, 0, false, false)));
	}

	@Test
	public void sequenceRollOver() {
		PacketRangeList<PacketRange> list = list(c(0, 100, 1000, 1009), c(200, 300, 5, 9));
		// The sequence falls from 1009 to 5, which is read as a roll-over: the gap runs from -1 to
		// 4.
		assertEquals(Arrays.asList(new GapRangeImpl(100, 200, -1, 4)), list.getGaps());
		// With the last flag set, the roll-over gap is split at Integer.MAX_VALUE into 1010 up to
		// the maximum and 0 to 4.
		assertEquals(Arrays.asList(new GapRangeImpl(100, 200, 1010, Integer.MAX_VALUE), new GapRangeImpl(100, 200, 0, 4)),
				list.getGaps(-1, new GapListParameters(Integer.MAX_VALUE, 0, 0, false, true)));
		// A range that rolled over inside the one before is stepped over.
		PacketRangeList<PacketRange> inside = list(c(0, 100, 0, 9), c(200, 300, 10, 19), c(250, 260, 0, 3));
		// 250-260 with sequence 0-3 lies inside 200-300 in time, yet it stays a separate third
		// range; 9 to 10 carries on, so only the time tear is reported.
		assertEquals(3, inside.size());
		assertEquals(Arrays.asList(new GapRangeImpl(100, 200, -1, -1)), inside.getGaps());
	}

	@Test
	public void constructGap() {
		// Between the last seen 10 and the next 15 the gap is 11-14. Adjacent numbers give a time
		// tear, a zero-length time span gives null, and a fall from 20 to 5 gives the roll-over
		// form -1 to 4.
		assertEquals(new GapRangeImpl(100, 200, 11, 14), PacketRangeList.constructGap(100, 200, 10, 15));
		assertEquals(new GapRangeImpl(100, 200, -1, -1), PacketRangeList.constructGap(100, 200, 9, 10));
		assertNull(PacketRangeList.constructGap(100, 100, 9, 10));
		assertEquals(new GapRangeImpl(100, 200, -1, 4), PacketRangeList.constructGap(100, 200, 20, 5));
	}

	@Test
	public void packetsAndGapsWithinLimits() {
		PacketRangeList<PacketRange> list = list(c(0, 100, 0, 9), c(200, 300, 20, 29));
		// Trimming to the times 50-250 cuts the ranges' times but keeps their sequence numbers;
		// with -1 as the sequence limits, the sequence numbers stay whole.
		PacketAndGapRangeLists window = list.getPacketsAndGapsWithinLimits(50, 250, -1, -1);
		assertEquals(Arrays.asList(c(50, 100, 0, 9), c(200, 250, 20, 29)), window.getListOfPacketRanges());
		assertEquals(Arrays.asList(new GapRangeImpl(100, 200, 10, 19)), window.getListOfGapRanges());
		// The sequence limits 5 and 24 act as inclusive bounds and trim 0-9 to 5-9 and 20-29 to
		// 20-24, while the times stay whole.
		window = list.getPacketsAndGapsWithinLimits(0, 300, 5, 24);
		assertEquals(Arrays.asList(c(0, 100, 5, 9), c(200, 300, 20, 24)), window.getListOfPacketRanges());
		assertEquals(Arrays.asList(new GapRangeImpl(100, 200, 10, 19)), window.getListOfGapRanges());
		// Limits with the first above the last give no ranges.
		assertTrue(list.getPacketsAndGapsWithinLimits(0, 300, 10, 5).getListOfPacketRanges().isEmpty());
		assertEquals(Arrays.asList(c(50, 100, 0, 9), c(200, 250, 20, 29)),
				list.getPacketRangeListWithinLimits(new InclusiveExclusiveTimeRange(50, 250)));
	}

	@Test
	public void sublistReturnsStoredRangesOverlappingTheLimit() {
		PacketRangeList<PacketRange> list = threeRanges();
		List<PacketRange> sublist = list.sublist(ie(50, 250));
		// Unlike the limit methods, sublist returns the whole stored ranges that overlap the
		// limit, untrimmed; 150-250 misses 0-100.
		assertEquals(Arrays.asList(c(0, 100, 0, 9), c(200, 300, 20, 29)), sublist);
		assertEquals(Arrays.asList(c(200, 300, 20, 29)), list.sublist(ie(150, 250)));
	}

	@Test
	public void figures() {
		PacketRangeList<PacketRange> list = list(c(0, 100, 0, 9), c(200, 300, 20, 29));
		// The duration adds the two 100 ns ranges, while the overall span, 0 to 300, includes the
		// hole.
		assertEquals(200, list.getTimeDuration());
		assertEquals(20, list.getNumPackets());
		assertEquals(ie(0, 300), list.getOverallTime());
		assertEquals(300, list.getOverallTimeSpan());
		assertEquals(Arrays.asList(ie(0, 100), ie(200, 300)), Arrays.asList(list.getTimeRanges().toArray()));
		// The sequence ranges are half-open, so 0-9 shows as (0,10), and the overall range (0,30)
		// spans the missing 10-19.
		assertEquals(Arrays.asList(new SequenceRange(0, 10), new SequenceRange(20, 30)),
				Arrays.asList(list.getSequenceRanges().toArray()));
		assertEquals(new SequenceRange(0, 30), list.getOverallSequenceRange());
		// A range with -1 sequence numbers makes getNumPackets -1.
		assertEquals(-1, list(c(0, 100, -1, -1)).getNumPackets());
		assertSame(EmptyTimeRange.instance(), new PacketRangeList<PacketRange>().getOverallTime());
	}

	/** Walks threeRanges with the code returned at the range of the given index; gives the visited start times. */
	private static List<Long> walk(PacketRangeList<PacketRange> list, final int code, final long codeAt, boolean reverse) {
		final List<Long> visited = new ArrayList<Long>();
		// Records each range it sees and returns the code only at the range starting at codeAt.
		PacketRangeHandler<PacketRange> handler = new PacketRangeHandler<PacketRange>() {
			public int handle(PacketRange range) {
				visited.add(range.getStartTime());
				return range.getStartTime() == codeAt ? code : DO_NOTHING;
			}
		};
		if (reverse) {
			list.processRangesInReverse(handler);
		} else {
			list.processRanges(handler);
		}
		return visited;
	}

	private static List<Long> starts(PacketRangeList<PacketRange> list) {
		List<Long> starts = new ArrayList<Long>();
		for (PacketRange range : list.getListClone()) {
			starts.add(range.getStartTime());
		}
		return starts;
	}

	@Test
	public void processRangesHandlerCodes() {
		// All codes act on the range at 200, the middle one. The remove codes drop it; the
		// complete codes stop the walk right after it. The previous-range codes drop the range
		// visited just before, which is 0 going forward and 400 going backward.
		int[] codes = {PacketRangeHandler.DO_REMOVE_RANGE, PacketRangeHandler.DO_COMPLETE,
				PacketRangeHandler.DO_REMOVE_RANGE_AND_COMPLETE, PacketRangeHandler.DO_REMOVE_PREVIOUS_RANGE,
				PacketRangeHandler.DO_REMOVE_PREVIOUS_RANGE_AND_COMPLETE};
		List<List<Long>> visitedForward = Arrays.asList(Arrays.asList(0L, 200L, 400L), Arrays.asList(0L, 200L),
				Arrays.asList(0L, 200L), Arrays.asList(0L, 200L, 400L), Arrays.asList(0L, 200L));
		List<List<Long>> leftForward = Arrays.asList(Arrays.asList(0L, 400L), Arrays.asList(0L, 200L, 400L),
				Arrays.asList(0L, 400L), Arrays.asList(200L, 400L), Arrays.asList(200L, 400L));
		List<List<Long>> visitedBackward = Arrays.asList(Arrays.asList(400L, 200L, 0L), Arrays.asList(400L, 200L),
				Arrays.asList(400L, 200L), Arrays.asList(400L, 200L, 0L), Arrays.asList(400L, 200L));
		List<List<Long>> leftBackward = Arrays.asList(Arrays.asList(0L, 400L), Arrays.asList(0L, 200L, 400L),
				Arrays.asList(0L, 400L), Arrays.asList(0L, 200L), Arrays.asList(0L, 200L));
		for (int i = 0; i < codes.length; i++) {
			PacketRangeList<PacketRange> list = threeRanges();
			assertEquals("code " + codes[i], visitedForward.get(i), walk(list, codes[i], 200, false));
			assertEquals("code " + codes[i], leftForward.get(i), starts(list));
			list = threeRanges();
			assertEquals("reverse code " + codes[i], visitedBackward.get(i), walk(list, codes[i], 200, true));
			assertEquals("reverse code " + codes[i], leftBackward.get(i), starts(list));
		}
	}

	@Test
	public void processRangesFromAStartTimeIncludesTheStraddlingRange() {
		final List<Long> visited = new ArrayList<Long>();
		threeRanges().processRanges(new PacketRangeHandler<PacketRange>() {
			public int handle(PacketRange range) {
				visited.add(range.getStartTime());
				return DO_NOTHING;
			}
		}, 250);
		// Starting at 250 still visits 200-300, because that range holds 250.
		assertEquals(Arrays.asList(200L, 400L), visited);
	}

	@Test
	public void checkedHandlerMayThrowAndRemove() throws Exception {
		PacketRangeList<PacketRange> list = threeRanges();
		// Returning 1 for the range at 200 removes it.
		list.processRanges((CheckedPacketRangeHandler<PacketRange>) range -> range.getStartTime() == 200 ? 1 : 0);
		assertEquals(Arrays.asList(0L, 400L), starts(list));
		try {
			// A checked exception from the handler reaches the caller of processRanges.
			list.processRanges((CheckedPacketRangeHandler<PacketRange>) range -> {
				throw new java.io.IOException("stop");
			});
			throw new AssertionError("exception lost");
		} catch (java.io.IOException expected) {
		}
	}

	@Test
	public void viewersAndAnswerHandlers() {
		PacketRangeList<PacketRange> list = threeRanges();
		final List<Long> forward = new ArrayList<Long>();
		// Returning true stops the viewer, so the forward walk ends after its second range.
		list.viewPacketRangesForward((start, end, first, last, instantaneous) -> {
			forward.add(start);
			return forward.size() == 2;
		});
		assertEquals(Arrays.asList(0L, 200L), forward);
		final List<Long> backward = new ArrayList<Long>();
		list.viewPacketRangesBackward((start, end, first, last, instantaneous) -> {
			backward.add(start);
			return PacketRangeList.RangeViewer.CONTINUE_ITERATING;
		});
		assertEquals(Arrays.asList(400L, 200L, 0L), backward);

		// Stores the range holding sequence 25 with setAnswer and stops the walk.
		FinderPacketRangeHandler<PacketRange> finder = new FinderPacketRangeHandler<PacketRange>() {
			public int handle(PacketRange range) {
				if (range.containsSequence(25, 25)) {
					setAnswer(range);
					return DO_COMPLETE;
				}
				return DO_NOTHING;
			}
		};
		list.processRanges(finder);
		assertEquals(c(200, 300, 20, 29), finder.getAnswer());
		// Starts at true and ANDs each range's test, so 400-500, which ends after 300, makes it
		// false.
		BooleanPacketRangeHandler<PacketRange> allTimed = new BooleanPacketRangeHandler<PacketRange>(true) {
			public int handle(PacketRange range) {
				setAnswer(getAnswer() && range.getEndTime() <= 300);
				return DO_NOTHING;
			}
		};
		list.processRanges(allTimed);
		assertFalse(allTimed.getAnswer());
	}

	@Test
	public void mostRecentTimeRangeContaining() {
		PacketRangeList<PacketRange> list = threeRanges();
		// 25-35 needs both 20-29 and 30-39, so its time runs from the start of the first to the
		// end of the second, across the time tear.
		assertEquals(ie(200, 300), list.getMostRecentTimeRangeContaining(new SequenceRange(22, 25)));
		assertEquals(ie(200, 500), list.getMostRecentTimeRangeContaining(new SequenceRange(25, 35)));
		assertEquals(ie(400, 500), list.getMostRecentTimeRangeContaining(new SequenceRange(32, 35)));
		// With 400 as the second argument the answer is 200-300 even for 32-35.
		assertEquals(ie(200, 300), list.getMostRecentTimeRangeContaining(new SequenceRange(32, 35), 400));
		assertNull(list.getMostRecentTimeRangeContaining(new SequenceRange(100, 105)));
		// The array passes times between calls; with 999 as its second value, the made range ends
		// at 999.
		long[] times = list.continueGetMostRecentTimeRangeContaining(new SequenceRange(25, 35), Long.MAX_VALUE,
				new long[] {Long.MAX_VALUE, 999});
		assertEquals(ie(200, 999), list.makeMostRecentTimeRange(times));
		// Left at Long.MAX_VALUE, the first value makes the result null.
		assertNull(list.makeMostRecentTimeRange(new long[] {Long.MAX_VALUE, 500}));
	}

	@Test
	public void maximumTimeListDropsOldestRanges() {
		MaximumTimePacketRangeList<PacketRange> list = new MaximumTimePacketRangeList<PacketRange>(250);
		list.add(c(0, 100, 0, 9));
		list.add(c(200, 300, 20, 29));
		assertEquals(2, list.size());
		// Adding 400-500 stores a range and drops 0-100, so the count change is 0 and the overall
		// time starts at 200.
		assertEquals(0, list.add(c(400, 500, 30, 39)));
		assertEquals(Arrays.asList(200L, 400L), starts(list));
		assertEquals(ie(200, 500), list.getOverallTime());
		MaximumTimePacketRangeList<PacketRange> tiny = new MaximumTimePacketRangeList<PacketRange>(10);
		assertEquals(1, tiny.add(c(0, 100, 0, 9)));
		// With a limit of 10 ns, adding 200-300 drops 0-100, so again the net change is 0.
		assertEquals(0, tiny.add(c(200, 300, 20, 29)));
		assertEquals(Arrays.asList(200L), starts(tiny));
	}
}
