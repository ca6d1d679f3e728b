package ca.syberia.range;

/**
 * Maintains a time range and a sequence number range of packets.
 */
public interface PacketRange extends TimeAndSequenceRange {

	/**
	 * The maximum sequence number supported.
	 */
	static final public int MAX_SEQUENCE_NUMBER = (1 << 24) - 1;

	/**
	 * Create a PacketRange with the same type as the inheriting type.
	 * 
	 * @param timeStart
	 *            The time at which data is first present.
	 * @param timeEnd
	 *            The time at which data is last not present.
	 * @param firstSequenceNumber
	 *            The first sequence number present.
	 * @param lastSequenceNumber
	 *            The last sequence number present.
	 * 
	 * @return Any type of PacketRange.
	 */
	PacketRange createPacketRange(long timeStart, long timeEnd, int firstSequenceNumber, int lastSequenceNumber);

	/**
	 * Create a type of PacketRange through a loader implementation.
	 * 
	 * @param loader
	 *            The loader implementation to be used.
	 * @return The packet range type represented by the loader.
	 * 
	 */
	<P extends PacketRange> P createPacketRange(PacketRangeLoader<P> loader);

	/**
	 * Merge the range that with this range, both in the time and the packet ranges.
	 * 
	 * @param that
	 *            The range to union this range with.
	 * @return true if the merge was successful
	 */
	boolean merge(PacketRange that);

	/**
	 * Merge the given sequence number range into this range.
	 * 
	 * @param firstSeqNo
	 * @param lastSeqNo
	 */
	void mergeSeqNos(int firstSeqNo, int lastSeqNo);
	
	/**
	 * Widens this range's times to take in startTime and endTime; endTime is the first time with
	 * no data, as for getEndTime.
	 */
	void mergeTimes(long startTime, long endTime);
	
	/**
	 * Same widening, taking the start and end times from the given range.
	 */
	void mergeTimes(PacketRange range);

	/**
	 * Notifies that the merge with that range is finished.
	 */
	public void mergeDone(PacketRange that);

	/**
	 * Determines whether this PacketRange is instantaneous.
	 * 
	 * @return true if the PacketRange is instantaneous. False otherwise.
	 */
	public boolean isInstantaneous();

	/**
	 * Determine if this PacketRange is mergeable with that range.
	 * 
	 * @param that
	 *            The PacketRange to be merged.
	 * @return true if this PacketRange is compatible with the that PacketRange.
	 */
	public boolean isMergeAllowed(PacketRange that);

	/**
	 * Determines if this packetRange adjoins (is compatible) with that. True if the time starts between that start and
	 * end and the sequence numbers are adjoining.
	 * 
	 * @param that
	 *            The adjoined PacketRange.
	 * @return True if the range is adjoining AFTER that PacketRange.
	 */

	public boolean isAdjoiningAfter(PacketRange that);

	/**
	 * Determines if this packetRange adjoins (is compatible) with that.
	 * 
	 * @param that
	 *            The adjoined PacketRange.
	 * @return True if the range is adjoining AFTER or BEFORE that PacketRange.
	 */
	public boolean isAdjoining(PacketRange that);

	/**
	 * Determines if this packetRange comes after that.
	 * 
	 * @param that
	 *            The other PacketRange.
	 * @return True if this range comes after that PacketRange.
	 */
	public boolean isAfter(PacketRange that);

	/**
	 * Determine if this PacketRange overlaps that PacketRange on the end.
	 * 
	 * @param that
	 * @return true if this overlaps that on its ends.
	 */
	public boolean doesOverlapEndOf(PacketRange that);

	/**
	 * Determine if the time overlaps the time of that packetrange
	 * 
	 * @param that
	 *            PacketRange
	 * @return True if they overlap
	 */
	public boolean doesOverlap(PacketRange that);

	/**
	 * Return a copy of this.
	 * 
	 * @return A copy
	 */
	public PacketRange copy();

	/**
	 * Get the size of the tolerance in number of packets.
	 * 
	 * @return The tolerance size for a contiguous PacketRange Object. Error for a separate packet range Object.
	 */
	public int getTolerance();

}
