/*
 * A packet range that can follow an earlier range across a configurable time gap, needing only a
 * larger first sequence number rather than the next one. The tolerance is fixed at construction:
 * given, taken from an InclusiveExclusiveToleranceTimeRange, or the default. It is then carried
 * into this range's time range, derived ranges and copies.
 */
package ca.syberia.range;

public class ContiguousTolerancePacketRange extends ContiguousPacketRange
{
    private static final int DEFAULT_TOLERANCE = InclusiveExclusiveToleranceTimeRange.DEFAULT_TOLERANCE;  // nanoseconds
    
    private final int m_tolerance;
    
    /**
     * Creates an empty range.
     * 
     */
    public ContiguousTolerancePacketRange()
    {
        super();
        m_tolerance = DEFAULT_TOLERANCE;
    }
    
    /**
     * Copy constructor
     */
    public ContiguousTolerancePacketRange(PacketRange range)
    {
        // The source range's tolerance is not read here, so this copy always gets the default
        // tolerance.
        super(range);
        m_tolerance = DEFAULT_TOLERANCE;
    }
    
    /**
     * Creates a range with given values and the default tolerance
     */
    public ContiguousTolerancePacketRange(long startTime, long endTime, int firstSeqNo, int lastSeqNo)
    {
        this(startTime, endTime, firstSeqNo, lastSeqNo, DEFAULT_TOLERANCE);
    }
    
    /**
     * Creates a range with given values
     */
    public ContiguousTolerancePacketRange(long startTime, long endTime, int firstSeqNo, int lastSeqNo, int tolerance)
    {
        super(startTime, endTime, firstSeqNo, lastSeqNo);
        m_tolerance = tolerance;
    }
    
    /**
     * Creates a range with given values, taking the tolerance from the time range if it has one
     */
    public ContiguousTolerancePacketRange(TimeRange time, int firstSeqNo, int lastSeqNo)
    {
        super(time, firstSeqNo, lastSeqNo);
        if (time instanceof InclusiveExclusiveToleranceTimeRange)
        {
            m_tolerance = ((InclusiveExclusiveToleranceTimeRange)time).getTolerance();
        }
        else
        {
            m_tolerance = DEFAULT_TOLERANCE;
        }
    }

    @Override
	public boolean isAdjoiningAfter(PacketRange earlier)
    {
        // The window is the larger of both tolerances unless the earlier range is instantaneous.
        // For example, with 100 here and 10 there, a start 50 ns after the earlier end adjoins.
        // Sequence numbers need not be consecutive: first 9 after first 5 qualifies.
        return (Math.abs(getStartTime() - earlier.getEndTime()) < getTolerance(earlier) &&
                getFirstSeqNo() > earlier.getFirstSeqNo());
    }

    @Override
    protected TimeRange createTimeRange()
    {
        // Passing this range's tolerance keeps time-range comparisons on the same window as the
        // adjoining check.
        return new InclusiveExclusiveToleranceTimeRange(getStartTime(), getEndTime(), getTolerance());
    }
    
    @Override
    public boolean isMoreTolerant()
    {
        return true;
    }
    
    @Override
    public int getTolerance()
    {
        return m_tolerance;
    }
    
    @Override
    public PacketRange createPacketRange(long start, long end, int firstSeqNo, int lastSeqNo)
    {
        // Ranges derived by splitting or merging keep this range's tolerance instead of falling
        // back to the default.
        return new ContiguousTolerancePacketRange(start, end, firstSeqNo, lastSeqNo, getTolerance());
    }
    
    @Override
    public <P extends PacketRange> P createPacketRange(PacketRangeLoader<P> loader)
    {
        return loader.createContiguousTolerance(this);
    }
    
    @Override
    public ContiguousTolerancePacketRange copy()
    {
        return new ContiguousTolerancePacketRange(getStartTime(), getEndTime(), 
                getFirstSeqNo(), getLastSeqNo(), getTolerance());
    }
}
