/*
 * Checks integer ranges and IntRangeList. It covers set operations on half-open ranges and the
 * rule for empty ranges, which differs between InclusiveExclusiveIntRange and SequenceRange. It
 * also checks writing a range to bytes and reading it back, and a list's merging, containment,
 * inverse, removal and serialization.
 */
package ca.syberia.range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class IntRangeTest {

	private static IntRange ie(int start, int end) {
		return new InclusiveExclusiveIntRange(start, end);
	}

	private static IntRangeList list(IntRange... ranges) {
		IntRangeList list = new IntRangeList();
		// Goes through addAll, so the list sorts the ranges and merges those that overlap or
		// touch.
		list.addAll(Arrays.asList(ranges));
		return list;
	}

	private static byte[] bytes(IntRange range) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		range.write(new DataOutputStream(out));
		return out.toByteArray();
	}

	@Test
	public void rangeOperations() {
		// ie(0, 5) holds 0 to 4. Ranges that only touch, such as (0,5) and (5,8), do not overlap,
		// so their intersection is null. They are contiguous, though, so their union is (0,8); a
		// one-value space, as between (0,5) and (6,8), gives a null union.
		IntRange a = ie(0, 5);
		assertTrue(a.contains(4));
		assertFalse(a.contains(5));
		assertTrue(ie(0, 10).contains(ie(2, 4)));
		assertTrue(a.doesOverlap(ie(4, 8)));
		assertFalse(a.doesOverlap(ie(5, 8)));
		assertTrue(a.isContiguous(ie(5, 8)));
		assertEquals(ie(4, 5), a.intersect(ie(4, 8)));
		assertNull(a.intersect(ie(5, 8)));
		assertEquals(ie(0, 8), a.union(ie(5, 8)));
		assertNull(a.union(ie(6, 8)));
		// inverse gives the space between two ranges, here 5-7. Touching ranges have no space
		// between them, so the result is null.
		assertEquals(ie(5, 7), a.inverse(ie(7, 9)));
		assertNull(a.inverse(ie(5, 9)));
		assertEquals(list(ie(0, 3), ie(5, 10)), ie(0, 10).remove(ie(3, 5)));
		assertEquals(list(ie(0, 10)), ie(0, 10).remove(ie(20, 25)));
	}

	@Test
	public void emptyRangeOverlapsOnlyASequenceRangeWithTheSameStart() {
		// The empty range (5,5) overlaps the SequenceRange (5,10) but not the
		// InclusiveExclusiveIntRange with the same bounds.
		assertFalse(ie(5, 10).doesOverlap(ie(5, 5)));
		assertTrue(new SequenceRange(5, 10).doesOverlap(new SequenceRange(5, 5)));
	}

	@Test
	public void writeAndReadBack() throws IOException {
		byte[] written = bytes(new SequenceRange(7, 12));
		assertEquals(new SequenceRange(7, 12), new SequenceRange(written, 0));
		// The bytes a SequenceRange writes can be read back both by the byte-array constructor at
		// offset 0 and by InclusiveExclusiveIntRange.read, and both give the same bounds.
		assertEquals(ie(7, 12), InclusiveExclusiveIntRange.read(new DataInputStream(new ByteArrayInputStream(written))));
	}

	@Test
	public void listMergesIntoSortedRanges() {
		// (1,2) falls inside (0,3), and (0,3), (3,5) and (5,8) touch, so they end up as one range
		// (0,8). The inverse covers only the space between the stored ranges: (8,20).
		IntRangeList list = list(ie(20, 25), ie(0, 3), ie(5, 8), ie(3, 5), ie(1, 2));
		assertEquals(Arrays.asList(ie(0, 8), ie(20, 25)), Arrays.asList(list.toArray()));
		assertTrue(list.contains(Integer.valueOf(7)));
		assertFalse(list.contains(Integer.valueOf(8)));
		assertTrue(list.contains(ie(1, 4)));
		assertFalse(list.contains(ie(6, 21)));
		assertTrue(list.contains(list(ie(1, 2), ie(20, 21))));
		assertFalse(list.contains(list(ie(1, 2), ie(10, 11))));
		assertEquals(list(ie(8, 20)), list.inverse());
	}

	@Test
	public void listRemove() {
		IntRangeList list = list(new SequenceRange(0, 8), new SequenceRange(10, 12));
		// Removing the single value 5 splits (0,8) into (0,5) and (6,8).
		assertTrue(list.remove(Integer.valueOf(5)));
		assertEquals(list(ie(0, 5), ie(6, 8), ie(10, 12)), list);
		// (6,11) removes all of (6,8) and the value 10, which leaves (11,12).
		list.remove(new SequenceRange(6, 11));
		assertEquals(list(ie(0, 5), ie(11, 12)), list);
		list.remove(list(ie(0, 2), ie(11, 12)));
		assertEquals(list(ie(2, 5)), list);
	}

	@Test
	public void listWriteAndReadBack() throws IOException {
		IntRangeList list = list(new SequenceRange(0, 8), new SequenceRange(10, 12));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		list.write(new DataOutputStream(out));
		// The reader receives a factory for each range, here SequenceRange::read.
		IntRangeList read = new IntRangeList(new DataInputStream(new ByteArrayInputStream(out.toByteArray())), SequenceRange::read);
		assertEquals(list, read);
	}

	@Test(expected = IOException.class)
	public void listRejectsNegativeCount() throws IOException {
		// Four 0xff bytes read as the count -1.
		new IntRangeList(new DataInputStream(new ByteArrayInputStream(new byte[] {-1, -1, -1, -1})), SequenceRange::read);
	}
}
