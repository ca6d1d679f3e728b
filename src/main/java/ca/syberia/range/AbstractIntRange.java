/*
 * Holds an integer interval and orders, compares and serializes it, while subclasses decide what
 * overlap and contiguity mean. The two-int constructor, and so the copy constructor, stores the
 * smaller value as start; write emits start then end, which is the order the stream constructor
 * reads back.
 */
package ca.syberia.range;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class AbstractIntRange implements IntRange {

    private final int m_start;
    private final int m_end;

    public AbstractIntRange(int start, int end) {
        // Swapped arguments are reordered, so (7, 3) yields start 3 and end 7.
        m_start = start > end ? end : start;
        m_end = start > end ? start : end;
    }

    public AbstractIntRange(DataInput stream) throws IOException {
        // Values are taken as stored, without reordering.
        m_start = stream.readInt();
        m_end = stream.readInt();
    }

    public AbstractIntRange(IntRange copy) {
        this(copy.getStart(), copy.getEnd());
    }

    @Override
	public int compareTo(IntRange that) {
		// Orders by start, then by end; [1,5] against [1,9] returns -1.
		if (that.getStart() == getStart()) {
			if (that.getEnd() == getEnd()) {
				return 0;
			} else if (that.getEnd() > getEnd()) {
				return -1;
			} else {
				return 1;
			}
		} else if (that.getStart() > getStart()) {
			return -1;
		} else {
			return 1;
		}
	}

    @Override
	public boolean contains(final IntRange r) {
        return getStart() <= r.getStart() && getEnd() >= r.getEnd();
    }

    @Override
	public abstract boolean doesOverlap(final IntRange that);

    @Override
	public boolean equals(Object that) {
    	if (!(that instanceof AbstractIntRange)) {
    		return false;
    	} else {
    		AbstractIntRange range = (AbstractIntRange) that;
    		return range.getStart() == getStart() && range.getEnd() == getEnd();
    	}
    }

    @Override
	public int hashCode() {
    	return getStart() * getEnd();
    }

    @Override
	public int getStart() {
        return m_start;
    }

    @Override
	public int getEnd() {
        return m_end;
    }

    public int getMedian() {
    	// For start -7 and end 0 this gives 3 + (-7) = -4, while getMean gives -7 / 2 = -3,
    	// because integer division truncates toward zero.
    	return ((m_end - m_start) / 2) + m_start;
    }

    public int getMean() {
    	return (m_start + m_end) / 2;
    }

    @Override
	public abstract boolean isContiguous(final IntRange that);

    @Override
	public void write(final DataOutput stream) throws IOException {
        stream.writeInt(getStart());
        stream.writeInt(getEnd());
    }

}
