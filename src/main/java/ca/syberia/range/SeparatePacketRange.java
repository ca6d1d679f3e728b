package ca.syberia.range;

/**
 * A packet range that is always instantaneous. Similarly to continuous packet range, this range defines its sequence
 * number range: the first packet in the range can be searched through a PacketRangeList when sorted.
 * 
 */
public class SeparatePacketRange extends AbstractPacketRange {
    public SeparatePacketRange() {
        super();
    }

    public SeparatePacketRange(PacketRange r) {
        super(r);
    }

    /**
     * A single packet, so first and last sequence numbers are both seqNo.
     */
    public SeparatePacketRange(long startTime, long endTime, int seqNo) {
        super(startTime, endTime, seqNo, seqNo);
    }

    public SeparatePacketRange(long startTime, long endTime, int firstSeqNo, int lastSeqNo) {
        super(startTime, endTime, firstSeqNo, lastSeqNo);
    }

    public SeparatePacketRange(TimeRange time, int firstSeqNo, int lastSeqNo) {
        super(time, firstSeqNo, lastSeqNo);
    }

    /**
     * Instantaneous whatever its start and end times.
     */
    public boolean isInstantaneous() {
        return true;
    }

    /**
     * Sequence numbers must follow on exactly; the start may then be up to one unit before that
     * range's end. Example: if that ends at 1000 with last sequence 7, sequence 8 starting at 999
     * adjoins and at 998 does not.
     */
    public boolean isAdjoiningAfter(PacketRange that) {
        if (((that.getLastSeqNo() + 1) != getFirstSeqNo())) {
            return false;
        }

        if (getStartTime() >= that.getEndTime()) {
            return true;
        }
        return getStartTime() >= (that.getEndTime() - 1);
    }

    public boolean doesOverlapEndOf(PacketRange that) {
        checkRangeType(that);

        if (getTime().doesOverlapOnlyTheEndOf(that.getTime())) {
            /*
             * this has other packets overlapping that's ending. Check if
             * the sequence numbers are intersecting.
             */
            if (getFirstSeqNo() >= that.getFirstSeqNo() &&
                getFirstSeqNo() <= that.getLastSeqNo() &&
                getLastSeqNo() >= that.getLastSeqNo()) return true;
        }
        /*
         * One more check for the case when (that) ends with a partial second and
         * (this) STARTS with a partial second, so they are adjoining after
         */
        if ( (that.getLastSeqNo() + 1 == getFirstSeqNo()) &&
            ( getStartTime() + 1 == that.getEndTime()) &&
            ( getStartTime() >= that.getStartTime() )) {
            return true;
        }
        return false;
    }

    public SeparatePacketRange copy() {
        return new SeparatePacketRange(getStartTime(), getEndTime(), getFirstSeqNo(), getLastSeqNo());
    }

    public SeparatePacketRange createPacketRange(long start, long end, int firstSeqNo, int lastSeqNo) {
        return new SeparatePacketRange(start, end, firstSeqNo, lastSeqNo);
    }

    public <P extends PacketRange> P createPacketRange(PacketRangeLoader<P> loader) {
        return loader.createSeparate(this);
    }

    @Override
    public int getTolerance() {
        // Separate ranges have no tolerance; the interface documents this call as an error for
        // them.
        throw new UnsupportedOperationException();
    }
}
