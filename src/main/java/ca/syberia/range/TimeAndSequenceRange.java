package ca.syberia.range;

/**
 * Maintains a time range and a sequence number range.
 */

public interface TimeAndSequenceRange extends Range {

	/**
	 * The same bounds as getStartTime and getEndTime, held as one TimeRange object.
	 */
	TimeRange getTime();

	/**
	 * The first time that packets of this range are present.
	 */
	long getStartTime();

	/**
	 * The last time that packets of this range are NOT present.
	 */
	long getEndTime();

	/**
	 * Set the time span of this object.
	 * 
	 * @param startTime
	 *            the lower end of the time range.
	 * @param endTime
	 *            the upper end exclusive of the time range
	 * 
	 */
	void setTime(long startTime, long endTime);

	/**
	 * Set the time start time of the range just like setTime
	 */
	void setStartTime(long time);

	/**
	 * Set the end time of the range just like setTime
	 */
	void setEndTime(long time);

	/**
	 * The first packet sequence number of the sequence numbers contained within this range.
	 * 
	 * @return The first packet sequence number.
	 */
	int getFirstSeqNo();

	/**
	 * The last packet sequence number of the sequence numbers contained within this range.
	 * 
	 * @return The last packet sequence number.
	 */
	int getLastSeqNo();

	/**
	 * Set the packet sequence number range.
	 * 
	 * @param firstSeqNo
	 *            The first sequence number
	 * @param lastSeqNo
	 *            The last sequence number
	 */
	void setSeqNo(int firstSeqNo, int lastSeqNo);

	/**
	 * Set the first seqNo
	 */
	void setFirstSeqNo(int firstSeqNo);

	/**
	 * Set the last seqNo
	 */
	void setLastSeqNo(int lastSeqNo);

	/**
	 * Checks both the sequence numbers and the time span of that.
	 */
	boolean contains(TimeAndSequenceRange that);

	/**
	 * The time and the sequence number must both be inside.
	 */
	boolean contains(long time, int seqNo);

	/**
	 * Inclusive at both ends.
	 */
	boolean containsSequence(int firstSeqNo, int lastSeqNo);

	/**
	 * Time only; sequence numbers play no part.
	 */
	boolean containsTime(long time);

}
