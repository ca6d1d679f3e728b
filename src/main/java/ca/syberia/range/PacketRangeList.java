package ca.syberia.range;

import ca.syberia.range.AvailabilitySummary.AvailabilitySummaryBuilder;
import ca.syberia.range.AvailabilitySummary.AvailabilitySummaryParameters;
import ca.syberia.util.Time;
import ca.syberia.util.collections.BoundedQueue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

/**
 * <pre>
 * List of {@link PacketRange}s
 * 
 * All ranges must be same type (either instantaneous or contiguous)
 * 
 * Will merge in ranges automatically if possible.
 * 
 * Use {@link #getListClone()} to get list of copies of current ranges.
 * {@link #getList()} returns reference to the live content and should not be used outside of this class.
 * </pre>
 * 
 * @param 	<E>	class of PacketRange
 */

@ThreadSafe
public class PacketRangeList<E extends PacketRange> {
	
	/**
	 * No limit on old gaps, no second pass for new gaps, no age limit, gaps with no expected
	 * packets kept, and a single gap on roll-over.
	 */
	public static final GapListParameters DEFAULT_PARAMS_FOR_GET_GAPS =
			new GapListParameters(Integer.MAX_VALUE, 0, 0, false, false);
	
	private static final Comparator<PacketRange> START_TIME_COMPARATOR = new StartTimeComparator();

	/**
	 * 250 ms in nanoseconds, the window after a day boundary used by isJustAfterMidnight.
	 */
	static final long MIDNIGHT_THRESHOLD_NS = Time.millisToNanos(250);
	
	@GuardedBy("this")
	private final List<E> m_list;

	/**
	 * Cached start and end over all ranges. Long.MAX_VALUE and Long.MIN_VALUE mean empty, so
	 * Math.min and Math.max in setOverall*Time take the first range as it is.
	 */
	@GuardedBy("this")
	private volatile long m_overallStartTime = Long.MAX_VALUE;
	@GuardedBy("this")
	private volatile long m_overallEndTime = Long.MIN_VALUE;
	
	private final PacketRangeListObserver<E> m_observer;
	
	
	/**
	 * Create empty range list
	 * 
	 * @param observer
	 */
	public PacketRangeList(final PacketRangeListObserver<E> observer) {
		this(observer, 10);
	}
	
	/**
	 * Create empty range list
	 */
	public PacketRangeList() {
		this(null, 10);
	}
	
	/**
	 * Create range list from a collection of ranges
	 * 
	 * @param ranges	ranges to add to this range list
	 */
	public PacketRangeList(final Collection<E> ranges) {
		// ranges must not be null, since its size is read before addAll checks for null.
		this(null, ranges.size());
		addAll(ranges);
	}
	
	
	/**
	 * Create empty range list with given initial capacity
	 * 
	 * @param observer
	 * @param initialCapacity
	 */
	public PacketRangeList(final PacketRangeListObserver<E> observer, final int initialCapacity) {
		m_list = new ArrayList<E>(initialCapacity);
		m_observer = observer;
	}

	
	/**
	 * Returns a list of copies of the ranges in this object.
	 * 
	 * @return list of ranges
	 */
	public final synchronized List<E> getListClone() {
		final List<E> result = new ArrayList<E>(size());
		for (E element : m_list) {
			result.add((E) element.copy());
		}
		return result;
	}
	
	
	/**
	 * *** USE WITH CAUTION.
	 * ***	You cannot make any changes to the returned list.
	 * ***	Do not hold onto a reference to the list as it is the underlying list.
	 * ***	If the list can be changed then it should be cloned.
	 * Returns list of ranges.
	 * Should only be used if the range list is not going to be modified in any way.
	 * 
	 * @return
	 */
	private List<E> getList() {
		return m_list;
	}
	
	
	/**
	 * Callers must hold the lock, and the list must not be empty; ArrayList.remove(0) throws on an
	 * empty list.
	 */
	protected void removeFirst() {
		final E removedRange = getList().remove(0);
		notifyRangeRemoved(removedRange);
	}
	
	
	/**
	 * Returns a copy of the first range or null is range list is empty.
	 * 
	 * @return copy of first range or {@code null}
	 */
	public final synchronized E getFirstRange() {
		if (isEmpty()) return null;
		return  (E) getRealFirstRange().copy();
	}
	
	
	/**
	 * Returns and removes first PacketRange, or null if empty
	 *  
	 * @return	first PacketRange, or null if empty
	 */
	public final synchronized E popFirstRange() {
		if (isEmpty()) return null;
		// The copy is taken before the removal, so the caller gets a copy, not the stored range.
		final E range = getFirstRange();
		removeFirst();
		return range;
	}
	
	
	/**
	 * Returns range with specified index.
	 * Should only be used if the range list is not going to be modified in any way.
	 * 
	 * @param	index		index of range to look for
	 * @return		range with specified index. null if bad or no index supplied or no range is at index
	 */
	protected E getRealRange(final int index) {
		// An index at or beyond size() throws IndexOutOfBoundsException from ArrayList.
		if (isEmpty() || index < 0)  return null;
		return getList().get(index);
	}	
	
	
	/**
	 * Returns first range or {@code null} if empty.
	 * Intended to be used if range list is not going to be modified.
	 * 
	 * @return first range or {@code null} if empty
	 */
	protected E getRealFirstRange() {
		return getRealRange(0);
	}
	
	
	protected void removeLast() {
		final E removedRange = getList().remove(size() - 1);
		notifyRangeRemoved(removedRange);
	}
	
	/**
	 * Returns a copy of the last range or {@code null} If empty.
	 *  
	 * @return copy of last range or {@code null} is empty
	 */
	public final synchronized E getLastRange() {
		if (isEmpty()) return null;
		return (E) getRealLastRange().copy();
	}
	
	
	/**
	 * Removes and returns last PacketRange or {@code null} if empty.
	 *  
	 * @return	last PacketRange, or {@code null} if empty
	 */
	public final synchronized E popLastRange() {
		if (isEmpty()) return null;
		final E range = getLastRange();
		removeLast();
		return range;
	}
	
	
	/**
	 * Returns last range or {@code null} if empty.
	 * Intended to be used if range list is not going to be modified.
	 * 
	 * @return last range or {@code null} if empty
	 */
	protected E getRealLastRange() {
		return getRealRange(size() - 1);
	}

	
	/**
	 * Returns size of list
	 * 
	 * @return size of list
	 */
	public final synchronized int size() {
		return getList().size();
	}
	
	
	/** 
	 * Deletes all elements from this list
	 */
	public final synchronized void clear() {
		// Resets the bounds without calling the observer for the dropped ranges.
		m_overallStartTime = Long.MAX_VALUE;
		m_overallEndTime = Long.MIN_VALUE;
		getList().clear();
	}

	
	/**
	 * Checks if empty
	 * 
	 * @return true if empty
	 */
	public final synchronized boolean isEmpty() {
		return getList().isEmpty();
	}
	
