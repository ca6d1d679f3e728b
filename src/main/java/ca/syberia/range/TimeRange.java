package ca.syberia.range;

import ca.syberia.util.DateFormatter;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;

import net.jcip.annotations.Immutable;

/**
 * A time range.
 * 
 * <p>Immutable.
 */
@Immutable
public interface TimeRange extends Comparable<TimeRange>, Range
{
	/**
	 * Constant which represents a no-time value, usually corresponding to a null time.
	 * @see #getSpan()
	 */
	static final long NO_TIME = -1;
	
	/**
	 * Constant which represents a value after any other time (e.g. a time range that extends infinitely into the future).
	 */
	public static final long INFINITE_TIME = Long.MAX_VALUE;
	
	/**
	 * Display label for an infinite endpoint.  It is <tt>...</tt>.
	 */
	public static final String INFINITE_TIME_LABEL = "...";
	
	
	
	/**
	 *	Factory method to create a time range with the same type as the current implementation.
	 */
	TimeRange create(long start, long end);
	
	
	
	/**
	 * Does range include time
	 */
	boolean contains(long time);
	
	/**
	 * does this range include entire other range?
	 */
	boolean contains(TimeRange range);
	
	/**
	 * intersect with another range.  Usually used to cut myself to the other range, ie. to see the part of me that is inside the other range.
	 * <pre>
	 * this: ................
	 *                [...........]
	 *              result: empty
	 * 
	 * this:    ::::::::::::
	 *                [...........]
	 *              result:    ::::::
	 *                
	 * this: .....::::::::::::..... 
	 *                [...........]
	 *              result:    ::::::
	 *                
	 * this:            ..::::::::::::::::::::::
	 *                [...........]
	 *              result:             ::::::::
	 * 
	 * this:            ..::::::::::::::::..
	 *                [...........]
	 *              result:             ::::
	 * 
	 * this:    ::::::::::::::::::::::..
	 *                [...........]
	 *              result:             ::::
	 *                
	 * this:    ................
	 *                [...........]
	 *              result: empty
	 * 
	 * </pre>
	 * 
	 * @param range range to intersect with
	 * @return piece of me inside other range, or null if I do not intersect
	 */
	<T extends TimeRange> T intersect(T range);
	
	/**
	 * Compute inverse of this range within the given universe.
	 * 
	 * @param universe the range used to produce the inverse of this
	 */
	<T extends TimeRange> T inverse(T universe);
	
	
	/**
	 * remove another range from this range.  Usually used to cut a hole out of me.
	 * <pre>
	 * this: ................
	 *                [...........]
	 *              result: ....] , [ .....
	 * 
	 * this:    ::::::::::::
	 *                [...........]
	 *              result:    :::]
	 *                
	 * this: .....::::::::::::..... 
	 *                [...........]
	 *              result:    :::]
	 *                
	 * this:            ..::::::::::::::::::::::
	 *                [...........]
	 *              result:             [ :::::
	 * 
	 * this:            ..::::::::::::::::..
	 *                [...........]
	 *              result:             []
	 * 
	 * this:    ::::::::::::::::::::::..
	 *                [...........]
	 *              result:             [ :::
	 *                
	 * this:    ................
	 *                [...........]
	 *              result: .
	 *              
	 * this:      ............
	 *                [...........]
	 *              result: []
	 * 
	 * </pre>
	 * 
	 * @param range range to remove
	 * @return range list with myself, minus overlapping regions in other range. Usually a single element.
	 */
	<T extends TimeRange> LongRangeList<T> remove(T range);
	
	
	/**
	 * Compute union of me with other range.  The result is a bigger range which spans this range and the other range. 
	 * <pre>
	 * this: ................
	 *                [...........]
	 *              result: 
	 * 
	 * this:    ::::::::::::
	 *                [...........]
	 *              result:    ::::::
	 *                
	 * this: .....::::::::::::..... 
	 *                [...........]
	 *              result: ::::::::::::::::
	 *                
	 * this:            ..::::::::::::::::::::::
	 *                [...........]
	 *              result:  ::::::::::::::::::
	 * 
	 * this:            ..::::::::::::::::..
	 *                [...........]
	 *              result:  ::::::::::::::::::
	 * 
	 * this:    ::::::::::::::::::::::..
	 *                [...........]
	 *              result: ::::::::::::::::::
	 * 
	 * </pre>
	 * 
	 * @param range range to compute a union with
	 * @return union of me with the other range
	 */
	<T extends TimeRange> T union(T range);
	

