/*
 * Integer range holding its start but not its end, written [start,end), with the set operations
 * IntRangeList uses to merge and split ranges. Every result is built through create. intersect,
 * inverse and union return null when the two ranges do not meet as each one requires.
 */
package ca.syberia.range;

import java.io.DataInput;
import java.io.IOException;

public class InclusiveExclusiveIntRange extends AbstractIntRange {

	public InclusiveExclusiveIntRange(int start, int end) {
		super(start, end);
	}

	public InclusiveExclusiveIntRange(DataInput stream) throws IOException {
		super(stream);
	}
	
	public InclusiveExclusiveIntRange(IntRange copy) {
		super(copy);
	}
	
	protected InclusiveExclusiveIntRange create(int start, int end) {
		return new InclusiveExclusiveIntRange(start, end);
	}
	
	@Override
	public boolean contains(int value) {
		return getStart() <= value && value < getEnd();
	}
	
	@Override
	public boolean doesOverlap(IntRange obj) {
		// An empty range (start == end) never overlaps. Otherwise its last member is end - 1, so
		// [2,5) and [4,8) overlap because 4 is in [2,5).
		return obj.getStart() != obj.getEnd() && (contains(obj.getStart()) || contains(obj.getEnd() - 1) || obj.contains(getStart()) || obj.getStart() == getStart());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof InclusiveExclusiveIntRange)) return false;
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return getStart() * getEnd();
	}

	public IntRange intersect(IntRange obj) {
		if (!doesOverlap(obj)) return null;

		return create(getStart()<obj.getStart()?obj.getStart():getStart(), 
				   getEnd()<obj.getEnd()?getEnd():obj.getEnd());
	}

	public IntRange inverse(IntRange obj) {
		if (doesOverlap(obj) || isContiguous(obj)) return null;

		// The result is the gap between two separate ranges: [1,2) and [5,7) give [2,5).
		return create(Math.min(getEnd(), obj.getEnd()), 
				   Math.max(getStart(), obj.getStart()));
	}

	public boolean isContiguous(IntRange obj) {
		// Touching ends count because the end is excluded: [1,3) and [3,6) share no value yet join
		// without a hole.
		return (obj.getStart() == this.getEnd() || obj.getEnd() == this.getStart());
	}

	public IntRangeList remove(IntRange r) {
		IntRangeList result = new IntRangeList();
		if (!doesOverlap(r)) {
			result.merge(this);
		} else {
			// Keeps the piece left of r and the piece right of r: [0,10) minus [3,5) leaves [0,3)
			// and [5,10).
			if (getStart() < r.getStart()) {
				result.merge(create(getStart(), r.getStart()));
			}
			if (getEnd() > r.getEnd()){
				result.merge(create(r.getEnd(), getEnd()));
			}
		}
		return result;
	}

	public IntRange union(IntRange obj) {
		if (!doesOverlap(obj) && !isContiguous(obj)) return null;
		
		return create(getStart()<obj.getStart()?getStart():obj.getStart(),
				   getEnd()<obj.getEnd()?obj.getEnd():getEnd());
	}
	
	public String toString() {
		return "["+getStart()+","+getEnd()+")";
	}

	public static IntRange read(DataInput stream) throws IOException {
		// The start is read before the end.
		return new InclusiveExclusiveIntRange(stream.readInt(), stream.readInt());
	}

}
