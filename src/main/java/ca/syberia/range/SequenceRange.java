package ca.syberia.range;

import ca.syberia.util.BigEndian;

import java.io.DataInput;
import java.io.IOException;

public class SequenceRange extends InclusiveExclusiveIntRange {

	static final public int NO_SEQUENCE = -1;

	public SequenceRange() {
		// Both bounds are NO_SEQUENCE.
		this(NO_SEQUENCE, NO_SEQUENCE);
	}

	public SequenceRange(int seqNo) {
		// A single number n is stored with an exclusive end of n + 1.
		super(seqNo, seqNo + 1);
	}

	public SequenceRange(int start, int end) {
		super(start, end);
	}
	
	public SequenceRange(DataInput stream) throws IOException {
		super(stream);
	}
	
	public SequenceRange(IntRange copy) {
		super(copy);
	}
	
	public SequenceRange(byte[] b, int index) {
		// Big-endian ints: the start at index, the end 4 bytes further on.
		super(BigEndian.readInt(b, index), BigEndian.readInt(b, index + 4));
	}

	public static SequenceRange readSequence(DataInput stream) throws IOException {
		
		return new SequenceRange(stream.readInt(), stream.readInt());
	}

	protected SequenceRange create(int start, int end) {
		return new SequenceRange(start, end);
	}

	/**
	 * A reversed range never overlaps; equal starts count as overlap even when that range is
	 * empty.
	 */
	public boolean doesOverlap(IntRange obj) {
			return  
				// some of this first
				obj.getEnd() >= obj.getStart() &&
				// check if some sequence numbers inside this range
				(contains(obj.getStart()) || contains(obj.getEnd() - 1) || 
				// check if some sequence numbers inside that range
				// or the first one is the same
				obj.contains(getStart()) || obj.getStart() == getStart());
	}

	public static IntRange read(DataInput stream) throws IOException {

		return new SequenceRange(stream.readInt(), stream.readInt());
	}
}
