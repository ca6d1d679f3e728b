package ca.syberia.range;

/**
 * Implementation of a range of Time Packets.
 * This extends TimeAndSequenceRangeImpl to create a Range of a starttime,
 * endtime, first seq no and last seq no.
 */
public abstract class AbstractPacketRange 
	extends TimeAndSequenceRangeImpl implements PacketRange {

	public AbstractPacketRange() {
		super();
	}

	public AbstractPacketRange(final long startTime, final long endTime, 
			final int firstSeqNo, final int lastSeqNo) {
		super(startTime, endTime, firstSeqNo, lastSeqNo);
	}

	public AbstractPacketRange(final PacketRange range) {
		super(range);
	}

	public AbstractPacketRange(final TimeRange time, 
			final int firstSeqNo, final int lastSeqNo) {
		super(time, firstSeqNo, lastSeqNo);
	}

	/**
	 * Check if this packet is allowed to merge.
	 * @param nextRange (PacketRange) The next packet to be processed
	 * @return True if merging is allowed, false otherwise.
	 */
	@Override
	public boolean isMergeAllowed(final PacketRange nextRange) {
		return nextRange != null;
	}

	@Override
	public abstract boolean isInstantaneous();

	@Override
	public void mergeSeqNos(final int firstSeqNo, final int lastSeqNo) {
		// Widens to cover both sequence spans: 10..20 merged with 15..30 becomes 10..30.
		setFirstSeqNo(Math.min(getFirstSeqNo(), firstSeqNo));
		setLastSeqNo(Math.max(getLastSeqNo(), lastSeqNo));
	}

	@Override
	public void mergeTimes(final PacketRange range) {
		mergeTimes(range.getStartTime(), range.getEndTime());
		
		// Perform other merging here
		mergeDone(range);
	}
	
	@Override
	public boolean merge(final PacketRange that) {
		// The type check runs first and throws IllegalArgumentException when one range is
		// instantaneous and the other is not, so a mixed pair never reaches doMerge.
		checkRangeType(that);
		boolean merged = false;
		if (isMergeAllowed(that)) {
			merged = doMerge(that);
		}

		// update range with any merged data if necessary
		if (merged) {
			mergeDone(that);
		}

		// return flag if successfully merged
		return merged;
	}
	
	/**
	 * Merges two ranges.
	 * @param that (PacketRange) The Range to be merged into this Range.
	 * @return True if the packets were successfully merged.
	 */
	private boolean doMerge(final PacketRange that) {
		final boolean merged;
		
		// Adjoining is tested before overlap. A range that directly follows or precedes this one
		// moves only the matching end, and its time and sequence number move together.
		if (that.isAdjoiningAfter(this)) {
			setEndTime(that.getEndTime());
			setLastSeqNo(that.getLastSeqNo());
			merged = true;
		} else if (this.isAdjoiningAfter(that)) {
			setStartTime(that.getStartTime());
			setFirstSeqNo(that.getFirstSeqNo());
			merged = true;
		} else if (this.doesOverlap(that) 
				&& isTimeAndSequenceInSameOrder(this, that)) {
			// Overlapping ranges merge only when time and sequence numbers run in the same
			// direction. Both bounds then widen.
			mergeSeqNos(that.getFirstSeqNo(), that.getLastSeqNo());
			mergeTimes(that.getStartTime(), that.getEndTime());
			merged = true;
		} else {
			merged = false;
		}			
		
		// return flag if successfully merged
		return merged;
	}

	@Override
	public void mergeDone(final PacketRange range) {

	}

	@Override
	public boolean isAdjoining(final PacketRange that) {
		checkRangeType(that);
		return this.isAdjoiningAfter(that) || that.isAdjoiningAfter(this);
	}

	@Override
	public boolean isAfter(final PacketRange that) {
		checkRangeType(that);
		// Compares start time, end time, first sequence number and last sequence number in that
		// order. Identical ranges give false in both directions.
		final long thisStartTime = getStartTime();
		final long thatStartTime = that.getStartTime();

		return (thisStartTime > thatStartTime) 
			|| (thisStartTime == thatStartTime && (
					getEndTime() > that.getEndTime()
					|| getEndTime() == that.getEndTime() && (
					getFirstSeqNo() > that.getFirstSeqNo()
					|| getFirstSeqNo() == that.getFirstSeqNo()
					&& getLastSeqNo() > that.getLastSeqNo())));
	}


	@Override
	public boolean doesOverlap(final PacketRange that) {
		boolean overlaps = true;
		// Time must overlap first. A negative sequence number counts as unknown. If both of one
		// range's numbers are negative, time overlap alone decides.
		if (!this.getTime().doesOverlap(that.getTime())) {
			overlaps = false;
		} else if (that.getFirstSeqNo() < 0 && that.getLastSeqNo() < 0) {
			overlaps = true;
		} else if (this.getFirstSeqNo() < 0 && this.getLastSeqNo() < 0) {
			overlaps = true;
		} else if (this.getLastSeqNo() < 0 
				&& that.getFirstSeqNo() > this.getFirstSeqNo()) {
			// When only this range's last number is unknown, overlap needs that range to start at
			// a later sequence number than this one.
			overlaps = true;
		} else if (that.getLastSeqNo() < 0 
				&& this.getFirstSeqNo() > that.getFirstSeqNo()) {
			overlaps = true;
		} else if (this.getFirstSeqNo() >= that.getFirstSeqNo() 
				&& this.getFirstSeqNo() <= that.getLastSeqNo()) {
			overlaps = true;
		} else if (this.getLastSeqNo() >= that.getFirstSeqNo() 
				&& this.getLastSeqNo() <= that.getLastSeqNo()) {
			overlaps = true;
		} else if (that.getFirstSeqNo() >= this.getFirstSeqNo() 
				&& that.getFirstSeqNo() <= this.getLastSeqNo()) {
			overlaps = true;
		} else if (that.getLastSeqNo() >= this.getFirstSeqNo() 
				&& that.getLastSeqNo() <= this.getLastSeqNo()) {
			overlaps = true;
		} else {
			overlaps = false;
		}
		return overlaps;
	}

	/**
	 * Check that a range's start and end may relate to the time and
	 * sequence numbers.
	 * @param a (PacketRange) The left hand side range to be checked.
	 * @param b (PacketRange) The right hand side range to be checked.
	 * @return True if time and sequence numbers are in the same order.
	 */
	protected boolean isTimeAndSequenceInSameOrder(final PacketRange a, 
			final PacketRange b) {
		
		return isTimeAndSequenceInSameOrder(a.getFirstSeqNo(), a.getStartTime(), 
				b.getFirstSeqNo(), b.getStartTime()) 
			&& isTimeAndSequenceInSameOrder(a.getLastSeqNo(), a.getEndTime(), 
				b.getLastSeqNo(), b.getEndTime());
	}

	/**
	 * Checks that a sequence range and a time range follow the same orders,
	 * i.e. the min time of range B must be >= min time of range A etc.
	 * @param asn first sequence no of range A
	 * @param ast start time of range A
	 * @param bsn first sequence no of range B
	 * @param bst start time of range B
	 * @return True if time and sequence numbers are in the same order, false otherwise.
	 */
	private static boolean isTimeAndSequenceInSameOrder(final int asn, final long ast,
			final int bsn, final long bst) {
		// Times of -1 and Long.MAX_VALUE always pass. Sequence 5 at time 100 against sequence 7 at
		// time 90 fails, because the sequence rises while the time falls.
		return (asn <= bsn && ast <= bst) || (asn >= bsn && ast >= bst) 
			|| ast == TimeRange.NO_TIME || bst == TimeRange.NO_TIME 
			|| ast == TimeRange.INFINITE_TIME || bst == TimeRange.INFINITE_TIME;
	}

	/**
	 * Check that both ranges are of the same type (instantaneous or span).
	 * @param that (PacketRange) The Range containing the sequence and time to be checked.
	 */
	protected void checkRangeType(final PacketRange that) {
		if (that.isInstantaneous() != this.isInstantaneous()) {
			throw new IllegalArgumentException("Range comparisons must be of same type");
		}
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof PacketRange) {
			final PacketRange that = (PacketRange) obj;
			// An instantaneous range and a span range with the same values are never equal.
			return (that.isInstantaneous() == this.isInstantaneous())
				&& super.equals(obj);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// All four values are XORed and the long result is cut to its low 32 bits.
		return (int) (getStartTime() ^ getEndTime() ^ getFirstSeqNo() ^ getLastSeqNo());
	}
}
