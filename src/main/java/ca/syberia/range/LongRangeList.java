/*
 * Keeps a list of time ranges that are sorted and merged, and exposes it as a Collection. The add
 * methods pass through merge, which finds the insertion point by binary search and folds
 * overlapping neighbours into one union, so the list stays non-overlapping in natural order.
 * Removal cuts a range out of its neighbours in the same way. Queries such as getMinStart,
 * getMaxEnd and subList depend on that ordering. The copy constructors, the stream constructor and
 * retainAll store elements exactly as given, without merging.
 */
package ca.syberia.range;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class LongRangeList<E extends TimeRange> implements Collection<E> {

	private final List<E> m_rangeList;

	public LongRangeList(int initialCapacity) {
		m_rangeList = new ArrayList<E>(initialCapacity);
	}

	public LongRangeList() {
		m_rangeList = new ArrayList<E>();
	}

	public LongRangeList(LongRangeList<E> copy) {
		m_rangeList = new ArrayList<E>(copy.m_rangeList);
	}

	public LongRangeList(Collection<E> copy) {
		m_rangeList = new ArrayList<E>(copy);
	}

	/**
	 * Load an LongRangeList of objects of type E from a stream object of type
	 * DataInput
	 * 
	 * @param stream
	 *            the DataInput stream
	 * @param loader
	 * @throws IOException
	 */
	public LongRangeList(DataInput stream, ObjectLoader<E> loader) throws IOException {
		
		// The count comes first, then that many objects read by the loader, which mirrors the
		// layout produced by write.
		int size = stream.readInt();
		if (size < 0) {
			throw new IOException("Invalid size read!");
		}
		m_rangeList = new ArrayList<E>(size);
		for ( ; size > 0; size--) {
			m_rangeList.add(loader.readObject(stream));
		}
	}

	public boolean add(E o) {
		
		// A null element is ignored and reported as no change.
		if (o != null) {
			return merge(o);
		}
		return false;
	}

	public boolean addAll(Collection<? extends E> c) {
		
		return merge(c);
	}

	public LongRangeList<E> subList(long start, long end) {
		
		// Each range is clipped to [start, end) and added through merge; for example [5,20) with
		// start 10 and end 15 yields [10,15).
		LongRangeList<E> result = new LongRangeList<E>();
		for (E range : this) {
			if (range.getStart() >= start && range.getEnd() <= end) {
				@SuppressWarnings("unchecked")
				E rangeToAdd = (E) range.create(range.getStart(), range.getEnd());
				result.add(rangeToAdd);
			}
			else if (range.getStart() <= start && range.getEnd() >= end) {
				@SuppressWarnings("unchecked")
				E rangeToAdd = (E) range.create(start, end);
				result.add(rangeToAdd);
			}
			else if (range.getStart() < start && range.getEnd() <= end && range.getEnd() > start) {
				@SuppressWarnings("unchecked")
				E rangeToAdd = (E) range.create(start, range.getEnd());
				result.add(rangeToAdd);
			}
			else if (range.getStart() >= start && range.getEnd() > end && range.getStart() < end) {
				@SuppressWarnings("unchecked")
				E rangeToAdd = (E) range.create(range.getStart(), end);
				result.add(rangeToAdd);
			}
		}
		return result;
	}

	public boolean contains(Object o) {
		
		// A Long is a point test, a TimeRange must fit inside one single stored range, and another
		// list must be covered element by element.
		if (o instanceof Long) {
			return contains(((Long) o).longValue());
		}
		else if (o instanceof TimeRange) {
			TimeRange rangeToCheck = (TimeRange) o;
			for (E range : this) {
				if (range.contains(rangeToCheck)) {
					return true;
				}
			}
			return false;
		}
		else if (o instanceof LongRangeList<?>) {
			return containsAll((LongRangeList<?>) o);
		}
		return false;
	}

	/**
	 * This is a linear scan, true on the first stored range that overlaps the given one.
	 */
	public boolean containsAny(E that) {
		
		for (E range : this) {
			if (range.doesOverlap(that)) {
				return true;
			}
		}
		return false;
	}

	public boolean containsAll(Collection<?> c) {
		
		for (Object element : c) {
			if (!contains(element)) {
				return false;
			}
		}
		return true;
	}

	public boolean remove(Object o) {
		
		if (o instanceof TimeRange) {
			// Any TimeRange is cast to E without a check before it is cut out of the list.
			@SuppressWarnings("unchecked")
			E range = (E) o;
			return removeRange(range);
		}
		return false;
	}

	public boolean removeAll(Collection<?> c) {
		
		boolean changed = false;
		for (Object element : c) {
			changed |= remove(element);
		}
		return changed;
	}

	public boolean retainAll(Collection<?> c) {
		
		return m_rangeList.retainAll(c);
	}

	public Object[] toArray() {
		
		return m_rangeList.toArray();
	}

	/**
	 * Get the overall time range from beginning to end of this list.
	 * 
	 * @return	Overall time range
	 */
	public TimeRange getOverallLongRange() {
		
		// Both ends come from the first and last elements, which holds only while the list stays
		// sorted.
		if (size() == 0) {
			return EmptyTimeRange.instance();
		}
		return get(0).create(getMinStart(), getMaxEnd());
	}

	public String toString() {
		
		return getOverallLongRange().toString() + " " + size() + " entries";
	}

	public <T> T[] toArray(T[] a) {
		
		return m_rangeList.toArray(a);
	}

	public void clear() {
		
		m_rangeList.clear();
	}

	public boolean equals(Object obj) {
		
		if (!(obj instanceof LongRangeList<?>)) {
			return false;
		}
		LongRangeList<?> list = (LongRangeList<?>) obj;
		
		// The comparison is order-sensitive, so lists match only when they hold equal ranges in
		// the same order.
		if (list.size() != size())
			return false;

		return m_rangeList.equals(list.m_rangeList);
	}

	public int hashCode() {
		
		return m_rangeList.hashCode();
	}

	public E get(int index) {
		
		return m_rangeList.get(index);
	}

	public long getMinStart() {
		
		if (isEmpty()) {
			// An empty list reports 0, the same as a real start at 0.
			return 0;
		}
		return get(0).getStart();
	}

	public long getMaxEnd() {
		
		if (isEmpty()) {
			return 0;
		}
		return get(size() - 1).getEnd();
	}

	public LongRangeList<E> inverse() {
		
		// Produces the gap between each adjacent pair, so n ranges give n-1 gaps, and an empty or
		// single-range list gives an empty result.
		LongRangeList<E> newList = new LongRangeList<E>(size());
		E prev = null;

		for (E range : this) {
			if (prev == null) {
				prev = range;
			}
			else {
				newList.merge(prev.inverse(range));
			}
			prev = range;
		}

		return newList;
	}

	public boolean isEmpty() {
		
		return size() <= 0;
	}

	public Iterator<E> iterator() {
		
		return m_rangeList.iterator();
	}

	public int getInsertionIndex(TimeRange range) {
		
		// Uses natural ordering; binarySearch returns -(insertion point)-1 on a miss, so -3
		// becomes index 2.
		int startLoc = Collections.binarySearch(m_rangeList, range);
		if (startLoc < 0)
			startLoc = -(startLoc + 1);
		return startLoc;

	}

	public boolean merge(E r) {
		
		E range = r;
		if (range == null)
			return false;

		int startLoc = getInsertionIndex(range);

		// The forward pass absorbs each following range whose union with the growing range is
		// non-null, removes it, and steps back at the first one that does not overlap.
		ListIterator<E> iter = m_rangeList.listIterator(startLoc);
		E nextRange;
		while (iter.hasNext()) {
			nextRange = iter.next();
			E nextRangeUnion = nextRange.union(range);
			if (nextRangeUnion == null) {// not overlapping
				iter.previous();
				break;
			}
			range = nextRangeUnion;
			iter.remove();
		}

		// The backward pass absorbs earlier overlapping ranges the same way, then the single union
		// is inserted where the iterator stops, which keeps the list ordered.
		while (iter.hasPrevious()) {// it now points to the insertion point.
			E prevRangeUnion = iter.previous().union(range);
			if (prevRangeUnion == null) {// not overlapped, so done traversing
											// backward.
				iter.next();// back to insertion point.
				break;
			}
			range = prevRangeUnion;
			iter.remove();
		}
		iter.add(range);

		// A non-null range always counts as a change, even when it was already covered.
		return true;
	}

	public boolean merge(Collection<? extends E> list) {
		
		boolean changed = false;
		for (E range : list) {
			changed |= merge(range);
		}
		return changed;
	}

	protected boolean removeRange(E r) {

		boolean modified = false;
		// Starting at the insertion point, each range has r cut out of it; a range with nothing
		// left is dropped, and the pass stops at the first one that leaves pieces, which are put
		// back in its place.
		int startLoc = getInsertionIndex(r);

		ListIterator<E> iter = m_rangeList.listIterator(startLoc);

		E justRemoved;
		LongRangeList<E> remains;
		while (iter.hasNext()) {
			justRemoved = iter.next();
			remains = justRemoved.remove(r);
			iter.remove();
			if (remains.isEmpty()) {
				modified = true;
				continue;
			}

			for (E beingAddedBack : remains) {
				// Pieces equal to the original range do not count as a modification.
				modified |= !justRemoved.equals(beingAddedBack);
				iter.add(beingAddedBack);
			}
			iter.previous();
			break;
		}

		// Walks toward the start of the list and cuts r from earlier ranges until one of them
		// leaves remains.
		while (iter.hasPrevious()) {
			justRemoved = iter.previous();
			remains = justRemoved.remove(r);
			iter.remove();
			if (remains.isEmpty()) {
				modified = true;
				continue;
			}

			for (E beingAddedBack : remains) {
				modified |= !justRemoved.equals(beingAddedBack);
				iter.add(beingAddedBack);
			}
			break;
		}
		return modified;
	}

	public boolean remove(LongRangeList<E> list) {
		
		boolean modified = false;
		for (E element : list) {
			modified |= removeRange(element);
		}
		return modified;
	}

	public boolean contains(long value) {
		
		for (TimeRange range : m_rangeList) {
			if (range.contains(value)) {
				return true;
			}
		}
		return false;
	}

	public int size() {
		
		return m_rangeList.size();
	}

	public void write(DataOutput stream) throws IOException {

		// Writes the element count as an int, followed by each range in list order.
		stream.writeInt(size());
		for (TimeRange range : m_rangeList) {
			range.write(stream);
		}
	}
}
