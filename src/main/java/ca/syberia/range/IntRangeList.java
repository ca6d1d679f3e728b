package ca.syberia.range;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A collection of ranges kept sorted by start and merged. Adding may shrink the list, and no two
 * stored ranges overlap or touch.
 */
public class IntRangeList implements Collection<IntRange> {
	private final List<IntRange> m_rangeList;

	public IntRangeList(int initialCapacity) {
		m_rangeList = new ArrayList<IntRange>(initialCapacity);
	}

	public IntRangeList() {
		m_rangeList = new ArrayList<IntRange>();
	}

	public IntRangeList(IntRangeList copy) {
		m_rangeList = new ArrayList<IntRange>(copy.m_rangeList);
	}

	public IntRangeList(DataInput stream, ObjectLoader<IntRange> loader) throws IOException {
		// The count comes first. A negative count is rejected before allocation.
		int size = stream.readInt();
		if (size < 0) throw new IOException("Invalid size read!");

		m_rangeList = new ArrayList<IntRange>(size);
		// Ranges are appended in stream order without merging, so the stream must already be
		// sorted and disjoint.
		for (; size > 0; size--) m_rangeList.add(loader.readObject(stream));
	}

	/**
	 * Adds the range given to the list. The range list becomes the complete
	 * Union of all the ranges added.
	 *
	 * @param o the range to be added to the list.
	 * @return true if the range has been added and false if it has not (happens
	 * when an null range is added).
	 */
	public boolean add(IntRange o) {
		if (o != null)
			return merge(o);
		return false;
	}

	public boolean addAll(Collection<? extends IntRange> c) {
		return merge(c);
	}

	/**
	 * @param o either an Integer to be checked for containment, an IntRange or an
	 * IntRangeList. When a range is specified as the argument, if any of the ranges
	 * fully contains the object given then contains is true.
	 * 
	 * @return true if the given element (Integer, IntRange or IntRangeList) is contained within the list.
	 */
	public boolean contains(Object o) {
		if (o instanceof Integer) return contains(((Integer)o).intValue());
		if (o instanceof IntRange) {
			IntRange rangeToCheck = (IntRange)o;
			int start = rangeToCheck.getStart();
			int end = rangeToCheck.getEnd();
			// Uses end - 1 because ends are excluded. Stored ranges never touch, so the range must
			// fit inside a single one.
			for (IntRange range : this) if (range.contains(start) && range.contains(end - 1)) return true;
			return false;
		}
		if (o instanceof IntRangeList) return containsAll((IntRangeList)o);
		return false;
	}

	public boolean containsAll(Collection<?> c) {
		for (Object element : c) if (!contains(element)) return false;
		return true;
	}

	public boolean remove(Object o) {
		if (o instanceof Integer) return removeValue(((Integer)o).intValue());
		if (o instanceof IntRange) return removeRange((IntRange)o);
		if (o instanceof IntRangeList) return removeAll((IntRangeList)o);
		return false;
	}

	public boolean removeAll(Collection<?> c) {
		boolean changed = false;
		// Every element is processed; the result is true if any removal succeeded.
		for (Object element : c) changed|=remove(element);
		return changed;
	}

	public boolean retainAll(Collection<?> c) {
		// Uses element equality, not range containment.
		return m_rangeList.retainAll(c);
	}

	public Object[] toArray() {
		return m_rangeList.toArray();
	}

	public <T> T[] toArray(T[] a) {
		return m_rangeList.toArray(a);
	}

