/*
 * Contract for integer ranges with set operations. IntRangeList keeps its ranges ordered through
 * the Comparable ordering for its binary searches.
 */
package ca.syberia.range;

import java.io.DataOutput;
import java.io.IOException;

public interface IntRange extends Comparable<IntRange> {

	public int getStart();
	public int getEnd();
	
	public boolean contains(int value);
	public boolean contains(IntRange obj);
	public IntRange intersect(IntRange obj);
	public IntRange inverse(IntRange obj);
	public IntRangeList remove(IntRange r);
	public IntRange union(IntRange obj);
	
	// Write a binary representation of the range.
	public void write(DataOutput stream) throws IOException;

	public boolean doesOverlap(IntRange obj);
	public boolean isContiguous(IntRange obj);

}
