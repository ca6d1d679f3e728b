package ca.syberia.range;

import java.util.ArrayList;
import java.util.List;

/**
 * Convenience class that stores a list of data packet ranges and a list of gap ranges.
 */
public class PacketAndGapRangeLists {

    private final List<PacketRange> m_packetRanges;
    private final List<GapRange> m_gapRanges;

    public PacketAndGapRangeLists() {
        // Starts with empty, modifiable lists.
        this.m_packetRanges = new ArrayList<PacketRange>();
        this.m_gapRanges = new ArrayList<GapRange>();
    }

    /**
     * Keeps the given lists as they are, without copying, so changes made through the caller's
     * references show through the getters.
     */
    public PacketAndGapRangeLists(List<PacketRange> packetRanges, List<GapRange> gapRanges) {
        this.m_packetRanges = packetRanges;
        this.m_gapRanges = gapRanges;
    }
     
    /**
     * Get a list of data packet ranges (not intersecting).
     * @return List of PacketRanges. This list is not a copy.
     */
    public List<PacketRange> getListOfPacketRanges() {
        return m_packetRanges;
    }

    /**
     * Get a list of gap ranges (not intersecting).
     * @return List of GapRanges. This list is not a copy.
     */
    public List<GapRange> getListOfGapRanges() {
        return m_gapRanges;
    }
}
