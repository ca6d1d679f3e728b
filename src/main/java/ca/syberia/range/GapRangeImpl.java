/*
 * Describes a gap in a stream of timed, sequence-numbered packets as a time span plus a sequence
 * span, with a flag marking time that ran backwards. The four-argument constructor sets that flag
 * from start > end, and equality, hashing and the expected packet count all take it into account.
 */
package ca.syberia.range;

public class GapRangeImpl extends TimeAndSequenceRangeImpl implements GapRange {
	private final boolean m_negativeTime;

	public GapRangeImpl(long startTime, long endTime, int firstSeqNo, int lastSeqNo) {
		// For example, start 500 and end 300 give a negative-time gap.
		this(startTime, endTime, firstSeqNo, lastSeqNo, startTime > endTime);
	}
	
	public GapRangeImpl(long startTime, long endTime, int firstSeqNo, int lastSeqNo, boolean isNegativeTime) {
		super(startTime, endTime, firstSeqNo, lastSeqNo);
		m_negativeTime = isNegativeTime;
	}
	
	public boolean isNegativeTime() {
		return m_negativeTime;
	}

	public boolean isTimeTear() {
		// A time tear has no sequence number on either side, so only the times mark the gap.
		return getFirstSeqNo() == SequenceRange.NO_SEQUENCE && getLastSeqNo() == SequenceRange.NO_SEQUENCE;
	}

	public int getExpectedNumPackets() {
		// Returns 0 when time does not advance or the sequence numbers are unusable. Sequence
		// numbers 10..14 give 5.
		if (isNegativeTime() || getEndTime() <= getStartTime()) return 0;
		int startSeqNo = getFirstSeqNo();
		int endSeqNo = getLastSeqNo();
		if (startSeqNo < 0 || endSeqNo < startSeqNo) return 0;
		return endSeqNo - startSeqNo + 1;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof GapRangeImpl)) return false;
		return super.equals(obj) && isNegativeTime() == ((GapRangeImpl)obj).isNegativeTime();
	}

	@Override
	public int hashCode() {
		// Negating keeps equal gaps hashing alike while separating negative and positive gaps with
		// the same bounds.
		return super.hashCode() * (isNegativeTime() ? -1 : 1);
	}

	@Override
	public String toString() {
		return (isNegativeTime()?"Negative Gap: ":"Gap: ") + super.toString();
	}
	
}