	public void clear() {
		m_rangeList.clear();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof IntRangeList)) return false;
		IntRangeList that = (IntRangeList)obj;
		if (that.size() != this.size()) return false;
		// Compares position by position, so order matters.
		for (int i = 0; i < size(); i++) if (!m_rangeList.get(i).equals(that.m_rangeList.get(i))) return false;
		return true;
	}

	@Override
	public int hashCode() {
		int h = 0;
		// Uses the same 31-based polynomial as List.hashCode, which matches the positional equals.
		for (int i = 0; i < this.size(); i++) h = 31*h + m_rangeList.get(i).hashCode();
		return h;
	}
	
	public IntRange get(int index) {
		return m_rangeList.get(index);
	}

	public int getMinStart() {
		// Relies on the sort order: the first range has the lowest start and the last the highest
		// end. An empty list reports 0 for both.
		return isEmpty() ? 0 : get(0).getStart();
	}
	public int getMaxEnd() {
		return isEmpty() ? 0 : get(size() - 1).getEnd();
	}



	/**
	 * Returns a new list holding the gaps between the ranges of this list of
	 * non overlapping ranges; this list is left unchanged. The inverse of the
	 * list {1-2,5-7,15-17} is the list {2-5,7-15}
	 * 
	 * The list should be sorted and non overlapping to obtain a valid answer
	 * from this call. 
	 * 
	 * @return the inverse of the ranges
	 */
	public IntRangeList inverse() {
		IntRangeList newList = new IntRangeList();

		Iterator<IntRange> iter = iterator();
		// An empty list, or one with a single range, has an empty inverse.
		if (!iter.hasNext()) return newList;

		IntRange lastObj = iter.next();
		while (iter.hasNext()) {
			IntRange newObj = iter.next();
			// A null from touching neighbours is dropped by merge. {[1,2),[5,7)} gives [2,5).
			newList.merge(lastObj.inverse(newObj));
			lastObj = newObj;
		}
		return newList;
	}

	public boolean isEmpty() {
		return size() <= 0;
	}

	public Iterator<IntRange> iterator() {
		return m_rangeList.iterator();
	}
	public Iterator<IntRange> getIterator() {
		return m_rangeList.iterator();
	}

	/**
	 * This method merges the given range with the ranges within this list
	 * that overlap or are contiguous with it into a single range.
	 * <p>
	 * This method may reduce the size of this IntRangeList if a range is
	 * added that is contiguous with (or overlaps) ranges within the list.
	 * <p>
	 * This IntRangeList is sorted by the start value of each range.
	 * 
	 * @param r
	 *            the range to be merged into the list
	 * @return false if the given range is null, true otherwise
	 */
	public boolean merge(IntRange r) {
		if (r == null) {
			return false;
		}

		// Find location of new range - where can it go so that no gaps or
		// overlaps exist
		int startLoc = Collections.binarySearch(m_rangeList, r);
		if (startLoc < 0)
			startLoc = -(startLoc + 1);
		ListIterator<IntRange> iter = m_rangeList.listIterator(startLoc);

		// Absorbs following ranges that overlap or touch. On the first one that does not, steps
		// back so the cursor sits before it.
		while (iter.hasNext()) {
			IntRange nextRangeUnion = (iter.next()).union(r);
			if (nextRangeUnion == null) {
				iter.previous();
				break;
			}
			r = nextRangeUnion;
			iter.remove();
		}
		// Absorbs preceding ranges the same way. On failure, steps forward so the insertion lands
		// after the kept predecessor.
		while (iter.hasPrevious()) {
			IntRange prevRangeUnion = (iter.previous()).union(r);
			if (prevRangeUnion == null) {
				iter.next();
				break;
			}
			r = prevRangeUnion;
			iter.remove();
		}

		// Inserting at the cursor keeps the sort order, e.g. [0,3),[5,8) merged with [3,5) becomes
		// [0,8).
		iter.add(r);
		return true;
	}

	public boolean merge(Collection<? extends IntRange> list) {
		boolean changed = false;
		for (IntRange range: list) {
			changed |= merge(range);
		}
		return changed;
	}

	private boolean removeValue(int val) {
		// An empty list has nothing to remove.
		if (this.size() < 1) return false;
		IntRange range;
		// Build a single-value range of the same type as the stored ranges
		try {
			@SuppressWarnings("unchecked")
			Class<? extends IntRange> rangeClass = (Class<? extends IntRange>)get(0).getClass();
			Constructor<? extends IntRange> rangeConstructor = rangeClass.getConstructor(int.class, int.class);
			range = rangeConstructor.newInstance(val, val + 1);
		} catch (Exception e) {
			range = new InclusiveExclusiveIntRange(val, val+1);
		}
		return removeRange(range);
		
	}
	private boolean removeRange(IntRange r) {
		// Kept to report whether anything was removed.
		final List<IntRange> before = new ArrayList<IntRange>(m_rangeList);

		// Binary search to find a spot to split at
		int startLoc = Collections.binarySearch(m_rangeList, r);

		// determine the position in the list where the range should be split
		if (startLoc < 0)
			startLoc = -(startLoc + 1);

		// Forward pass: removes r from each range from the search position onward.
		ListIterator<IntRange> iter = m_rangeList.listIterator(startLoc);
		IntRangeList remains;
		while (iter.hasNext()) {
			remains = iter.next().remove(r);
			iter.remove();
			// A range wholly covered by r leaves nothing; move on to the next.
			if (remains.isEmpty()) continue;

			Iterator<IntRange> remainsIter = remains.iterator();
			while (remainsIter.hasNext()) iter.add(remainsIter.next());
			// Steps back over the last re-added piece before the backward pass.
			iter.previous();
			break;
		}
		while (iter.hasPrevious()) {
			remains = iter.previous().remove(r);
			// Backward pass: covered ranges vanish, and the first one with leftover pieces ends
			// the pass.
			iter.remove();
			if (remains.isEmpty()) continue;

			Iterator<IntRange> remainsIter = remains.iterator();
			while (remainsIter.hasNext()) iter.add(remainsIter.next());
			break;
		}
		return !m_rangeList.equals(before);
	}

	/**
	 * Removes every range of the given list from this list.
	 * 
	 * @param list
	 *            the list of ranges to remove from this list.
	 */
	public void remove(IntRangeList list) {
		for (IntRange element : list) {
			remove(element);
		}
	}

	public boolean contains(int value) {
		for (IntRange range : m_rangeList) if (range.contains(value)) return true;
		return false;
	}

	public int size() {
		return m_rangeList.size();
	}

	public void write(DataOutput stream) throws IOException {
		// Writes the count, then each range, matching the stream constructor.
		stream.writeInt(size());
		for (IntRange range : m_rangeList) {
			range.write(stream);
		}
	}

}