	/**
	 *  Writes this TimeRange to a binary stream.
	 *   @param stream the (binary) output stream
	 *   @throws IOException 
	 */
	void write(DataOutput stream) throws IOException;
	
	

	/**
	 * Does this range overlap the other range?
	 * Returns false for overlapping ranges which only touch at their endpoints. 
	 * <pre>
	 *   this:       ......
	 *   other: ......
	 *   result: false
	 *   
	 *   this:                      ......
	 *   other:            ......
	 *   result: false
	 * </pre>
	 * 
	 * @param otherRange the other range
	 * @return does the other range overlap this range?
	 */
	boolean doesOverlap(final TimeRange otherRange);
	
	
	/**
	 * Does this range end inside that range (but not at the start of that range)? 
	 * In other words, this range should overlap the earlier parts of the specified range,
	 * but not go beyond the specified range, nor start in the middle of the specified range.
	 * <pre>
	 *   this:       ......
	 *   that:    ......
	 *   result: true
	 *   
	 *   this:  .....
	 *   that:    ......
	 *   result: true
	 * 
	 *   this:         .....
	 *   that:    ......
	 *   result: false
	 *   
	 *   this:      ...........
	 *   that:    ......
	 *   result: false
	 * </pre>
	 */
	boolean doesOverlapOnlyTheEndOf(final TimeRange that);
	
		

	
	
	
	/**
	 * gets a value indicating if this range is in an undefined state.
	 * @see #isEmpty()
	 */
	boolean isUndefined();
	
	/**
	 * gets a value indicating if this range is empty.  Two circumstances:
	 * 
	 * <ol>
	 *	 <li>range is undefined: start = NO_TIME and end = NO_TIME.
	 * 	<li>represents 0 inner duration (start time == end time).
	 * </ol>
	 * 
	 * @see #isUndefined()
	 */
	boolean isEmpty();
	


	
	/** @see Range#getStart() */
	long getStart();
	
	/** @see Range#getEnd() */
	long getEnd();
	
	/** @return true if the end time is inside the time range. */
	boolean isEndInclusive();
	
	
	/**
	 * This is true if other range starts exactly where I end. 
	 * 
	 * <pre>
	 * me:                    [------]
	 * other:       [-----------]
	 * result: true
	 * 
	 * me:          [------]
	 * other:                 [-----------]
	 * result: false
	 * 
	 * me:           [----------]
	 * other:              [-----------]
	 * result: false
	 * </pre>
	 * 
	 * @return true if other range starts exactly where I end 
	 */
	boolean isAdjoiningBefore(TimeRange other);
	
	/**
	 * This is true if other time starts exactly where I end. 
	 * If other time is not after start of this range, returns false.
	 * 
	 * <pre>
	 * me:                    [------]
	 * otherTime:           ^
	 * result: true
	 * 
	 * me:          [------]
	 * otherTime:                     ^
	 * result: false
	 * 
	 * me:           [----------]
	 * otherTime:             ^
	 * result: false
	 * </pre>
	 * 
	 * @return true if otherTime is same as my end time
	 */
	boolean isAdjoiningBefore(long otherStartTime);
	
	/**
	 * This is true if other range overlaps my end, but not my beginning. <br>
	 * 
	 * 
	 * <pre>
	 * me:                                            [-----------]
	 * other:                                            [-----------]
	 * result: true
	 *
	 * me:                                             [-----------]
	 * other:                                                   [-----------]
	 * result: false
	 * </pre>
	 * 
	 * @param otherRange the after range
	 * @return true if endTime == startTime
	 * @see #isAdjoiningAfter(TimeRange, int)
	 */
	boolean isAdjoiningAfter(TimeRange otherRange);
	
	
	
