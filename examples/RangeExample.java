import ca.syberia.range.AvailabilitySummary;
import ca.syberia.range.AvailabilitySummary.AvailabilityIntervalSummary;
import ca.syberia.range.AvailabilitySummary.AvailabilitySummaryParameters;
import ca.syberia.range.ContiguousPacketRange;
import ca.syberia.range.GapRange;
import ca.syberia.range.InclusiveExclusiveTimeRange;
import ca.syberia.range.PacketRangeList;

/**
 * Builds a packet range list with a hole (packets 100-119 missing) and a time tear (sequence
 * numbers go on but time jumps), then prints its gaps and an availability summary.
 * Run after the build: java -cp target/classes examples/RangeExample.java
 */
public class RangeExample {

	private static final long SECOND = 1000000000L;

	public static void main(String[] args) {
		PacketRangeList<ContiguousPacketRange> list = new PacketRangeList<ContiguousPacketRange>();
		list.add(new ContiguousPacketRange(0, 10 * SECOND, 0, 99));
		list.add(new ContiguousPacketRange(12 * SECOND, 20 * SECOND, 120, 199));
		list.add(new ContiguousPacketRange(25 * SECOND, 30 * SECOND, 200, 249));
		// Merges into the first range: its packets follow on from 0-99 in time and sequence.
		list.add(new ContiguousPacketRange(10 * SECOND, 11 * SECOND, 100, 109));

		System.out.println("Ranges: " + list.size() + ", packets: " + list.getNumPackets());
		for (GapRange gap : list.getGaps()) {
			System.out.println(gap + (gap.isTimeTear() ? " (time tear)" : " expected packets: " + gap.getExpectedNumPackets()));
		}

		AvailabilitySummary summary = list.getAvailabilitySummary(new InclusiveExclusiveTimeRange(0, 30 * SECOND),
				new AvailabilitySummaryParameters(0, 30 * SECOND, 10 * SECOND, false));
		for (AvailabilityIntervalSummary interval : summary) {
			System.out.println("Interval from " + interval.getStartNanos() / SECOND + " s: "
					+ interval.getAvailabilityPercentage() + "% available, "
					+ interval.getNumberOfGapsAndTimeTears() + " gap(s)");
		}
		System.out.println("Total gaps: " + summary.getTotalNumberGaps() + ", time tears: "
				+ summary.getTotalNumberGapsTimeTear());
	}
}
