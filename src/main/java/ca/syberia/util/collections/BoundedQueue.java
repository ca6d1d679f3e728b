package ca.syberia.util.collections;

import java.util.AbstractCollection;
import java.util.ArrayDeque;
import java.util.Iterator;

import net.jcip.annotations.NotThreadSafe;

/**
 * Holds at most a given number of elements. Adding to a full queue drops the oldest, so the newest
 * ones stay, in the order added.
 */
@NotThreadSafe
public class BoundedQueue<E> extends AbstractCollection<E> {

	private final ArrayDeque<E> m_elements;
	private final int m_capacity;

	public BoundedQueue(int capacity) {
		m_elements = new ArrayDeque<E>(capacity);
		m_capacity = capacity;
	}

	@Override
	public boolean add(E element) {
		if (m_elements.size() == m_capacity) {
			m_elements.removeFirst();
		}
		return m_elements.add(element);
	}

	@Override
	public Iterator<E> iterator() {
		return m_elements.iterator();
	}

	@Override
	public int size() {
		return m_elements.size();
	}
}