	/**
	* This is true if other range follows me within the given tolerance.
	* If other time doesn't start after my end, return false.
	* 
	* <pre>
	* me:                                             [-----------]
	* other:                                                  [-----------]
	* tolerance = 1000
	* result: true
	* 
	* me:                                             [---------->
	* other:                                                   [---------->
	* tolerance = 1000
	* result: true
	* 
	* me:                                             [-----------]
	* other:                                                    [----------]
	* tolerance = 1000
	* result: true
	* 
	* me:                                           ]-----------]
	* other:                                              [-----------]
	* tolerance = 1000
	* result: true
	* 
	* me:                                            [-----------]
	* other:                                           ]-----------]
	* tolerance = 1000
	* result: true
	* 
	* me:                                             [---------->
	* other:                                                    [------
	* tolerance = 1000
	* result: false (since other range starts AFTER me)
	* 
	* me:                                             [-----------]
	* other:                                                     [----------]
	* tolerance = 1000
	* result: false (since ranges do not adjoin, new range starts more than 1 msec after)
	* 
	* me:                                              [-----------]
	* other:                                            [-----------]
	* tolerance = 1000
	* result: false
	* 
	* me:                                             [-----------]
	* other:                                                    [----------]
	* tolerance = 500
	* result: false (1000 > 500)
	* 
	* me:                                             [-----------]
	* other:                                           [-----------]
	* tolerance = 500
	* result: false (1000 > 500)
	*</pre>
	*/
	boolean isAdjoiningAfter(TimeRange otherRange, int tolerance);
	
	/**
	 * Declared beside the isAdjoiningBefore and isAdjoiningAfter overloads but left undocumented
	 * here, so check the implementation to learn which sides of "that" it accepts before using it
	 * in place of either one.
	 */
	boolean isAdjoining(TimeRange that);
	
	/**
	* This is true if other time follows me exactly.
	* If other time doesn't start after my end, return false.
	* 
	* <pre>
	* me:                                             [-----------]
	* other:                                                      ^
	* result: true
	* 
	* other:                                                              ^
	* result: false (since other range starts before me)
	* 
	* me:                                             [-----------]
	* other:                                                         ^
	* result: false (since ranges do not adjoin, new range starts more than 1 msec after)
	* 
	* me:                                              [-----------]
	* other:                                                    ^
	* result: false
	*</pre>
	*/
   boolean isAdjoiningAfter(long otherTime);

	/**
	* This is true if other time follows me within the given tolerance.
	* If other time doesn't start after my end, return false.
	* 
	* <pre>
	* me:                                             [-----------]
	* other:                                                      ^
	* tolerance = 1000
	* result: true
	* 
	* me:                                             [-----------]
	* other:                                                      ^
	* tolerance = 1000
	* result: true
	*
	* me:                                             [-----------]
	* other:                                                         ^
	* tolerance = 1001
	* result: true
	* 
	* me:                                             [-----------]
	* other:                                                      ^
	* tolerance = 500
	* result: false (1000 > 500)
	* 
	* me:                                             [-----------]
	* other:                                                          ^
	* tolerance = 1000
	* result: false (1000 > 999)
	*</pre>
	*/
   boolean isAdjoiningAfter(long otherTime, int tolerance);
		
	
	
	/**
	   * Gets span of time between start and end.
	   * 
	   * @return span of time between start and end.
	   * @see #NO_TIME
	   */
	long getSpan();
	
	/**
	   * Gets span of time between start and end.
	   * 
	   * @return span of time between start and end.
	   * @see #NO_TIME
	   */
	long getSpanMillis();
	
	
	/**
     * gets start time as date
     */
	Date getStartDate();
	
	/**
     * gets end time as date
     */
	Date getEndDate();
	
	/**
	 * gets start time
	 * @return start time
	 */
	long getStartMillis();
	
	/**
	 * gets end time
	 * @return end time
	 */
	long getEndMillis();


	
	
	/**
	 * Redeclaring toString here does not make implementations override it, because Object already
	 * supplies one. Its output format is left to each implementation, unlike
	 * toString(DateFormatter), which lets the caller choose the date format.
	 */
	String toString();
	
	/**
	 * Formats the date range using the specified formatter
	 * @return the date range as a string
	 */
	String toString(DateFormatter dateFormatter);

}
