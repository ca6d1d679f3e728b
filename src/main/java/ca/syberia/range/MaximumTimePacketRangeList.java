package ca.syberia.range;

public class MaximumTimePacketRangeList<E extends PacketRange> extends PacketRangeList<E> {

	private final long m_maxTime;

	/**
	 * <p>This PacketRangeList can only maintain up to lengthInTime between the
	 * first and last entries. Entries are discarded 
	 * as they are added once the maximum time is surpassed. </p>
	 * <p>At least one entry is always maintained regardless of time span. </p>
	 * @param lengthInTime
	 */
	public MaximumTimePacketRangeList(long lengthInTime) {
		m_maxTime = lengthInTime;
	}

	/**
	 * @throws InconsistentPacketRangeException if the provided PacketRange timing and sequencing is inconsistent with
	 * other ranges in the ranges.
	 */
	@Override
	public synchronized int add(E rangeToAdd) throws InconsistentPacketRangeException {
		int added = super.add(rangeToAdd);
		// remove any segments after exceeding the maximum time
		while (size() > 1 && getOverallTimeSpan() > m_maxTime && getOverallSpanIfFirstRemoved() >= m_maxTime) {
			removeFirst();
			added--;
		}
		return added;
	}

	private long getOverallSpanIfFirstRemoved() {
		return getRealLastRange().getEndTime() - getRealRange(1).getStartTime();
	}
}
