package ca.syberia.range;

import ca.syberia.util.DateFormatter;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;

/**
 * A time range that defines a range of length 0 with both the start and end at zero nanos. It is
 * semantically different from a time range with no defined start or end which is defined by having
 * negative values for either start or end time.
 * 
 * An empty range has very limited functionality. It is intended as a placeholder where a time range
 * is normally expected but where no actual range exists. For example, a packet range interface may
 * need a time range but with no actual data - the EmptyTimeRange can be used instead of null. As a
 * result, most method parameter cannot accept this range.
 */
public class EmptyTimeRange implements TimeRange
{
    /**
     * This is the only instance. The private constructor and create ensure no other instance is
     * made.
     */
    private static final EmptyTimeRange INSTANCE = new EmptyTimeRange();

    public static final TimeRange instance()
    {
        return INSTANCE;
    }

    /**
     * Definition of this class as a singleton prevents creating additional copies.
     */
    private EmptyTimeRange()
    {

    }

    /**
     * @see ca.syberia.range.TimeRange#isEmpty()
     */
    @Override
    public boolean isEmpty()
    {
        return true;
    }

    /**
     * Always returns false since it is at least empty.
     * 
     * @see ca.syberia.range.TimeRange#isUndefined()
     */
    @Override
    public boolean isUndefined()
    {
        return false;
    }

    /**
     * The create method cannot be used to create multiple empty ranges.
     * 
     * @see ca.syberia.range.TimeRange#create(long, long)
     */
    @Override
    public EmptyTimeRange create(long start, long end)
    {
        // Only 0 to 0 is accepted, and it returns the singleton. Any other bounds throw
        // IllegalArgumentException.
        if (start == 0 && end == 0)
        {
            return INSTANCE;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public boolean contains(long value)
    {
        // Contains nothing, not even the value 0, and overlaps nothing.
        return false;
    }

    public boolean contains(long startTime, long endTime)
    {
        return false;
    }

    @Override
    public boolean contains(TimeRange r)
    {
        return false;
    }

    @Override
    public boolean doesOverlap(TimeRange obj)
    {
        return false;
    }

    @Override
    public boolean doesOverlapOnlyTheEndOf(TimeRange obj)
    {
        return false;
    }

    @Override
    public long getEnd()
    {
        return 0;
    }

    @Override
    public Date getEndDate()
    {
        // An empty range has no date, so null is returned and callers must check for it.
        return null;
    }

    @Override
    public long getEndMillis()
    {
        return 0;
    }

    @Override
    public long getSpan()
    {
        return 0;
    }

    @Override
    public long getSpanMillis()
    {
        return 0;
    }

    @Override
    public long getStart()
    {
        return 0;
    }

    @Override
    public Date getStartDate()
    {
        return null;
    }

    @Override
    public long getStartMillis()
    {
        return 0;
    }

    @Override
    public <T extends TimeRange> T intersect(T obj)
    {
        // Set operations on an empty range return null rather than a range, so their results must
        // be null-checked.
        return null;
    }

    @Override
    public <T extends TimeRange> T inverse(T obj)
    {
        return null;
    }

    @Override
    public boolean isAdjoining(TimeRange that)
    {
        // Never adjoins any range, whatever the tolerance.
        return false;
    }

    @Override
    public boolean isAdjoiningAfter(TimeRange range)
    {
        return false;
    }

    @Override
    public boolean isAdjoiningAfter(TimeRange range, int tolerance)
    {
        return false;
    }

    @Override
    public boolean isAdjoiningAfter(long rangeEndTime)
    {
        return false;
    }

    @Override
    public boolean isAdjoiningAfter(long rangeEndTime, int tolerance)
    {
        return false;
    }

    @Override
    public boolean isAdjoiningBefore(TimeRange range)
    {
        return false;
    }

    @Override
    public boolean isAdjoiningBefore(long rangeStartTime)
    {
        return false;
    }

    @Override
    public boolean isEndInclusive()
    {
        return false;
    }

    @Override
    public <T extends TimeRange> LongRangeList<T> remove(T r)
    {
        return null;
    }

    @Override
    public <T extends TimeRange> T union(T obj)
    {
        return null;
    }

    @Override
    public void write(DataOutput stream) throws IOException
    {
        // Start and end are both written as zero longs, 16 bytes in all.
        stream.writeLong(0);
        stream.writeLong(0);
    }

    @Override
    public int compareTo(TimeRange o)
    {
        return 0;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (obj instanceof TimeRange)
        {
            // Any time range from 0 to 0 counts as equal, not only this instance.
            return ((TimeRange)obj).getStart() == 0 && ((TimeRange)obj).getEnd() == 0;
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        return 17;
    }

    @Override
    public String toString()
    {
        return "Empty Time Range";
    }

    @Override
    public String toString(DateFormatter format)
    {
        return toString();
    }

}
