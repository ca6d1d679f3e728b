package ca.syberia.range;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PacketRangeHelper {

    /** Gap tolerance that compresses all packet-ranges into a single time range. */
    public static final long INFINITE_GAP_TOLERANCE = Long.MAX_VALUE;

    /** Utility class, Cannot be instantiated. */
    private PacketRangeHelper() {}

    /**
     * Compress a list of packet-ranges into contiguous periods.
     * Packet-ranges will be merged until the gap between two packet-ranges is larger than gapTolerance.
     * A new InclusiveExclusiveTimeRange will be created when this condition is met. Consecutive packet sequence numbers will also be used to merge data together.
     * @param packetRanges Must be ordered.
     * @param gapTolerance Use Long.MAX_VALUE to create only one TimeRange that spans from the start to end time of the parameter provided.
     * @return A list of InclusiveExclusiveTimeRanges.
     */
    public static List<InclusiveExclusiveTimeRange> compressPacketRanges(List<PacketRange> packetRanges, long gapTolerance) {

        // Infinite tolerance shortcut: one range from the first start to the last end, with no
        // sequence checks. It returns an immutable singleton list. An empty input falls through
        // and gets an empty list.
        if ( gapTolerance == INFINITE_GAP_TOLERANCE && !packetRanges.isEmpty() ) {

            final long startTime = packetRanges.get(0).getStartTime();
            final long endTime = packetRanges.get(packetRanges.size()-1).getEndTime();

            return Collections.singletonList( new InclusiveExclusiveTimeRange(startTime, endTime) );
        }

        final List<InclusiveExclusiveTimeRange> result = new ArrayList<InclusiveExclusiveTimeRange>( packetRanges.size() );
        if (packetRanges.isEmpty()) return result;

        final Iterator<PacketRange> it = packetRanges.iterator();
        PacketRange packetRange = it.next();

        long startTime = packetRange.getStartTime();
        long endTime = packetRange.getEndTime();
        int lastSeqNo = packetRange.getLastSeqNo();

        while( it.hasNext() ) {

            packetRange = it.next();

            // Split when the gap is strictly greater than the tolerance or the sequence number
            // goes backwards. Example: with tolerance 5 and previous end 100, a start of 105
            // merges and 106 splits. An equal sequence number does not split.
            if ( packetRange.getStartTime() - endTime > gapTolerance || packetRange.getFirstSeqNo() < lastSeqNo ) {

                result.add(new InclusiveExclusiveTimeRange(startTime, endTime));
                startTime = packetRange.getStartTime();
            }

            // The end always comes from the latest range, so the input must be ordered by time.
            endTime = packetRange.getEndTime();
            lastSeqNo = packetRange.getLastSeqNo();
        }

        result.add(new InclusiveExclusiveTimeRange(startTime, endTime));

        return result;
    }
}
