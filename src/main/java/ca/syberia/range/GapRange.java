package ca.syberia.range;

/**
 * As a TimeAndSequenceRange, a gap carries both a time span and a sequence span.
 */
public interface GapRange extends TimeAndSequenceRange
{
    /**
     * If the gap is an indication that there are sequence numbers still
     * out of place in the data. 
     */
    boolean isNegativeTime();
    
    /**
     * If the gap is an indication that there may be a drop.
     */
    boolean isTimeTear();
    
    /**
     * Returns the number of packets expected within this range. Returns 0 if no
     * specific range is known.
     */
    int getExpectedNumPackets();
}
