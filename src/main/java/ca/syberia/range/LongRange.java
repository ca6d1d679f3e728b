package ca.syberia.range;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Base interface of a range of long values.
 */
public interface LongRange extends Comparable, Cloneable {
  /**
   * LongRangeList.subList and getOverallLongRange call this on a stored range to build clipped or
   * spanning ranges.
   */
  LongRange createLongRange(long start, long end);


  long getStart();


  long getEnd();


  boolean isEndInclusive();


  boolean contains(long value);


  boolean contains(LongRange range);


  LongRange intersect(LongRange range);


  LongRange inverse(LongRange range);


  LongRangeList remove(LongRange range);


  LongRange union(LongRange range);


  void write(DataOutput stream) throws IOException;


  boolean doesOverlap(LongRange range);


  /**
   * This method is asymmetric: returns true if this range contains the end of the
   * other range but none of the rest of the other range.
   */
  boolean doesOverlapOnlyTheEndOf(LongRange range);


  boolean isAdjoiningBefore(LongRange range);


  boolean isAdjoiningAfter(LongRange range);


  /**
   * Declared here so clone can be called through the interface. Object.clone is protected.
   */
  Object clone();
}