	/**
	 * Checks if packet appears within packet range
	 * 
	 * @param	rangeToFind			range of packets to find
	 * @return	true if given range is contained within one of the ranges in this list
	 * @throws	InconsistentPacketRangeException	if type of range different to current types in this list 
	 */
	public final synchronized boolean contains(final E rangeToFind) throws InconsistentPacketRangeException  {
		checkRangeType(rangeToFind);
		for (E range : getList()) {
			if (range.contains(rangeToFind)) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Checks if packet appears within packet range
	 * 
	 * @param	time	timestamp(nanos) of packet to check
	 * @param	seqNo	packet sequence number
	 * @return	true if packet with given time stamp and sequence number appears within list
	 */
	public final synchronized boolean contains(final long time, final int seqNo) {
		for (final E range : getList()) {
			if (range.contains(time, seqNo)) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Returns the stored range objects, not the copies that getListClone gives.
	 */
	public final synchronized List<E> getContainingRanges(final long time, final int seqNo) {
		final List<E> result = new ArrayList<E>();
		for (E range:m_list) {
			if (range.contains(time, seqNo))result.add(range);
		}
		return result;
	}
	
	
	/**
	 * True when range lies inside one stored range, or inside a run of ranges that touch or
	 * overlap. For example, 0-10 and 10-20 cover 5-15.
	 */
	public final synchronized boolean containsAllTime(final TimeRange range) {
		//optimisation: the most common case
		if (size() == 1 && getRealFirstRange().getStartTime() <= range.getStart()
				&& getRealLastRange().getEndTime() >= range.getEnd())
				return true;
		final long desiredStartTime = range.getStart();
		final long desiredEndTime = range.getEnd();
		long prevStartTime = -1;
		long prevEndTime = -1;
		for (PacketRange packetRange : getList()) {
			final long startTime = packetRange.getStartTime();
			final long endTime = packetRange.getEndTime();
			if (desiredStartTime >= startTime && desiredEndTime <= endTime) {
				return true;
			}
			// A range starting after the run's end breaks the run; -1 marks that no run has
			// started.
			if (prevEndTime == -1 || prevEndTime < startTime) {
				prevStartTime = startTime;
				prevEndTime = endTime;
				continue;
			}
			if (desiredStartTime < prevStartTime || desiredEndTime > endTime) {
				prevEndTime = endTime;
				continue;
			}
		    return true;
		}
		return false;
	}
	
	
	/**
	 * SequenceRange end is exclusive, hence the -1 and +1 against the inclusive lastSeqNo. A run
	 * here needs exactly consecutive numbers: 5-9 followed by 10-14 covers 7 to 12.
	 */
	public final synchronized boolean containsAllSequences(final SequenceRange range) {
		//optimisation: the most common case
		if (size() == 1 && getRealFirstRange().getFirstSeqNo() <= range.getStart()
				&& getRealLastRange().getLastSeqNo() + 1 >= range.getEnd())
				return true;
		final int desiredFirstSeqNo = range.getStart();
		final int desiredLastSeqNo = range.getEnd() - 1;
		int prevFirstSeqNo = -1;
		int prevLastSeqNo = -1;
		for (PacketRange packetRange : getList()) {
			final int firstSeqNo = packetRange.getFirstSeqNo();
			final int lastSeqNo = packetRange.getLastSeqNo();
			if (desiredFirstSeqNo >= firstSeqNo && desiredLastSeqNo <= lastSeqNo) {
				return true;
			}
			if (prevLastSeqNo == -1 || prevLastSeqNo + 1 != firstSeqNo) {
				prevFirstSeqNo = firstSeqNo;
				prevLastSeqNo = lastSeqNo;
				continue;
			}
			if (desiredFirstSeqNo < prevFirstSeqNo || desiredLastSeqNo > lastSeqNo) {
				prevLastSeqNo = lastSeqNo;
				continue;
			}
		    return true;
		}
		return false;
	}
	
	
	/**
	 * Adds specified packet range to list, checking if packet already exists or whether should be merged with
	 *     existing packet
	 *     
	 * @param rangeToAdd	range to add
	 * @return		net change in number of ranges
	 * @throws InconsistentPacketRangeException	if type of supplied range is not same as those already in this object
	 */
	
	public synchronized int add(final E rangeToAdd) throws InconsistentPacketRangeException {
		return addRangeIntoList(rangeToAdd);
	}
	
	
	/**
	 * Adds packet ranges specified in list to those in this list, checking if packets already exist and/or whether any
	 *    or some packets should be merged with existing packets
	 *  
	 * @param ranges										ranges to add
	 * @return												net change in number of ranges added
	 * @throws InconsistentPacketRangeException	if ranges list contains different type of range to those already in this object
	 */
	public final synchronized int addAll(final Collection<? extends E> ranges) throws InconsistentPacketRangeException {
		if (ranges == null || ranges.isEmpty()) return 0;
		// The List overload sorts its argument in place. Copying here leaves the caller's
		// collection in its own order; a caller passing a List directly gets it sorted.
		return addAll(new ArrayList<E>(ranges));
	}
	
	
	public final synchronized int addAll(final List<? extends E> ranges) throws InconsistentPacketRangeException {
		int count = 0;
		if (ranges != null && !ranges.isEmpty()) {
			// Sorting by start time lets most additions take the extend-last-range path.
			Collections.sort(ranges, START_TIME_COMPARATOR);
			for (E range : ranges) {
				count += addRangeIntoList(range);
			}
		}
		return count;
	}

	
	/**
	 * Steps in order: empty list, single range, extend the last range, fold into the last range
	 * from before, first range, then a binary search of the rest. Appending in start-time order
	 * usually ends at the third step. A merge changes a stored range in place and does not keep
	 * rangeToAdd; an insert stores rangeToAdd itself.
	 */
	private int addRangeIntoList(final E rangeToAdd) throws InconsistentPacketRangeException {
		checkRangeType(rangeToAdd);
		final List<E> ranges = getList();
		if (ranges.size() < 1) {
			ranges.add(rangeToAdd);
			notifyRangeAdded(rangeToAdd);
            return 1;
		}
		if (ranges.size() == 1) {
			return addToSingleRangeList(rangeToAdd);
		}
		final E lastRange = ranges.get(ranges.size() - 1);
		final boolean mergeAllowedWithLast = rangeToAdd.isMergeAllowed(lastRange);
		if (mergeAllowedWithLast) {
			if (isAdjoiningOrOverlappingAtEnd(lastRange, rangeToAdd)) {
				lastRange.setEndTime(rangeToAdd.getEndTime());
				lastRange.setLastSeqNo(rangeToAdd.getLastSeqNo());
				mergeDone(lastRange, rangeToAdd);
				return 0;
			}
			if (lastRange.contains(rangeToAdd)) {
				mergeDone(lastRange, rangeToAdd);
				return 0;
			}
		}	
		// rangeToAdd adjoins the last range from before. If it starts at or before the range
		// before last (strictly before, for instantaneous ranges), extending the last range
		// backwards would reach over that range, so the later steps handle it.
		if (mergeAllowedWithLast && lastRange.isAdjoiningAfter(rangeToAdd)) {
			final E previousToLastRange = ranges.get(ranges.size() - 2);
			if (rangeToAdd.getStartTime() <= previousToLastRange.getStartTime()
					&& (!rangeToAdd.isInstantaneous() || rangeToAdd.getStartTime() != previousToLastRange.getStartTime())) {
				//do nothing
			} else {
				lastRange.setStartTime(rangeToAdd.getStartTime());
				lastRange.setFirstSeqNo(rangeToAdd.getFirstSeqNo());
				mergeDone(lastRange, rangeToAdd);
				final E removedRange = ranges.remove(ranges.size() - 1);
				notifyRangeRemoved(removedRange);
				// The widened last range is taken out and added again so it can merge with, or be
				// placed among, the earlier ranges. The -1 counts the removal, so a plain
				// re-insert nets 0 and a further merge nets -1.
				return addRangeIntoList(lastRange) - 1;
			}
		}
		if (mergeAllowedWithLast && lastRange.contains(rangeToAdd)) return 0;
		final E firstRange = ranges.get(0);
		if (firstRange.isMergeAllowed(rangeToAdd) && firstRange.contains(rangeToAdd)) return 0;
		if (firstRange.isAdjoiningAfter(rangeToAdd) && firstRange.isMergeAllowed(rangeToAdd)
				&& mergeTogetherRangePossible(rangeToAdd, firstRange)) {
			return 0;
		}
		// Inserted at the head only when it starts before the first range and its last sequence
		// number is also below the first range's first.
		if (rangeToAdd.getStartTime() >= firstRange.getStartTime()
				|| rangeToAdd.getLastSeqNo() >= firstRange.getFirstSeqNo()) {
			return addRangeIntoBulkOfList(rangeToAdd);
		}
		ranges.add(0, rangeToAdd);
    	notifyRangeAdded(rangeToAdd);
		return 1;
	}
	
	
	/**
	 * Needs at least two ranges. The search narrows to two neighbours, range1 and range2, with
	 * endIndex - startIndex at most 1. A range that is neither before nor after the midpoint pins
	 * the pair to the midpoint and the range after it.
	 */
	private int addRangeIntoBulkOfList(final E rangeToAdd) {
		// binary search to find the position rangeToAdd should be inserted at
		int startIndex = 0;
		int endIndex = getList().size() - 1;
		while (endIndex - startIndex > 1) {
			final int index = (startIndex + endIndex) / 2;
			final E currentRange = getList().get(index);
			if (rangeToAdd.isAfter(currentRange)) {
				startIndex = index;
			}
			else if (currentRange.isAfter(rangeToAdd)) {
				endIndex = index;
			}
			else { // return the index of the same range and the one after
				startIndex = index;
				endIndex = index + 1;
			}
		}

		// merging the rangeToAdd into the two neighbouring ranges found
		final E range1 = getList().get(startIndex);
		final E range2 = getList().get(endIndex);
		final boolean canMergeBoth = rangeToAdd.isMergeAllowed(range1) && rangeToAdd.isMergeAllowed(range2);
		
		if (canMergeBoth && isContainBothRanges(rangeToAdd, range1, range2)) {
			// removed starts at -1 to count the range added back, so removing three ranges and
			// adding one returns -2.
			int removed = -1;
			int i = endIndex + 1;
			// i is not advanced because each remove shifts the next range down into index i.
			while (i < size() && rangeToAdd.contains(getList().get(i))) {
				notifyRangeRemoved(getList().remove(i));
				removed++;
			}
			for (int i2 = endIndex; i2 >= startIndex; --i2) {
				notifyRangeRemoved(getList().remove(i2));
				removed++;
			}
			getList().add(startIndex, rangeToAdd);
			notifyRangeAdded(rangeToAdd);
			return -removed;			
		}
		else if (canMergeBoth && isOverlappingInBetween(rangeToAdd, range1, range2)) {
			// merge range2 into range1 and use the last range end time and seq
			range1.setEndTime(range2.getEndTime());
			range1.setLastSeqNo(range2.getLastSeqNo());
			mergeDone(range1, range2);
			// rangeToAdd bridged range1 and range2 and is not stored; dropping range2 gives the
			// net -1.
			final E removedRange = getList().remove(endIndex);
			notifyRangeRemoved(removedRange);
			return -1;
		}
		// try to merge rangeToAdd with each single range
		if (range1.isMergeAllowed(rangeToAdd) && range1.contains(rangeToAdd)) return 0;
		if (range2.isMergeAllowed(rangeToAdd) && range2.contains(rangeToAdd)) return 0;
		if (mergeTogetherRangePossibleCheckingNext(rangeToAdd, range1, range2)) return 0;
		if (mergeTogetherRangePossible(rangeToAdd, range2)) return 0;
		if (rangeToAdd.isAfter(range1)) {
			return addBeforeOrAfter(rangeToAdd, range2, endIndex);
		}
		// Same end time and sequence numbers as range1 but not contained in it; range1.isAfter
		// then decides the order.
		if (rangeToAdd.getEndTime() != range1.getEndTime() ||
				rangeToAdd.getFirstSeqNo() != range1.getFirstSeqNo() ||
				rangeToAdd.getLastSeqNo() != range1.getLastSeqNo()) 
			return addBeforeOrAfter(rangeToAdd, range1, startIndex);
		if (range1.isAfter(rangeToAdd)) {
			m_list.add(startIndex, rangeToAdd);
		} else {
			m_list.add(endIndex, rangeToAdd);
		}
		notifyRangeAdded(rangeToAdd);
		return 1;				
	}
	
	
	private boolean isContainBothRanges(final E rangeToAdd, final E range1, final E range2) {
		return rangeToAdd.contains(range1) && rangeToAdd.contains(range2);
	}
	
	
	private int addToSingleRangeList(final E rangeToAdd) {
		final E range = getRealFirstRange();						
		if (!rangeToAdd.isMergeAllowed(range)) {
			return addBeforeOrAfter(rangeToAdd, range, 0);
		}
		if (isAdjoiningOrOverlappingAtEnd(range, rangeToAdd)) {
			range.setEndTime(rangeToAdd.getEndTime());
			range.setLastSeqNo(rangeToAdd.getLastSeqNo());
			mergeDone(range, rangeToAdd);
    		return 0;
		}
		if (range.contains(rangeToAdd)) {
			return 0;								
		}
		if (!mergeTogetherRangePossible(rangeToAdd, range)) {
			return addBeforeOrAfter(rangeToAdd, range, 0);							
		}
		return 0;
	}
	
	
	/**
	 * pre-condition: rangeThatChanged can merge rangeMergedIn
	 * 
	 * @param rangeThatChanged
	 * @param rangeMergedIn
	 */
	private void mergeDone(final E rangeThatChanged, final E rangeMergedIn) {
		// Updates the cached bounds before the range is told about the merge.
		setOverallTimes(rangeThatChanged);
		rangeThatChanged.mergeDone(rangeMergedIn);
	}
	
	
	private void setOverallTimes(final E rangeThatChanged) {
		setOverallEndTime(rangeThatChanged);
		setOverallStartTime(rangeThatChanged);
	}
	
	
	
	
	private boolean isOverlappingInBetween(final E rangeToAdd, final E range1, final E range2) {
		return isAdjoiningOrOverlappingAtEnd(range1, rangeToAdd) && isAdjoiningOrOverlappingAtEnd(rangeToAdd, range2);
	}
	
	
	private boolean isAdjoiningOrOverlappingAtEnd(E range1, E range2) {
		return range2.isAdjoiningAfter(range1) || range2.doesOverlapEndOf(range1);
	}


	private boolean mergeTogetherRangePossibleCheckingNext(final E rangeToAdd, final E rangeToMergeInto,
			final E nextRange) {
		// The merge into rangeToMergeInto is tried only when it reaches past nextRange's end, or
		// when rangeToAdd starts before nextRange's end.
		if (rangeToMergeInto.getEndTime() > nextRange.getEndTime() || 
				rangeToAdd.getStartTime() < nextRange.getEndTime()) {
			return mergeTogetherRangePossible(rangeToAdd, rangeToMergeInto);
		}
		return false;
	}
	
	
	private boolean mergeTogetherRangePossible(final E rangeToAdd, final E rangeToMergeInto) {
		final boolean merged = rangeToMergeInto.merge(rangeToAdd);
		if (merged) {
			setOverallTimes(rangeToMergeInto);
		}
		return merged;
	}
	
	
	private int addBeforeOrAfter(final E rangeToAdd, final E range, final int rangeIndex) {
		final List<E> ranges = getList();
		if (rangeToAdd.isAfter(range)) {
			ranges.add(rangeIndex + 1, rangeToAdd);
		} else {
			ranges.add(rangeIndex, rangeToAdd);
		}
		notifyRangeAdded(rangeToAdd);
		return 1;
	}
	
	
	/**
	 * Checks that this and obj are equal
	 * 
	 * @param		obj	object to compare
	 * @return	true if this and obj are equal
	 */
    @Override
	public boolean equals(final Object obj) {
		if (obj instanceof PacketRangeList) {
			final PacketRangeList<? extends PacketRange> that = (PacketRangeList<? extends PacketRange>) obj;
			if (size() == that.size()) {
				return that.getListClone().equals(getListClone());
			}
		}
		return false;
	}

    
    /**
     * Returns hash code
     * 
     * @return hash code
     */
    @Override
    public synchronized int hashCode() {
        return getList().hashCode();
    }
    
	
    /**
     * Returns gaps in this packet range list, with default params.
     * Convenience method
     * 
     * @return list of gaps
     */
	public final List<GapRange> getGaps() {
		return getGaps(-1, DEFAULT_PARAMS_FOR_GET_GAPS);
	}
	
	
	
	/**
	 * <pre>
	 * Returns list of gaps in this range.
	 * 
	 * To minimize cost of call, gaps found must go through a {@link BoundedQueue}, which will clean out older gaps to
	 *       make way for newer gaps if it must.  This is because older gaps typically become increasingly irrelevant.
	 * So, list of gaps returned is made up of old gaps that were not removed from {@link BoundedQueue} as a 
	 *       result and list of newer gaps from the {@link BoundedQueue}
	 * </pre>
	 * 
	 * @param startTime					if positive, will try to find gaps after this time
	 * @param params					search limits for finding gaps
	 * @return list of gaps
	 */
    //assumes that ranges are ordered by time and that ranges don't overlap and may be adjacent
	public final synchronized List<GapRange> getGaps(long startTime, final GapListParameters params) {
		
		// An unlimited old-gap count is replaced by size() * 2. Each neighbouring pair of ranges
		// yields at most two gaps, so this is enough, and it keeps the ArrayList capacity from
		// being Integer.MAX_VALUE. For example, 50 ranges give a capacity of 100.
		final int maxOldGaps = params.getMaxOldGaps() == Integer.MAX_VALUE ? size() * 2 : params.getMaxOldGaps();
		
		final List<GapRange> oldGaps  = new ArrayList<GapRange>(maxOldGaps);
		Collection<GapRange> newGaps = Collections.emptyList();
		final int lastRangeChecked = getGaps(oldGaps, startTime, params, 0, maxOldGaps, 0);
		// The first pass returns -1 when it visited no range, and the second pass then starts at
		// index 0.
		final int startIndexForNewGaps = lastRangeChecked < 0 ? 0 : lastRangeChecked;
	
		final int maxNewGaps = params.getMaxNewGaps();
		if (maxNewGaps > 0 && startIndexForNewGaps < size()) {
			//handle case where we are running low on index for making new gaps by just re-running for gaps that were not there before
			
			int startIndex = startIndexForNewGaps;
			// When the two limits together exceed the range count, the second pass starts no
			// earlier than the last 2 * maxNewGaps ranges. For example, 100 ranges, maxNewGaps 10
			// and lastRangeChecked 50 give a start index of 80.
			if (maxOldGaps + maxNewGaps > size()) {
				startIndex = Math.max(0, Math.max(lastRangeChecked, size() - 2 * maxNewGaps));
			}
			
			final BoundedQueue<GapRange> newGapsBuffer = new BoundedQueue<GapRange>(maxNewGaps);
			
			//new gaps are only searched for after the max age of new gaps, or after the start time if that is later
			final long maxAgeOfNewGapsPeriod = Time.nowNanos() - params.getMaxAgeOfNewGapsInNanos();
			final long newStartTime = (startTime == -1 || startTime <= maxAgeOfNewGapsPeriod) ?
					maxAgeOfNewGapsPeriod : startTime;
			
			getGaps(newGapsBuffer, startTime, params, startIndex, Integer.MAX_VALUE, newStartTime);
			if (!newGapsBuffer.isEmpty()) {
				newGaps = newGapsBuffer;
			}
		}
		
		// Old gaps come before new gaps in the result.
		List<GapRange> gaps;
		if (newGaps.isEmpty()) {
			gaps = oldGaps;
		} else {
			gaps = new ArrayList<GapRange>(oldGaps.size() + newGaps.size());
			gaps.addAll(oldGaps);
			gaps.addAll(newGaps);
		}
		return gaps;
	}



	/**
	 * Returns gaps for list starting at specified index.  Adds to given gapList.
	 * 
	 * @param gapList	adds gaps to this collection
	 * @param startIndex	index to start on
	 * @param maxGaps	Gaps are added to given list while size of list is lower than this value 
	 * 
	 * @return	range index that last range was found in when amassing gaps
	 */
	private int getGaps(final Collection<GapRange> gapList, final long startTime, final GapListParameters params, final int startIndex, final int maxGaps, final long minStartTime) {
		// Walks the ranges from startIndex and adds the gap before each range that passes the
		// filters, until gapList holds maxGaps entries. Ranges ending before startTime (when it is
		// not -1) and ranges starting at or before minStartTime add nothing. The first range
		// visited adds nothing either, since it has no range before it. Returns the index of the
		// last range visited, or startIndex - 1 when none was visited.
		E rangeBefore = null;
		E range = null;
		E rangeAfter = null;
		final Iterator<E> it = getList().listIterator(startIndex);
		int rangeIndex = startIndex - 1;
		if (it.hasNext()) {
			range = it.next();
		}
		//TODO replace this iterator with something faster
		while (range != null && gapList.size() < maxGaps) {
			E theNextRangeToProcess;
			rangeIndex++;
			if (it.hasNext()) {
				rangeAfter = it.next();
			} else {
				rangeAfter = null;
			}
			theNextRangeToProcess = rangeAfter;
			if (startTime != -1 && range.getEndTime() < startTime) {
				;				
			} else if( range.getStartTime() <= minStartTime ){
				;
			} else if (rangeBefore != null) {
				final boolean doSkip = constructGapsAndAddToList(gapList, startTime, params,rangeBefore, range, rangeAfter);
				// After a roll-over the range after this one is consumed. The next gap then runs
				// from the current range to the range after the consumed one.
				if (doSkip) {
					if (it.hasNext()) {
						theNextRangeToProcess = it.next();
						rangeIndex++;
					} else {
						theNextRangeToProcess = null;
					}
				}
			}
			rangeBefore = range;
			range = theNextRangeToProcess;
		}
		return rangeIndex;
	}
	
	
	/**
	 * <pre>
	 * Summarizes data by displaying number of gaps in an interval along with the percentage of that interval
	 *     that has data.
	 * Any part of the intervals that are outside the range of the band dataset (bandRangeInStore)
	 *     are UNAVAILABLE and not included in percentage calculation.
	 * 
	 * Assumes range list is in order.
	 * </pre>
	 * 
	 * @param bandRangeInStore	entire range for this dataset
	 * @param parameters
	 * @return AvailabilitySummary
	 */
	public final synchronized AvailabilitySummary getAvailabilitySummary(
			final TimeRange bandRangeInStore,
			final AvailabilitySummaryParameters parameters) {
		long requestedStartNanos = parameters.getSummaryStartNanos();
		long requestedEndNanos = parameters.getSummaryEndNanos();
		final long intervalWidthNanos = parameters.getIntervalWidth();
		//no overlap between band range and summary limits
		if (requestedStartNanos >= bandRangeInStore.getEnd() || requestedEndNanos <= bandRangeInStore.getStart())
			return AvailabilitySummary.EMPTY_SUMMARY;

		final long summaryStart = getSummaryStartTime(bandRangeInStore.getStart(), requestedStartNanos, intervalWidthNanos);
		final long summaryEnd = getSummaryEndTime(bandRangeInStore.getEnd(), requestedEndNanos, intervalWidthNanos);
		
		final AvailabilitySummaryBuilder builder =
		    new AvailabilitySummaryBuilder(summaryStart, summaryEnd, intervalWidthNanos, parameters.isIgnoreTimeTears());
		final int numIntervals = builder.getNumIntervals();
		final Iterator<? extends PacketRange> ranges = m_list.iterator();
		
		//advance through buffer until the packet range time is later than or equal to the start time		
		PacketRange currentRange = null;
		PacketRange nextRange = null;
		// Ranges ending at or before summaryStart only widen the data start and end. The loop
		// stops at the first range ending after summaryStart and also fetches the range after it
		// as nextRange. If no range ends after summaryStart, currentRange is left as the last
		// range.
		while (ranges.hasNext()) {
			currentRange = ranges.next();
			builder.setDataStartNanosIfEarlier(currentRange.getStartTime());
			builder.setDataEndNanosIfLater(currentRange.getEndTime());
			if (currentRange.getEndTime() > summaryStart) { //not strictly necessary as preprocessing earlier ensures that data in bounds
				//store the first range that we could look for any gaps and the one after it
				if (ranges.hasNext()) nextRange = ranges.next();
				break;
			}
		}

		// currentRange stays null only for an empty list. Every interval is then one gap at 0
		// percent, with one gap in the total.
		if (currentRange == null) { //there were no ranges within the time limits - band data probably out of range
		    builder.addTotalGapsAndTimeTears(1, 0);
		    for (int i=0; i<numIntervals; i++) {
		        builder.addAvailabilityPercentage(i, 0.0);
		        builder.addIntervalNumGapsAndTimeTears(i, 1, 0);
		    }
			return new AvailabilitySummary(builder);
		}
		// The helper kind is chosen once, from the first range examined, and its methods receive
		// ranges of that kind.
		final PacketRangeHelper helper = getHelperForSummary(currentRange);
		
		final TimeRange overallTime = getOverallTime();
		// skip the intervals before buffer start time
		int firstIndexOverlapWithAvailableRange = -1;
		// index was found if the interval end time is beyond the range's start time
		long intervalStart = 0, intervalEnd = Long.MAX_VALUE;
		// Finds the first interval ending after the data start. For example, summaryStart 200,
		// width 100 and data start 430 give index 2, covering 400 to 500.
		for (int index = 0; index < numIntervals; ++index) {
			intervalStart = summaryStart + index * intervalWidthNanos;
			intervalEnd = intervalStart + intervalWidthNanos;
			if (intervalEnd > overallTime.getStart()) {
				firstIndexOverlapWithAvailableRange = index;
				break;
			}
		}
		
		if (firstIndexOverlapWithAvailableRange == -1) {
			return AvailabilitySummary.EMPTY_SUMMARY;				
		}
		

		//set all the intervals with partially available to be UNAVAILABLE
		if (intervalStart < overallTime.getStart()) {
		    if (intervalStart > bandRangeInStore.getStart()){
                builder.addTotalGapsAndTimeTears(1, 0);
                for (int i=0; i<=firstIndexOverlapWithAvailableRange; i++) {
                    builder.addIntervalNumGapsAndTimeTears(i, 1, 0);
                }
		    } else {
		        builder.addAvailabilityPercentage(firstIndexOverlapWithAvailableRange,
		                100. * (bandRangeInStore.getStart() - intervalStart) / intervalWidthNanos);
		    }
        }
		intervalStart = summaryStart + firstIndexOverlapWithAvailableRange * intervalWidthNanos;
		intervalEnd = intervalStart + intervalWidthNanos;
		//gap before the first range, counted towards total intervals with gaps
		if (helper.gapExistsInInterval(currentRange, nextRange, summaryStart, summaryEnd)) {
		    builder.addTotalGapsAndTimeTears(1,helper.isTimeTear(currentRange, nextRange) ? 1 : 0);
		}

		int lastIndexOverlapWithAvailableRange = -1;
		//available times
		for (int index = firstIndexOverlapWithAvailableRange; index < numIntervals; index++) {
			long availableTime = 0;
			//inner loop for ranges that may straddle multiple intervals, taking(and merging) the available parts in each interval
			boolean checkRangeAgain = false;
			// Every range starting before intervalEnd adds its clipped time to this interval. A
			// range reaching past intervalEnd stays current for the next interval.
			do {
				final long availableStart = getAvailableStart(currentRange, intervalStart);
				final long availableEnd = getAvailableEnd(currentRange, intervalEnd);
				
				final long available = helper.getAvailableTime(availableStart, availableEnd, currentRange, nextRange);
				if (available > 0) {
				    builder.setDataStartNanosIfEarlier(currentRange.getStartTime());
				    builder.setDataEndNanosIfLater(currentRange.getEndTime());
					availableTime += available;
				}
				
				if (helper.gapExistsInInterval(currentRange, nextRange, intervalStart, intervalEnd)) {
				    final boolean isTimeTear = helper.isTimeTear(currentRange, nextRange);
				    builder.addIntervalNumGapsAndTimeTears(index, 1, isTimeTear ? 1 : 0);

					availableTime += compensateForTimeTear(parameters, currentRange, nextRange, isTimeTear, intervalStart,
							intervalEnd);
				} else {
					availableTime += helper.compensateForTimeTearIfNecessary(parameters, currentRange, nextRange, true, intervalStart,
							intervalEnd);
				}

				// Moves to the next range only when it starts inside this interval. Each move
				// re-checks the gap against the whole summary window, so each gap between ranges
				// is counted once in the total.
				if (currentRange == null || (nextRange != null && nextRange.getStartTime() < intervalEnd)) {
					//the logic for the next range is the same as the start of the loop
					currentRange = nextRange;
					if (ranges.hasNext()) {
						nextRange = ranges.next();
					} else {
						nextRange = null;
					}
					if (helper.gapExistsInInterval(currentRange, nextRange, summaryStart, summaryEnd)) {
					    builder.addTotalGapsAndTimeTears(1, helper.isTimeTear(currentRange, nextRange) ? 1 : 0);
					}
					
					checkRangeAgain
						= currentRange.getStartTime() < intervalEnd;
				} else {
					break;
				}
			} while (checkRangeAgain);
			// Percentage of the interval width: 25 ms available in a 100 ms interval gives 25.0.
			builder.addAvailabilityPercentage(index, 100.0 * availableTime / intervalWidthNanos);
			//advance trying to search for index at which the range is beyond the end of the buffer time range
			if (intervalEnd > getOverallTime().getEnd()) {
				lastIndexOverlapWithAvailableRange = index;
				break;				
			} else {
				intervalStart = intervalEnd;
				intervalEnd += intervalWidthNanos;
			}
		}
		//hide the remaining gaps beyond buffer end time
		if (lastIndexOverlapWithAvailableRange != -1  ){
		    // If the band goes on past this interval, the remaining intervals are marked as gaps.
		    // Otherwise the part of the last interval past the band end is credited: interval end
		    // 800, band end 770 and width 100 give 30 percent.
		    if (intervalEnd < bandRangeInStore.getEnd()) {
                for (int index = lastIndexOverlapWithAvailableRange; index < numIntervals; ++index) {
                    builder.addIntervalNumGapsAndTimeTears(index, 1, 0);
                }
                builder.addTotalGapsAndTimeTears(1, 0);
		    } else {
		        builder.addAvailabilityPercentage(lastIndexOverlapWithAvailableRange,
		                100. * (intervalEnd - bandRangeInStore.getEnd()) / intervalWidthNanos);
                
		    }
		}			
		return new AvailabilitySummary(builder);
	}
	
	
    @SuppressWarnings("unchecked")
    private PacketRangeHelper getHelperForSummary(final PacketRange currentRange) {
		PacketRangeHelper helper = null;
		if (currentRange instanceof ContiguousTolerancePacketRange) {
			helper = new ContiguousTolerancePacketRangeHelperImpl();
		} else {
			helper = new PacketRangeHelperImpl();
		}
		return helper;
	}

	
	/**
	 * If AvailabilitySummaryParameters#isIgnoreTimeTears() is true, then treat gap as
	 * though it never happened. If nextRange starts after currentRange ends, the gap will *not*
	 * affect percentages, etc but will still be shown in the number of gaps.
	 * Otherwise treat the gap as usual
	 *
	 * @param parameters
	 * @param currentRange
	 * @param nextRange
	 * @param isTimeTear
	 * @param intervalStart
	 * @param intervalEnd
	 * @return amount of time that should be counted as having data in the given interval
	 */
	final static long compensateForTimeTear(final AvailabilitySummaryParameters parameters,
	                                        final PacketRange currentRange,
	                                        final PacketRange nextRange,
	                                        final boolean isTimeTear,
	                                        final long intervalStart,
	                                        final long intervalEnd
	                                        )
	{
		// Applies only to a tear where the next range starts after the current one ends, and only
		// when tears are ignored. Returns the part of the hole between them that lies inside the
		// interval: current end 130 and next start 170 give 40 for the interval 100 to 200, and 20
		// for the interval 150 to 250.
		if ( isTimeTear && parameters.isIgnoreTimeTears() &&
			nextRange.getStart() > currentRange.getEnd()) {
					return Math.min(nextRange.getStart(), intervalEnd)
						- Math.max(currentRange.getEnd(), intervalStart);
		}
		return 0;
	}
	

	private long getAvailableEnd(PacketRange range, long intervalEnd) {
		return range == null ? intervalEnd : Math.min(intervalEnd, range.getEndTime());
	}


	private long getAvailableStart(PacketRange range, long intervalStart) {
		return range == null ? intervalStart : Math.max(intervalStart, range.getStartTime());
	}


	/**
	 * Moves the start to the last grid line (requestedStart + k * intervalWidth) that is not after
	 * bandEarliestTime. For example, requested 0, band 250 and width 100 give diff 250, mod 50 and
	 * a result of 200. intervalWidth must not be zero, or % throws ArithmeticException.
	 */
	private long getSummaryStartTime(long bandEarliestTime, long requestedStart, long intervalWidth) {
		if (bandEarliestTime <= requestedStart) return requestedStart;
		final long diff = bandEarliestTime - requestedStart;
		//since difference should be positive relies on correct semantics of mod
		long mod = diff % intervalWidth; 
		if (mod == 0) return bandEarliestTime;
		return bandEarliestTime - mod;
	}

	
	/**
	 * Mirrors the start: moves the end to the first grid line, counted back from requestedEnd,
	 * that is not before bandMostRecentTime. For example, requested 1000, band 730 and width 100
	 * give diff 270, mod 70 and a result of 800.
	 */
	private long getSummaryEndTime(long bandMostRecentTime, long requestedEnd, long intervalWidth) {
		if (bandMostRecentTime >= requestedEnd) return requestedEnd;
		final long diff = requestedEnd - bandMostRecentTime;
		//since difference should be positive relies on correct semantics of mod
		long mod = diff % intervalWidth; 
		if (mod == 0) return bandMostRecentTime;
		return bandMostRecentTime + mod;
	}
	
	
	/**
	 * Returns ranges sorted by time within the given time limits
	 * 
	 * @param limit	only return packets within this time range
	 * @return list of ranges sorted by time
	 */
	public final List<PacketRange> getPacketRangeListWithinLimits(final InclusiveExclusiveTimeRange limit) {
		return getPacketsAndGapsWithinLimits(limit.getStart(), limit.getEnd(), -1, -1).getListOfPacketRanges();
	}

		
	/**
	 * Also returns stored objects. Starts at the range straddling the limit start and stops once a
	 * range ends at or after the limit end.
	 */
	public final List<E> sublist(final TimeRange limit) {
		final List<E> result = new ArrayList<E>();
		processRanges(new PacketRangeHandler<E>() {
			public int handle(E range) {
				if (limit.doesOverlap(range.getTime())) {
					result.add(range);
				}
				if (range.getEndTime() >= limit.getEnd()) {
					return DO_COMPLETE; // stop iterating
				} else {
					return DO_NOTHING; // continue iterating
				}
			}
		}, limit.getStart());
		return result;
	}
	

	/**
	 * <pre>
	 * Returns ranges sorted by time within the given time and sequence limits, split up into
	 *    packet ranges and gaps ranges according to limits defined.
	 * Gaps may be created within packet ranges as time and/or sequence limits are reached.
	 * Computation could be skipped if packets are known to have sorted contiguous sequence 
	 *    i.e. one ends where the other begins, by assuming the sequence limits as the sequence of the packet ranges. 
	 *    This calculation isn't needed to find the gaps outside the time ranges.
	 * 
	 * </pre>
	 * 
	 * @param overallStartTime	only return packets on or after this time
	 * @param overallEndTime	only return packets on or before this time
	 * @param overallStartSeqNo	only return packets on or after this seqNo
	 * @param overallEndSeqNo	only return packets on or before this seqNo
	 * @return	packet ranges and gap ranges within the limits
	 */
	/*
	 * overall start time						overall end time					prev packet 		cur packet 		next packet
	 * 
	 * 											|											<- nothing
	 * 									 ->	|											|				<- something
	 * 									 ->	|	->	...
	 * |							 ->	|											<- should never happen
	 * |							 ->	|								|			<- something, end of gaps
	 * 									 ->	|				 ->				<- next packet
	 * |							 ->	|				 ->
	 */
	//	TODO do we need sync??
	//	why not use PacketRangeList<E> return type like the rest of the methods???
	public final synchronized PacketAndGapRangeLists getPacketsAndGapsWithinLimits(final long overallStartTime, final long overallEndTime, final int overallStartSeqNo, final int overallEndSeqNo) {
		// The result is empty when the time window is empty or the sequence window is reversed.
		// overallEndSeqNo -1 means no upper sequence limit.
		if (overallStartTime >= overallEndTime || (overallStartSeqNo > overallEndSeqNo && overallEndSeqNo != -1)) {
			return new PacketAndGapRangeLists(Collections.<PacketRange>emptyList(), Collections.<GapRange>emptyList());
		}
		final ContiguousPacketRange rangeLimits = new ContiguousPacketRange(overallStartTime, overallEndTime, overallStartSeqNo, overallEndSeqNo);
		final List<PacketRange> packets = new ArrayList<PacketRange>(size());
		final List<GapRange> gaps = new ArrayList<GapRange>(size() + 1);
		PacketRange nextRange;
		PacketRange previousRange = null;
		boolean atEndOfGapFinding = false; //keeps track of overall end time
		// The loop runs once more with nextRange null after the last range, so the gap up to
		// overallEndTime is built. It ends after the first range starting at or after
		// overallEndTime.
		for (final Iterator<E> it = getList().iterator(); !atEndOfGapFinding; ) {
			if (it.hasNext()) {
				nextRange = it.next();
				if (nextRange.getStartTime() >= overallEndTime) {
					//nextRange is out of bounds so we need to finish with a little bit of a gap after this range
					atEndOfGapFinding = true;
				}
			} else {
				nextRange = null;
				atEndOfGapFinding = true;
			}
			// No gap is built before a range starting at or before overallStartTime.
			if (nextRange == null || nextRange.getStartTime() > overallStartTime) {
				//time gap needs to be created but we must check within seqNo limits too

				constructGapsWithinLimits(overallStartTime, overallEndTime, overallStartSeqNo, overallEndSeqNo, previousRange, nextRange, gaps);
			}
			final PacketRange packetInLimits = getPacketWithinLimits(rangeLimits, nextRange);
			if (packetInLimits != null) {
				packets.add(packetInLimits);
			}
			previousRange = nextRange;
		}
		return new PacketAndGapRangeLists(packets, gaps);
	}
	

	private PacketRange getPacketWithinLimits(final PacketRange rangeLimits, final PacketRange range) {
		if (range == null) {
			return null;
		} else if (rangeLimits.contains(range)) {
			return range;
		} else if (rangeLimits.doesOverlap(range)) {
			// A range partly inside the limits is returned as a new, clipped
			// ContiguousPacketRange; a range fully inside them is returned as stored.
			return new ContiguousPacketRange(Math.max(range.getStartTime(), rangeLimits.getStartTime()), Math.min(range.getEndTime(), rangeLimits.getEndTime()), Math.max(range.getFirstSeqNo(), rangeLimits.getFirstSeqNo()), rangeLimits.getLastSeqNo() == -1 ? range.getLastSeqNo() : Math.min(range.getLastSeqNo(), rangeLimits.getLastSeqNo()));
		}
		return null;
	}



	private void constructGapsWithinLimits(final long overallStartTime, final long overallEndTime, final int overallStartSeqNo, final int overallEndSeqNo, final PacketRange previousRange, final PacketRange nextRange, final List<GapRange> gaps) {
		// The gap starts as the whole window and is narrowed to the previous range's end and the
		// next range's start, each clamped into the window.
		long gapStartTime = overallStartTime;
		long gapEndTime = overallEndTime;
		int seqNoBeforeGap = overallStartSeqNo - 1;
		int seqNoAfterGap = overallEndSeqNo + 1;

		//trim off portion of gap that is before given limit
		if (previousRange != null) {
			if (previousRange.getEndTime() > overallStartTime) {
				if (previousRange.getEndTime() <= overallEndTime) {
					gapStartTime = previousRange.getEndTime();
				} else {
					gapStartTime = overallEndTime;
				}
			}
			if (previousRange.getLastSeqNo() >= overallStartSeqNo) {
				seqNoBeforeGap = previousRange.getLastSeqNo();
			}
		}
		//trim off portion of gap that is after given limit
		if (nextRange != null) {
			if (nextRange.getStartTime() < overallEndTime) {
				if (nextRange.getStartTime() >= overallStartTime) {
					gapEndTime = nextRange.getStartTime(); 
				} else {
					gapEndTime = overallStartTime;
				}
			}
			if (overallEndSeqNo == -1 || nextRange.getFirstSeqNo() <= overallEndSeqNo) {
				seqNoAfterGap = nextRange.getFirstSeqNo();
			}
		}
		GapRange gapCreated1 = null;
		GapRange gapCreated2 = null;
		//modify existing gaps or creating second gap if seq no rolls over
		if (gapStartTime == gapEndTime) {
			//no gap created for this interval
		} else if (seqNoBeforeGap < seqNoAfterGap || seqNoAfterGap < 0 || overallEndSeqNo < 0 || gapStartTime >= gapEndTime) {
			gapCreated1 = constructGap(gapStartTime, gapEndTime, seqNoBeforeGap, seqNoAfterGap);
		} else {
			//when we need two gaps depending on limits set.
			//seqNo separates out one gap from another in terms of its time
			if (seqNoBeforeGap < overallEndSeqNo) {
				gapCreated1 = constructGap(gapStartTime, gapEndTime, seqNoBeforeGap, overallEndSeqNo + 1);
			}
			//check for portion of second gap within limit
			if (seqNoAfterGap > overallStartSeqNo) {
				gapCreated2 = constructGap(gapStartTime, gapEndTime, overallStartSeqNo - 1, seqNoAfterGap);
			}				
		}
		if (gapCreated1 != null) {
			gaps.add(gapCreated1);
		}
		if (gapCreated2 != null) {
			gaps.add(gapCreated2);
		}
	}



	private boolean constructGapsAndAddToList(final Collection<GapRange> gapList, final long startTime, final GapListParameters params, final E previousRange, final E range, final E nextRange) {
		int seqAfterGap = range.getFirstSeqNo();
		boolean doSkip =false;
		// Roll-over test: this range ends after the next one starts, yet all of the next one's
		// sequence numbers are below this range's. The number after the gap is then taken from
		// nextRange, and returning true makes the caller step over nextRange.
		if (nextRange != null && range.getEndTime() > nextRange.getStartTime() && nextRange.getLastSeqNo() < range.getFirstSeqNo()) {
			//looks as though seq No has rolled over.  Check if seq no for next range makes more sense
			//need to skip next gap
			seqAfterGap = nextRange.getFirstSeqNo();
			//need to consume next range
			doSkip = true;
		}
		constructGapsAndAddToList(previousRange.getEndTime(), range.getStartTime(), previousRange.getLastSeqNo(), seqAfterGap, gapList, startTime, params);
		return doSkip;
	}



	private void constructGapsAndAddToList(long gapStartTime, long gapEndTime,
			int seqNoBeforeGap, final int seqNoAfterGap,
			final Collection<GapRange> listOfGaps, final long gapFindingStartTime,
			final GapListParameters params) {
		GapRange gapCreated1 = null;
		GapRange gapCreated2 = null;
		//no need to break up gap if adding second gap is disabled
		if (! params.getAddTwoGapsWhenSeqNoRollsOver()) {
			gapCreated1 = constructGap(gapStartTime, gapEndTime, seqNoBeforeGap, seqNoAfterGap);
		} else if (seqNoBeforeGap < seqNoAfterGap || seqNoAfterGap < 0 || gapStartTime >= gapEndTime) {
			gapCreated1 = constructGap(gapStartTime, gapEndTime, seqNoBeforeGap, seqNoAfterGap);
		} else {
			// At Integer.MAX_VALUE nothing can be missing above the previous range, and with
			// seqNoAfterGap at 0 nothing is missing below the next one, so those halves are
			// skipped.
			if (seqNoBeforeGap < Integer.MAX_VALUE) {
				gapCreated1 = constructGap(gapStartTime, gapEndTime, seqNoBeforeGap, Integer.MIN_VALUE);
			}
			if (seqNoAfterGap > 0) { //TODO is index always from zero?
				gapCreated2 = constructGap(gapStartTime, gapEndTime, -1, seqNoAfterGap);
			}				
		}
		// Gaps ending at or before gapFindingStartTime are dropped. So are gaps with no expected
		// packets, when the parameters ask for that.
		if (gapCreated1 != null && (! params.getExcludeGapsWithNoExpectedPackets() || gapCreated1.getExpectedNumPackets() > 0) && gapCreated1.getEndTime() > gapFindingStartTime) { //TODO check if NORMAL?
			listOfGaps.add(gapCreated1);
		}
		if (gapCreated2 != null && (! params.getExcludeGapsWithNoExpectedPackets() || gapCreated2.getExpectedNumPackets() > 0) && gapCreated2.getEndTime() > gapFindingStartTime) {//TODO check if NORMAL?
			listOfGaps.add(gapCreated2);
		}
	}
	
	
	/**
	 * Builds one gap from the times around it and the sequence numbers on either side, or returns
	 * null when there is nothing to record. The sequence arguments are exclusive neighbours, so
	 * before 10 and after 15 give a gap holding 11 to 14.
	 */
	public static GapRange constructGap(final long gapStartTime, final long gapEndTime, final int seqNoBeforeGap,
			final int seqNoAfterGap) {
	    GapRange gap = null;
	    // Consecutive neighbours mean no sequence numbers are missing. With before < after the
	    // result is a time-only gap (seq -1, -1), built only when it has a duration. The else arm
	    // is reached only through int overflow, with before Integer.MAX_VALUE and after
	    // Integer.MIN_VALUE; both computed bounds then wrap as well.
	    if (seqNoBeforeGap + 1 == seqNoAfterGap ) {
			if (seqNoBeforeGap < seqNoAfterGap) {
			    if (gapStartTime != gapEndTime) {
			        gap = new GapRangeImpl(gapStartTime, gapEndTime, SequenceRange.NO_SEQUENCE, SequenceRange.NO_SEQUENCE);
			    }
			} else {
				gap = new GapRangeImpl(gapStartTime, gapEndTime, seqNoBeforeGap  + 1, seqNoAfterGap - 1);
			}
		} else if (seqNoBeforeGap < seqNoAfterGap || seqNoBeforeGap == Integer.MAX_VALUE || seqNoAfterGap == Integer.MIN_VALUE){
			gap = new GapRangeImpl(gapStartTime, gapEndTime, seqNoBeforeGap + 1, seqNoAfterGap - 1);
		} else if (gapStartTime != gapEndTime){
			int lastSeqNoInGap = -1;
			if (seqNoAfterGap > 0) lastSeqNoInGap = seqNoAfterGap - 1;
			gap = new GapRangeImpl(gapStartTime, gapEndTime, -1, lastSeqNoInGap);
		}
		return gap;
	}


	
	/**
	 * Summarizes gaps
	 * 
	 * pre-condition: entries are ordered
	 * 
	 * @return list of gaps
	 */
	public final synchronized TimeRangeList getTimeGaps() {
		// Gaps between consecutive ranges as start-inclusive, end-exclusive time ranges; -1 marks
		// that no range has been seen yet.
		final TimeRangeList gaps = new TimeRangeList();
		if (isEmpty()) return gaps;
		long prevEndTime = -1;
		for (E availableRange:getList()) {
			if (prevEndTime > -1) {
				final long startTime = availableRange.getStartTime();
				// don't add empty gaps
				if (startTime != prevEndTime) {
					final TimeRange gapRange = new InclusiveExclusiveTimeRange(prevEndTime, startTime);
					gaps.add(gapRange);
				}
			}
			prevEndTime = availableRange.getEndTime();
		}
		return gaps;
	}
	
	
	/**
	 * Returns total duration in nanoseconds of all the available time for this range list
	 * 
	 * @return duration in nanoseconds
	 */
	public final synchronized long getTimeDuration() {
		long time = 0;
		for (E range : getList()) {
			time += range.getEndTime() - range.getStartTime();
		}
		return time;
	}
	
	
	/**
	 * Returns number of packets in this range list.
	 * NOTE: Will return -1 if don't know the sequence numbers.
	 * 
	 * @return number of packets
	 */
	public synchronized int getNumPackets() {
		int num = 0;
		for (E range : getList()) {
			final int firstSeqNo = range.getFirstSeqNo();
			final int lastSeqNo = range.getLastSeqNo();
			// Sequence numbers are inclusive, so 5 to 9 counts 5 packets. Any negative number
			// means unknown and gives -1.
			if (firstSeqNo < 0 || lastSeqNo < 0) return -1;
			num += lastSeqNo - firstSeqNo + 1;
		}
		return num;
	}

	
	/**
	 * Needs a non-empty list, since getRealFirstRange and getRealLastRange return null when empty.
	 */
	public final long getOverallTimeSpan() {
		return getRealLastRange().getEndTime() - getRealFirstRange().getStartTime();
	}
	
	/**
	 * Returns time range including first range to last. 
	 */
	public final synchronized TimeRange getOverallTime() {
		switch (size()) {
		case 0:
			return EmptyTimeRange.instance();
		case 1:
			return getRealFirstRange().getTime();
		default:
			// With more than one range the cached bounds are used; a single range gives its own
			// time.
			return getRealFirstRange().getTime().create(m_overallStartTime, m_overallEndTime);
		}
	}
	
	
	/**
	 * Gets time range of each of the ranges that are in this class
	 * 
	 * @return list of TimeRanges
	 */
	public final synchronized TimeRangeList getTimeRanges() {
		if (isEmpty()) return new TimeRangeList(0);
		final TimeRangeList result = new TimeRangeList();
		for (PacketRange range : getList()) {
			result.add(range.getTime());
		}
		return result;
	}
	
	
	/**
	 * Returns sequence ranges for range list
	 * 
	 * @return list of SequenceRanges
	 */
	public final synchronized IntRangeList getSequenceRanges() {
		if (isEmpty()) return new IntRangeList(0);
		final IntRangeList result = new IntRangeList();
		for (PacketRange range : getList()) {
			// Exclusive end: a lastSeqNo of 9 gives an end of 10.
			result.add(new SequenceRange(range.getFirstSeqNo(), range.getLastSeqNo() + 1));
		}
		return result;
	}


	public final synchronized SequenceRange getOverallSequenceRange() {
		int minSeqNo = Integer.MAX_VALUE;
		int maxSeqNo = Integer.MIN_VALUE;
		for (E range : getList()) {
			if (range.getFirstSeqNo() < minSeqNo) minSeqNo = range.getFirstSeqNo();
			if (range.getLastSeqNo() > maxSeqNo) maxSeqNo = range.getLastSeqNo();
		}
		if (minSeqNo > maxSeqNo) {
			return new SequenceRange(SequenceRange.NO_SEQUENCE, SequenceRange.NO_SEQUENCE); //TODO could throw exception instead
		} else if (maxSeqNo == Integer.MAX_VALUE) {
			return new SequenceRange(minSeqNo, maxSeqNo);
		}
		return new SequenceRange(minSeqNo, maxSeqNo + 1);
	}
	
	
	public final synchronized void processRanges(PacketRangeHandler<E> rangeHandler) {
		processRanges(rangeHandler, 0);
	}
	
	

	/**
	 * startTime 0 means start at the first range. Handler codes: 1 removes this range and
	 * continues, 2 stops, 3 removes this range and stops, 4 removes the previous range and
	 * continues, 5 removes the previous range and stops, and any other value continues.
	 */
	public final synchronized void processRanges(PacketRangeHandler<E> rangeHandler, long startTime) {
		final int size = size();
		if (size < 1) return;
		int index = 0;
		if (startTime != 0) {
		    // Binary search on start time with a zero-length probe, then step back while the range
		    // before still ends after startTime, so a range straddling it is included. With ranges
		    // 0-10, 10-20 and 20-30 and startTime 15, the search gives 2. Range 1 ends at 20, so
		    // the walk starts at 1; range 0 ends at 10 and stops the stepping back.
		    index = Collections.binarySearch(m_list,
		            new ContiguousPacketRange(startTime, startTime, 0, 0),
		            START_TIME_COMPARATOR);
		    if (index < 0) {
		        index = -index-1;
		    }
		    while (index > 0) {
		        if (index <= size && startTime >= getList().get(index - 1).getEndTime()) {
		            break;
		        }
		        index--;
		    }
		    if (index >= size) return;
		}
		E range;
		for (final ListIterator<E> it = getList().listIterator(index); it.hasNext();) {
			range = it.next();
			final int rc = rangeHandler.handle(range);
			switch (rc) {
			default: // continue iterating
				break;
			case PacketRangeHandler.DO_REMOVE_PREVIOUS_RANGE : // remove the previous range and continue
		        // Two previous() calls land on the range before the current one, so remove() drops
		        // it; next() puts the cursor back after the current range. On the first range of
		        // the list the second previous() throws NoSuchElementException.
		        it.previous();
		        final E previous = it.previous();
		        it.remove();
		        it.next();
		        notifyRangeRemoved(previous);
				break;		    
			case PacketRangeHandler.DO_REMOVE_RANGE : // remove this range and continue
				it.remove();
				notifyRangeRemoved(range);
				break;
			case PacketRangeHandler.DO_REMOVE_PREVIOUS_RANGE_AND_COMPLETE : // remove the previous range and stop
		        it.previous();
		        final E previous2 = it.previous();
		        it.remove();
		        it.next();
		        notifyRangeRemoved(previous2);
			// Falls through here to stop after its removal.
			case PacketRangeHandler.DO_COMPLETE : // stop iterating
				return;
			case PacketRangeHandler.DO_REMOVE_RANGE_AND_COMPLETE : // remove this range and stop
				it.remove();
				notifyRangeRemoved(range);
				return;
			}
		}
	}
	
	/**
	 * Same handler codes as processRanges, walking from the last range back to the first.
	 */
	public final synchronized void processRangesInReverse(PacketRangeHandler<E> rangeHandler) {
		E range;
		for (ListIterator<E> it = reverseIterator();it.hasPrevious();) {
			range = it.previous();
			final int rc = rangeHandler.handle(range);
			switch (rc) {
			default: // continue iterating
				break;
			case PacketRangeHandler.DO_REMOVE_PREVIOUS_RANGE : // remove the previously handled range and continue
		        // In reverse, the previously handled range lies after the current one, so two
		        // next() calls reach it.
		        it.next();
		        final E next = it.next();
		        it.remove();
		        it.previous();
		        notifyRangeRemoved(next);
				break;		    
			case PacketRangeHandler.DO_REMOVE_RANGE : // remove this range and continue
				it.remove();
				notifyRangeRemoved(range);
				break;
			case PacketRangeHandler.DO_REMOVE_PREVIOUS_RANGE_AND_COMPLETE : // remove the previously handled range and stop
		        it.next();
		        final E next2 = it.next();
		        it.remove();
		        it.previous();
		        notifyRangeRemoved(next2);
			case PacketRangeHandler.DO_COMPLETE : // stop iterating
				return;
			case PacketRangeHandler.DO_REMOVE_RANGE_AND_COMPLETE : // remove this range and stop
				it.remove();
				notifyRangeRemoved(range);
				return;
			}
		}
	}

	
	public final synchronized void processRanges(CheckedPacketRangeHandler<E> rangeHandler) throws Exception {
		E range;
		for (ListIterator<E> it = listIterator();it.hasNext();) {
			range = it.next();
			final int rc = rangeHandler.handle(range);
			switch (rc) {
			default: // continue iterating
				break;
			case PacketRangeHandler.DO_REMOVE_RANGE : // remove this range and continue
				it.remove();
				notifyRangeRemoved(range);
				break;
			case PacketRangeHandler.DO_REMOVE_PREVIOUS_RANGE : // remove the previous range and continue
		        it.previous();
		        final E previous = it.previous();
		        it.remove();
		        it.next();
		        notifyRangeRemoved(previous);
				break;		    
			case PacketRangeHandler.DO_REMOVE_PREVIOUS_RANGE_AND_COMPLETE : // remove the previous range and stop
		        it.previous();
		        final E previous2 = it.previous();
		        it.remove();
		        it.next();
		        notifyRangeRemoved(previous2);
			case PacketRangeHandler.DO_COMPLETE : // stop iterating
				return;
			case PacketRangeHandler.DO_REMOVE_RANGE_AND_COMPLETE : // remove this range and stop
				it.remove();
				notifyRangeRemoved(range);
				return;
			}
		}
	}


	public final synchronized TimeRange getMostRecentTimeRangeContaining(final SequenceRange seq) {
	    return getMostRecentTimeRangeContaining(seq, Long.MAX_VALUE);
	}
	

	/**
	 * Getting a range that is at most one interval in height.
	 * 
	 * @param seq
	 * @param maxEndTime
	 * @return
	 */
	public final TimeRange getMostRecentTimeRangeContaining(final SequenceRange seq, final long maxEndTime) {
	    long[] mostRecentTimeRangeContaining = continueGetMostRecentTimeRangeContaining(seq, maxEndTime, null);
	    return makeMostRecentTimeRange(mostRecentTimeRangeContaining);
	}
	

    public final TimeRange makeMostRecentTimeRange(final long[] times) {
        if (times[1] == Long.MAX_VALUE || times[0] == Long.MAX_VALUE) return null; 
	    return new InclusiveExclusiveTimeRange(times[0], times[1]);
    }


    /**
     * Walks from the newest range back. times holds {start, end} from an earlier call, and
     * Long.MAX_VALUE means unset, so a result can be passed back in to continue.
     * makeMostRecentTimeRange turns an unset value into null.
     */
    public final synchronized long[] continueGetMostRecentTimeRangeContaining(final SequenceRange seq, final long maxEndTime, final long[] times) {
        long start = times == null ? Long.MAX_VALUE : times[0];
        long end = times == null ? Long.MAX_VALUE : times[1];
        PacketRange next = null, rangeAfterMaxEndTime = null;
        for (ListIterator<E> it = getList().listIterator(size()); it.hasPrevious();) {
            final E range = it.previous();
            // Ranges starting at or after maxEndTime are skipped. The newest earlier range is then
            // returned whole if it starts at or before seq's first number.
            if (range.getStartTime() >= maxEndTime) {
                rangeAfterMaxEndTime = range;
                continue;
            } else if (next != null) {
                // Stops when the newer range's first sequence number is not above this range's
                // last, taking the newer range's start.
                if (next.getFirstSeqNo() <= range.getLastSeqNo()) {
                    start = next.getStartTime();
                    break;
                }
            }
            if (rangeAfterMaxEndTime != null && next == null) {
                if (range.getStartTime() < maxEndTime && range.getFirstSeqNo() <= seq.getStart()) {
                    return new long[] {range.getTime().getStart(), range.getTime().getEnd()};
                }
            }
            final int lastSeqNo = seq.getEnd() - 1;
            if (range.containsSequence(seq.getStart(),lastSeqNo)) {
                return new long[] {range.getTime().getStart(), range.getTime().getEnd()};
            }
        	if (end == Long.MAX_VALUE && range.getLastSeqNo() >= lastSeqNo && range.getFirstSeqNo() <= lastSeqNo) {
	            start = range.getStartTime();
	            end = range.getEndTime();
	        } else if (end != Long.MAX_VALUE && range.getLastSeqNo() >= seq.getStart() && range.getFirstSeqNo() <= seq.getStart()) {
	            start = range.getStartTime();
	            break;
	        } else if (seq.getStart() >= range.getFirstSeqNo() && seq.getStart() < range.getLastSeqNo()) {
	            start = range.getStartTime();
	            if (end == Long.MAX_VALUE) end = range.getEndTime();
	        } else if (end == Long.MAX_VALUE && seq.getEnd() >= range.getLastSeqNo()) {
	            end = range.getEndTime();
	        }
            next = range;
        }
        return new long[] {start, end};
    }

	
	public synchronized void viewPacketRangesForward(final RangeViewer viewer) {
	    for (PacketRange range : getList()) {
            if (viewer.viewRange(range.getStartTime(), range.getEndTime(), range.getFirstSeqNo(), range.getLastSeqNo(), range.isInstantaneous())) {
                break;
            }
        }
	}
	

	public synchronized void viewPacketRangesBackward(final RangeViewer viewer) {
	    for (ListIterator<E> it = getList().listIterator(size()); it.hasPrevious();) {
	        final E range = it.previous();
	        if (viewer.viewRange(range.getStartTime(), range.getEndTime(), range.getFirstSeqNo(), range.getLastSeqNo(), range.isInstantaneous())) {
	            break;
	        }
	    }
	}


    private ListIterator<E> listIterator() {
		return m_list.listIterator(0);
	}
	
	private ListIterator<E> reverseIterator() {
		return m_list.listIterator(size());
	}
	
	
	private void checkRangeType(final E rangeToAdd) throws InconsistentPacketRangeException {
		// Only the first range is compared, so an empty list accepts either type.
		if (size() > 0 && getRealFirstRange().isInstantaneous() != rangeToAdd.isInstantaneous()) {
			throw new InconsistentPacketRangeException(
					"All Packet Ranges must be same type (expected " + getRangeTypeDescription(getRealFirstRange()) + 
					" , but got " + getRangeTypeDescription(rangeToAdd) + ')');
		}
	}
	
	
	private String getRangeTypeDescription(E range) {
		return range.isInstantaneous() ? "instantaneous" : "contiguous";
	}
	
	
	static final class StartTimeComparator implements Comparator<PacketRange> {
		public int compare(PacketRange o1, PacketRange o2) {
			// Explicit comparisons rather than subtraction, which can overflow for long values far
			// apart.
			final long startTime1 = o1.getStartTime(), startTime2 = o2.getStartTime();
			return startTime1 < startTime2 ? -1 : startTime1 == startTime2 ? 0 : 1;
		}
		
	}
	
	
	/**
	 * Must run after the range has left the list, because the bounds are recomputed from the
	 * current first and last ranges. That happens only when the removed range held the bound. An
	 * empty list goes back to the sentinels.
	 */
	private void notifyRangeRemoved(E removedRange) {
		if (size() > 0) {
			if (removedRange.getStartTime() == m_overallStartTime) {
				m_overallStartTime = getRealFirstRange().getStartTime();
			}
			if (removedRange.getEndTime() == m_overallEndTime) {
				m_overallEndTime = getRealLastRange().getEndTime();
	    	}
		} else {
			m_overallStartTime = Long.MAX_VALUE;
			m_overallEndTime = Long.MIN_VALUE;
		}
		if (m_observer != null) {
			m_observer.rangeRemoved(removedRange);
		}
	}
	
	
	private void notifyRangeAdded(final E range) {
		setOverallTimes(range);
		if (m_observer != null) m_observer.rangeAdded(range);
		
	}

	
	private void setOverallStartTime(final E range) {
		m_overallStartTime = Math.min(range.getStartTime(), m_overallStartTime);		
	}
	

	private void setOverallEndTime(final E range) {
		m_overallEndTime = Math.max(range.getEndTime(), m_overallEndTime);		
	}


	public interface PacketRangeListObserver<E extends PacketRange> {
		/**
		 * called when a range has been removed from this range list
		 * 
		 * @param range
		 */
		void rangeRemoved(E range);
		
		
		/**
		 * called when a range has just been added to this range list
		 * NOTE: any updates this observer must do will also have been done if ranges were merged
		 * 
		 * @param range	the range added
		 */
		void rangeAdded(E range);
	}
	
	
    public static final class GapListParameters {
        
        private final int m_maxOldGaps;
        private final int m_maxNewGaps;
        private final long m_maxAgeOfNewGapsInNanos;
		private final boolean m_excludeGapsWithNoExpectedPackets;
		private final boolean m_addTwoGapsWhenSeqNoRollsOver;


		/**
		 * <pre>
		 * Give search limits for finding gaps
		 * 
		 * To minimize cost of call, gaps found must go through a {@link BoundedQueue}
		 *       , which will clean out older gaps to make way for newer gaps if it must.  This is 
		 *       because older gaps typically become increasingly irrelevant.
		 * So, list of gaps returned is made up of old gaps that were not removed from {@link BoundedQueue} as a 
		 *       result and list of newer gaps from the {@link BoundedQueue}
		 * </pre>
		 * 
		 * @param maxOldGaps					maximum number of older gaps to find.  Note: useful if {@link Integer#MAX_VALUE}
		 * @param maxNewGaps					maximum number of newer gaps to find through {@link BoundedQueue}
		 * @param maxAgeOfNewGapsInNanos		intervals between gaps must be < maxAgeOfNewGapInNanos to get added to the 
		 *                                      {@link BoundedQueue}.
		 * @param 	excludeGapsWithNoExpectedPackets	true if don't want to find gaps with no expected packets
		 * @param 	addTwoGapsWhenSeqNoRollsOver			true if you want to add two gaps when seq no rolls over.
		 */
		public GapListParameters(int maxOldGaps, int maxNewGaps,
				final long maxAgeOfNewGapsInNanos, final boolean excludeGapsWithNoExpectedPackets, final boolean addTwoGapsWhenSeqNoRollsOver) {
			m_maxOldGaps = maxOldGaps;
			m_maxNewGaps = maxNewGaps;
			m_maxAgeOfNewGapsInNanos = maxAgeOfNewGapsInNanos;
			m_excludeGapsWithNoExpectedPackets = excludeGapsWithNoExpectedPackets;
			m_addTwoGapsWhenSeqNoRollsOver = addTwoGapsWhenSeqNoRollsOver;
		}

		int getMaxOldGaps() {
			return m_maxOldGaps;
		}

		int getMaxNewGaps() {
		    return m_maxNewGaps;
		}

		long getMaxAgeOfNewGapsInNanos() {
			return m_maxAgeOfNewGapsInNanos;
		}
		
		boolean getExcludeGapsWithNoExpectedPackets() {
			return m_excludeGapsWithNoExpectedPackets;
		}

		boolean getAddTwoGapsWhenSeqNoRollsOver() {
			return m_addTwoGapsWhenSeqNoRollsOver;
		}

    }
    
    
    public interface RangeViewer {
        public static final boolean FINISHED_VIEWING = true;
        public static final boolean CONTINUE_ITERATING = false;
        
        /**
         * Returning true (FINISHED_VIEWING) stops the walk.
         */
        boolean viewRange(long startTime, long endTime, int firstSeqNo, int lastSeqNo, boolean isInstantaneous);
    }
    
    
    private abstract class PacketRangeHelper<T extends PacketRange> {

        protected abstract boolean gapExistsInInterval(T currentRange, T nextRange, long intervalStart, long intervalEnd);

        protected abstract boolean isTimeTear(T currentRange, T nextRange);
        
        protected abstract long getAvailableTime(long availableStart, long availableEnd, T currentRange, T nextRange);

        protected abstract boolean rangeStartAfter(T range, long time);
	    
        protected abstract boolean rangeStartBefore(T range, long time);
	    
        protected abstract boolean rangeEndAtSameTimeOrAfter(T range, long time);

		protected abstract long compensateForTimeTearIfNecessary(
				AvailabilitySummaryParameters parameters, T currentRange,
				T nextRange, boolean isTimeTear, long intervalStart,
				long intervalEnd);
	}
	
    
    private class PacketRangeHelperImpl extends PacketRangeHelper<PacketRange> {

        @Override
		protected boolean gapExistsInInterval(PacketRange currentRange, PacketRange nextRange, long intervalStart,	long intervalEnd) {
            // A gap needs a next range, a current range ending before intervalEnd, no roll-over,
            // and a next range starting after intervalStart.
            return nextRange != null && ! rangeEndAtSameTimeOrAfter(currentRange, intervalEnd) && !isRollOver(currentRange, nextRange) && rangeStartAfter(nextRange, intervalStart);
        }

        private boolean isRollOver(final PacketRange currentRange, final PacketRange nextRange) {
        	if (currentRange == null || nextRange == null) {
        		return false;
        	}
            // A sequence restarting at 0 with no break in time is not a gap.
            return nextRange.getFirstSeqNo() == 0 && nextRange.getStartTime() == currentRange.getEndTime();
        }

	    
	    @Override
		protected boolean isTimeTear(PacketRange currentRange, PacketRange nextRange) {
            // Time tear: the sequence numbers continue but the times do not meet.
            return nextRange.getFirstSeqNo() == currentRange.getLastSeqNo() +  1
                    && nextRange.getStartTime() != currentRange.getEndTime();
        }
        
	    
	    @Override
		protected long getAvailableTime(long availableStart, long availableEnd, PacketRange currentRange, PacketRange nextRange) {
	        return availableEnd - availableStart;
	    }
	    

	    @Override
		protected boolean rangeStartAfter(PacketRange nextRange, long time) {
	        return nextRange.getStartTime() > time;
	    }
	    
	    
	    @Override
		protected boolean rangeStartBefore(PacketRange nextRange, long time) {
	        return nextRange.getStartTime() < time;
	    }
	    
	    
	    @Override
		protected boolean rangeEndAtSameTimeOrAfter(final PacketRange range, final long time) {
	        return range.getEndTime() >= time;
	    }
	    

	    @Override
		protected long compensateForTimeTearIfNecessary(
				final AvailabilitySummaryParameters parameters,
				final PacketRange currentRange, final PacketRange nextRange,
				final boolean isTimeTear, 
				final long intervalStart, final long intervalEnd) {
	        //no compensation for time tears
	        return 0;
	    }
	    
	}
	
    
	class ContiguousTolerancePacketRangeHelperImpl
			extends PacketRangeHelper<ContiguousTolerancePacketRange> {

		@Override
		protected boolean gapExistsInInterval(
				final ContiguousTolerancePacketRange currentRange,
				final ContiguousTolerancePacketRange nextRange,
				final long intervalStart, final long intervalEnd) {
			if (nextRange == null) {
				return false;
			}

			if (hasNegativeTimeTear(currentRange, nextRange, intervalStart, intervalEnd)) {
				return true;
			}

			return !rangeEndAtSameTimeOrAfter(currentRange, intervalEnd) && !isGapTolerant(currentRange, nextRange)
					&& rangeStartAfter(nextRange, intervalStart) &&
					!isSeedlinkGapJustAfterMidnightCausedBySequenceReset(currentRange, nextRange);
		}

		private boolean hasNegativeTimeTear(
				final ContiguousTolerancePacketRange currentRange,
				final ContiguousTolerancePacketRange nextRange,
				final long intervalStart,
				final long intervalEnd) {
			// Negative tear: the next range starts inside the interval, more than the tolerance
			// before the current end, while the current range reaches the interval start.
			return rangeEndAtSameTimeOrAfter(currentRange, intervalStart) &&
					rangeStartBefore(nextRange, intervalEnd) &&
					rangeStartBefore(nextRange, currentRange.getEndTime()) &&
					!isSeedlinkGapJustAfterMidnightCausedBySequenceReset(currentRange, nextRange);
		}

		private boolean isSeedlinkGapJustAfterMidnightCausedBySequenceReset(
				ContiguousTolerancePacketRange currentRange,
				ContiguousTolerancePacketRange nextRange) {
			// A next range restarting at sequence 1 is not a gap when the current end and the next
			// start both fall just after a day boundary.
			return isLikelySequenceReset(nextRange) &&
					isJustAfterMidnight(currentRange.getEndTime()) &&
					isJustAfterMidnight(nextRange.getStartTime());
		}

		private boolean isLikelySequenceReset(ContiguousTolerancePacketRange nextRange) {
			return nextRange.getFirstSeqNo() == 1;
		}

		/**
		 * One day in nanoseconds, tested against the 250 ms threshold. A time 100 ms past a
		 * multiple of one day counts and 300 ms past does not. Times below zero give a negative
		 * remainder in Java, so they always count.
		 */
		private boolean isJustAfterMidnight(final long time) {
			// 86400000000000 ns is one day
			return time % 86400000000000L < MIDNIGHT_THRESHOLD_NS;
		}

		private boolean isGapTolerant(ContiguousTolerancePacketRange currentRange, final ContiguousTolerancePacketRange nextRange) {
			// Either direction counts. With tolerance 10 and a current end of 1000, a next start
			// of 1008 or 992 is tolerant.
			return Math.abs(nextRange.getStartTime() - currentRange.getEndTime()) <= currentRange.getTolerance();
		}

		@Override
		protected boolean rangeStartAfter(ContiguousTolerancePacketRange range, long time) {
			// The tolerance widens the comparison: with tolerance 10, a start of 105 is not after
			// time 100 (diff 5), while 111 is.
			final long diff = range.getStartTime() - time;
			return diff > range.getTolerance();
		}
	    
	    
		@Override
		protected boolean rangeStartBefore(ContiguousTolerancePacketRange range, long time) {
			final long diff = time - range.getStartTime();
			return diff > range.getTolerance();
		}
	    
		@Override
		protected boolean rangeEndAtSameTimeOrAfter(ContiguousTolerancePacketRange range, long time) {
			// The end may lie up to the tolerance before time: with tolerance 10, end 90 holds
			// against time 100 and end 89 does not.
			final long diff = range.getEndTime() - time;
			return diff >= -range.getTolerance();
		}
	    

		@Override
		protected boolean isTimeTear(ContiguousTolerancePacketRange currentRange, ContiguousTolerancePacketRange nextRange) {
			final long timeA = currentRange.getEndTime();
			final long timeB = nextRange.getStartTime();
			// With consecutive sequence numbers, a forward jump beyond the tolerance is a tear. In
			// either case, a backward jump beyond the tolerance is also a tear.
			if (isSequential(currentRange, nextRange) && timeB - timeA > currentRange.getTolerance())
				return true;
			if (timeB < timeA && timeA - timeB > currentRange.getTolerance())
				return true;
			return false;
		}

		private boolean isSequential(ContiguousTolerancePacketRange currentRange, ContiguousTolerancePacketRange nextRange) {
			final int seqA = currentRange.getLastSeqNo();
			final int seqB = nextRange.getFirstSeqNo();
			if (seqB == seqA + 1)
				return true;
			return false;
		}


		@Override
		protected long getAvailableTime(long availableStart, long availableEnd, ContiguousTolerancePacketRange currentRange, ContiguousTolerancePacketRange nextRange) {
			long available = availableEnd - availableStart;
			// When the current range ends at the available end, the distance to the next start is
			// added if it is within tolerance. An overlap gives a negative diff and reduces the
			// time. With tolerance 10 and end 1000, a next start of 1008 adds 8 and a next start
			// of 995 subtracts 5.
			if (nextRange != null && currentRange.getEndTime() == availableEnd) {
				final long diff = nextRange.getStartTime() - currentRange.getEndTime();
				if (diff <= currentRange.getTolerance()) {
					available += diff;
				}
			}
			return available;
		}


		@Override
		protected long compensateForTimeTearIfNecessary(
				final AvailabilitySummaryParameters parameters,
				final ContiguousTolerancePacketRange currentRange,
				final ContiguousTolerancePacketRange nextRange,
				final boolean isTimeTear, final long intervalStart,
				final long intervalEnd) {
	        // Only the sequence reset just after midnight gets time tear compensation here.
	        if (nextRange != null && isSeedlinkGapJustAfterMidnightCausedBySequenceReset(currentRange, nextRange)) {
	            return compensateForTimeTear(parameters, currentRange, nextRange, isTimeTear, intervalStart, intervalEnd);
	        }
	        return 0;
		}

	}

	
}
