package ca.syberia.range;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Abstract implementation of the LongRange interface.
 * <p>
 * Note: Any concrete subclass must implement two methods.  The clone() method
 * and the createLongRange() method.
 */
public abstract class AbstractLongRange implements LongRange {
  /**
   * Stored with start <= end whenever built from two values; the stream constructor keeps whatever
   * order was read.
   */
  private final long m_start;
  private final long m_end;
  /**
   * Lazily cached hash; 0 means not yet computed, so a hash that really is 0 is recomputed on
   * every call.
   */
  private int m_hashCode;

  /**
   * @param start the start of the range
   * @param end the end of the range
   */
  public AbstractLongRange(long start, long end) {
    // Swaps reversed bounds: (9, 3) is stored as start 3, end 9.
    m_start = start > end ? end : start;
    m_end = start > end ? start : end;
  }

  /**
   * @param stream the stream to read the long range from
   * @throws IOException
   */
  public AbstractLongRange(DataInput stream) throws IOException {
    m_start = stream.readLong();
    m_end = stream.readLong();
  }

  /**
   * @param copy the range to copy data from (copy constructor)
   */
  public AbstractLongRange(LongRange copy) {
    this(copy.getStart(), copy.getEnd());
  }

  /**
   * Used to create a new LongRange sub-type during union and intersection calculations.
   *
   * @param start start of new range
   * @param end end of new range
   * @return the new LongRange created
   */
  public abstract LongRange createLongRange(long start, long end);

  public abstract Object clone();

  /**
   * Bounds alone are not enough when the ends are equal. [0,10) does not contain [0,10], because
   * the point 10 lies outside this range.
   */
  public final boolean contains(LongRange that) {
    //4 scenarios are covered, based on whether both, one, or neither end is inclusive:
    if (getStart() <= that.getStart() && getEnd() >= that.getEnd()) {
      // Only an exclusive end holding an inclusive one needs a strictly larger end.
      if (!isEndInclusive() && that.isEndInclusive())
        return getEnd() > that.getEnd();
      else
        return true;
    } else
      return false;
  }

  /**
   * @param obj the object to compare against, must be a LongRange
   *
   * @see Comparable#compareTo(Object)
   */
  public int compareTo(Object obj) {
    // Orders by start, then end. Throws ClassCastException for non-LongRange arguments.
    LongRange that = (LongRange) obj;
    if (that.getStart() == getStart()) {
      if (that.getEnd() == getEnd())
        return 0;
      else if (that.getEnd() > getEnd())
        return -1;
      else
        return 1;
    } else if (that.getStart() > getStart())
      return -1;
    else
      return 1;
  }

  /**
   * Returns whether or not this is equivalent to the passed object
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof LongRange))
      return false;
    LongRange that = (LongRange) obj;
    return that.getStart() == getStart() && that.getEnd() == getEnd();

  }

  /**
   * The fields are final, so the cached value stays valid for the object's lifetime.
   */
  public final int hashCode() {
    if (m_hashCode == 0)
      m_hashCode = new Long(m_start).hashCode() ^ new Long(m_end).hashCode();

    return m_hashCode;

  }

  /**
   * @see LongRange#getStart()
   */
  public final long getStart() {
    return m_start;
  }

  /**
   * @see LongRange#getEnd()
   */
  public final long getEnd() {
    return m_end;
  }

  /**
   * @see LongRange#getMedian()
   */
  public final long getMedian() {
    return ((m_end - m_start) / 2L) + m_start;
  }

  /**
   * @see LongRange#getMean()
   */
  public final long getMean() {
    return (m_start + m_end) / 2L;
  }

  /**
   * Checked in both directions, so the result does not depend on which range is the receiver.
   */
  public final boolean isAdjoining(LongRange that) {
    return isAdjoiningBefore(that) || that.isAdjoiningBefore(this);
  }

  /**
   * Covers a partial overlap at either end and full containment either way.
   */
  public final boolean doesOverlap(LongRange that) {
    return doesOverlapOnlyTheEndOf(that)
      || that.doesOverlapOnlyTheEndOf(this)
      || contains(that)
      || that.contains(this);
  }

  /**
   * Writes start then end, the same order the stream constructor reads them.
   */
  public final void write(DataOutput stream) throws IOException {
    stream.writeLong(getStart());
    stream.writeLong(getEnd());
  }
}
