package ca.syberia.range;

import ca.syberia.util.DateFormats;

import net.jcip.annotations.NotThreadSafe;

/**
 * <p>Stores a time range and a sequence number range. This basis class should be used if a time range and a sequence of integer numbers are both present.</p>
 * 
 * <p>This class is not thread-safe: although the member variables are volatile, the resulting object is not guaranteed
 * to be in a consistent state when the setters are accessed concurrently.</p>
 * 
 */
@NotThreadSafe
public class TimeAndSequenceRangeImpl implements TimeAndSequenceRange, Cloneable {

	private static final String TIME = " Time: ";

	private static final String SEQ = "Seq: ";

	private static final String NONE = "None.";

	private static final String UNKNOWN = "Unknown";

    /**
     * Times start at -1 and sequence numbers at 0 until set.
     */
    private volatile long m_startTime = TimeRange.NO_TIME;

    private volatile long m_endTime = TimeRange.NO_TIME;

    private volatile int m_firstSeqNo;

    private volatile int m_lastSeqNo;

    /*
     * Cached time range; rebuilt on access when m_startTime or m_endTime has changed.
     */
    private volatile TimeRange m_timeRange;

    public TimeAndSequenceRangeImpl() {
        //default constructor
    }

    public TimeAndSequenceRangeImpl(TimeAndSequenceRange range) {
        this();
        // Copies values only; nothing is shared with the source range.
        setTime(range.getStartTime(), range.getEndTime());
        setFirstSeqNo(range.getFirstSeqNo());
        setLastSeqNo(range.getLastSeqNo());
    }

    public TimeAndSequenceRangeImpl(long startTime, long endTime, int firstSeqNo, int lastSeqNo) {
        this();
        setTime(startTime, endTime);
        setFirstSeqNo(firstSeqNo);
        setLastSeqNo(lastSeqNo);
    }
    
    public TimeAndSequenceRangeImpl(TimeRange time, int firstSeqNo, int lastSeqNo) {
        this();
        // A null time becomes EmptyTimeRange. setTime(TimeRange) keeps that object as the cached
        // range, so getTime returns it while the bounds stay the same.
        setTime(time == null ? EmptyTimeRange.instance() : time);
        setFirstSeqNo(firstSeqNo);
        setLastSeqNo(lastSeqNo);
    }

    /**
     * Gives the TimeRange that corresponds to the entities time span.
     * 
     * <p>Note: the returned object is recreated when the start or end time of this object changes, so it
     * should not be cached for later use.
     * 
     * @return The time range represented by this object
     */
    @Override
    public final TimeRange getTime() {
        // Rebuilt whenever the cached bounds differ from the fields. The fields are read one by
        // one, so concurrent setters can yield a range that mixes old and new values.
        if ((m_timeRange == null) || (m_timeRange.getStart() != m_startTime) || (m_timeRange.getEnd() != m_endTime)) {
            m_timeRange = createTimeRange();
        }
        return m_timeRange;
    }

    /**
     * Subclasses override this to choose the TimeRange type that getTime caches.
     */
    protected TimeRange createTimeRange() {
        return new InclusiveExclusiveTimeRange( m_startTime, m_endTime );
    }
    
    @Override
    public final long getStartTime() {
        return m_startTime;
    }

    /**
     * {@inheritDoc}
     */
	@Override
	public final long getStart() {
		return m_startTime;
	}
    
	@Override
	public long getEndTime() {
		// Not final. getEnd, equals and mergeTimes go through this method, but getTime reads the
		// field directly.
		return m_endTime;
	}

	/**
	 * Get the end of the time range handled.
	 * @return The end of the time.
	 */
	@Override
	public final long getEnd() {
		return getEndTime();
	}

    /**
     * Allows to merge the times of the two packet ranges (this and the passed range)
     * <br><br>
     * Note: The passed time range start time is taken only if it is lower than this.m_startTime. The passed time range end time is taken only if it is greater than this.m_endTime.
     * @param startTime The start time InclusiveExclusive
     * @param endTime The end time InclusiveExclusive
     */
	public void mergeTimes(long startTime, long endTime) {
        // The two spans need not overlap, and any gap between them becomes covered. Example: 10–20
        // merged with 30–40 gives 10–40. An unset start of -1 stays -1 because it is the smaller.
        setStartTime(Math.min(getStartTime(), startTime));
        setEndTime(Math.max(getEndTime(), endTime));
    }

    @Override
	public final void setTime(long startTime, long endTime) {
        // Two separate writes, so a reader in between sees the new start with the old end.
        setStartTime(startTime);
        setEndTime(endTime);
    }

    private void setTime(TimeRange time) {
        // The cache is set before the fields. getTime keeps it because its bounds match the new
        // values.
        m_timeRange = time;
        setStartTime(time.getStart());
        setEndTime(time.getEnd());
    }

    @Override
	public final int getFirstSeqNo() {
        return m_firstSeqNo;
    }

    @Override
	public final int getLastSeqNo() {
        return m_lastSeqNo;
    }

