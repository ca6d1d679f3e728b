package ca.syberia.range;

public class ContiguousPacketRange extends AbstractPacketRange
{
    /**
     * Ranges whose time gap is under this many nanoseconds count as adjoining. The comparison is
     * strict, so a gap of exactly 10 ns does not adjoin.
     */
    private static final int TIME_ADJOINING_TOLERANCE = 10;  // nanoseconds
    
    /**
     * Creates an empty packet range.
     */
    public ContiguousPacketRange()
    {
        
    }
    
    /**
     * Copy constructor
     */
    public ContiguousPacketRange(PacketRange range)
    {
        super(range);
    }
    
    /**
     * Creates a range with given values
     */
    public ContiguousPacketRange(long startTime, long endTime, int firstSeqNo, int lastSeqNo)
    {
        super(startTime, endTime, firstSeqNo, lastSeqNo);
    }
    
    /**
     * Creates a range with given values
     */
    public ContiguousPacketRange(TimeRange time, int firstSeqNo, int lastSeqNo)
    {
        super(time, firstSeqNo, lastSeqNo);
     }
    
    @Override
    public PacketRange createPacketRange(long start, long end, int firstSeqNo, int lastSeqNo)
    {
        return new ContiguousPacketRange(start, end, firstSeqNo, lastSeqNo);
    }
    
    @Override
    public boolean isInstantaneous()
    {
        return false;
    }
    
    public boolean isMoreTolerant()
    {
        return false;
    }
    
    @Override
    public int getTolerance()
    {
        return TIME_ADJOINING_TOLERANCE;
    }
    
    /**
     * An instantaneous neighbour never widens the tolerance. Otherwise the looser of the two
     * ranges' tolerances applies.
     */
    public int getTolerance(PacketRange that)
    {
        if (that.isInstantaneous())
        {
            return getTolerance();
        }
        else
        {
            return Math.max(getTolerance(), that.getTolerance());
        }
    }
    
    /**
     * Returns true if ranges are adjoining with this range's first packet being one seq no 
     * ahead of the earlier range and time distance between the two ranges being less than tolerance.
     * 
     * @param earlier The range expected to come before this one.
     * @return True if this range adjoins the end of the earlier range.
     */
    @Override
    public boolean isAdjoiningAfter(PacketRange earlier)
    {
        // Needs consecutive sequence numbers and a time gap, in either direction, below the
        // tolerance. With the default tolerance, if earlier ends at 1000, a start at 1009 adjoins
        // and a start at 1010 does not.
        return (earlier.getLastSeqNo() + 1 == getFirstSeqNo() &&
                Math.abs(getStartTime() - earlier.getEndTime()) < getTolerance(earlier));
    }
    
    
    @Override
    public boolean doesOverlapEndOf(PacketRange that)
    {
        checkRangeType(that);
        if (!this.getTime().doesOverlapOnlyTheEndOf(that.getTime()))
        {
            return false;
        }
        // This range must start within the sequence span of that range and reach at least its last
        // sequence number.
        if (this.getFirstSeqNo() >= that.getFirstSeqNo() && 
            this.getFirstSeqNo() <= that.getLastSeqNo() &&
            this.getLastSeqNo() >= that.getLastSeqNo())
        {
            return true;
        }
        return false;
    }
    

    
    @Override
    public ContiguousPacketRange copy()
    {
        return new ContiguousPacketRange(this.getStartTime(), this.getEndTime(), 
                this.getFirstSeqNo(), this.getLastSeqNo());
    }

    @Override
    public <P extends PacketRange> P createPacketRange(PacketRangeLoader<P> loader)
    {
        return loader.createContiguous(this);
    }
}
