/*
 * A list of TimeRange values built on LongRangeList; each constructor passes its input to the
 * superclass, except the varargs one, which adds the ranges itself.
 */
package ca.syberia.range;

import java.io.DataInput;
import java.io.IOException;
import java.util.Collection;

/**
 * A list of TimeRanges.
 *
 */
public class TimeRangeList extends LongRangeList<TimeRange>
{

	public TimeRangeList() {
	}
	
	public TimeRangeList(DataInput stream, ObjectLoader<TimeRange> loader) throws IOException {
		super(stream, loader);
	}

	public TimeRangeList(int initialCapacity) {
        super(initialCapacity);
	}

	public TimeRangeList(LongRangeList<TimeRange> copy) {
		super(copy);
	}

	public TimeRangeList(TimeRange... ranges) {
		// Sizes the list to the argument count, then adds each range in the given order; no
		// arguments leave an empty list.
		super(ranges.length);
		for (TimeRange range: ranges) {
			add(range);
		}
	}

	public TimeRangeList(Collection<TimeRange> ranges) {
		super(ranges);
	}
}