    @Override
	public void setSeqNo(int firstSeqNo, int lastSeqNo) {
        // No check that first is at most last.
        m_firstSeqNo = firstSeqNo;
        m_lastSeqNo = lastSeqNo;
    }

    @Override
	public void setFirstSeqNo(int firstSeqNo) {
        m_firstSeqNo = firstSeqNo;
    }

    @Override
	public void setLastSeqNo(int lastSeqNo) {
        m_lastSeqNo = lastSeqNo;
    }

    @Override
	public final void setStartTime(long time) {
            m_startTime = time;
    }

    @Override
	public final void setEndTime(long time) {
            m_endTime = time;
    }

    @Override
	public String toString() {

        StringBuffer buffer = new StringBuffer(SEQ);
        // Equal numbers print once. -1 prints as None when both are unset, and as Unknown for
        // either bound otherwise.
        if (getFirstSeqNo() == getLastSeqNo()) {
            if (getFirstSeqNo() == SequenceRange.NO_SEQUENCE) {
                buffer.append(NONE);
            }
            else {
                buffer.append(getFirstSeqNo());
            }
        }
        else {
            if (getFirstSeqNo() == SequenceRange.NO_SEQUENCE) {
                buffer.append(UNKNOWN);
            }
            else {
                buffer.append(getFirstSeqNo());
            }
            buffer.append('-');
            if (getLastSeqNo() == SequenceRange.NO_SEQUENCE) {
                buffer.append(UNKNOWN);
            }
            else {
                buffer.append(getLastSeqNo());
            }
        }
        buffer.append(TIME);
        // An equal start and end print as a single instant.
        if (getStartTime() == getEndTime()) {
            buffer.append(DateFormats.getISO8601WithNanos().formatNanos(
                                  getStartTime()));
           
        }
        else {
            buffer.append(DateFormats.getISO8601WithNanos().formatNanos(
                                  getStartTime()));
            buffer.append('-');
            buffer.append(DateFormats.getISO8601WithNanos().formatNanos(
                                  getEndTime()));
                        
        }
        return buffer.toString();
    }

    @Override
	public boolean equals(Object obj) {
        // Accepts any TimeAndSequenceRange with the same four values, whatever its class; hashCode
        // uses the same four values, so the two agree.
        if (obj instanceof TimeAndSequenceRange) {
            TimeAndSequenceRange that = (TimeAndSequenceRange) obj;
            return that.getFirstSeqNo() == getFirstSeqNo() &&
                    that.getLastSeqNo() == getLastSeqNo() &&
                    that.getStartTime() == getStartTime() &&
                    that.getEndTime() == getEndTime();
        }
        return false;
    }

    /**
     * Computes the hash code from the start and end times and the first and last sequence numbers.
     */
    @Override
	public int hashCode() {
        // Folds each long's high half into its low half, then combines the parts with the usual 31
        // multiplier.
        int h = (int) (getStartTime() ^ (getStartTime() >>> 32));
        h = 31 * h + (int) (getEndTime() ^ (getEndTime() >>> 32));
        h = 31 * h + getFirstSeqNo();
        h = 31 * h + getLastSeqNo();
        return h;
    }

    @Override
	public boolean contains(TimeAndSequenceRange that) {
        // Sequence check first, then time.
        return (containsSequence(that.getFirstSeqNo(), that.getLastSeqNo()) && getTime().contains(that.getTime()) );
    }

    /**
     * Return true if the time and sequence number are contained in this TimeAndSequenceRange.
     * A negative last sequence number leaves the sequence range open-ended.
     *
     * @param time The time to find
     * @param seqNo The seq no to find
     * @return true if the PacketRange contains the argument time and sequencenumber.
     */
    @Override
	public boolean contains(long time, int seqNo) {
        return containsSequence(seqNo) && containsTime(time);
    }

    /**
     * Contains the time in this range.
     * @param time the time.
     * @return true if the time is contained in this range.
     */
    @Override
	public boolean containsTime(long time) {
        return getTime().contains(time);
    }

    private boolean containsSequence(int seqNo) {
        // A negative last sequence number leaves the top open, so first 5 with last -1 contains
        // 1000000.
        return (seqNo >= getFirstSeqNo()) && ((seqNo <= getLastSeqNo()) || getLastSeqNo() < 0);
    }

    /**
     * Does this TimeAndSequenceRange contain the inclusive packet sequence number range [firstSeqNo, LastSeqNo].
     * @param firstSeqNo the first sequence number.
     * @param lastSeqNo the last sequence number
     * @return true if this contains the inclusive packet sequence number range [firstSeqNo, lastSeqNo]
     */
    @Override
	public boolean containsSequence(int firstSeqNo, int lastSeqNo) {
        // Only the bounds are checked against this range; the given pair is not checked for order.
        // With first 5 and last -1 here, 7..9 is contained.
        return (firstSeqNo >= getFirstSeqNo()) && ((lastSeqNo <= getLastSeqNo()) || getLastSeqNo() < 0);
    }

}
