/*
 * Time range that includes both ends, so adjoining ranges differ by one: a range ending at 9
 * adjoins one starting at 10.
 */
package ca.syberia.range;

import java.io.DataInput;
import java.io.IOException;

public class InclusiveInclusiveTimeRange extends AbstractTimeRange {
	
	public InclusiveInclusiveTimeRange(DataInput stream) throws IOException {
		super(stream);
	}

	public InclusiveInclusiveTimeRange(long start, long end) {
		super(start, end);
	}
	
	@Override
	public final InclusiveInclusiveTimeRange create(long start, long end) {
		return new InclusiveInclusiveTimeRange(start, end);
	}
	
	public static TimeRange read(DataInput stream) throws IOException {
		return new InclusiveInclusiveTimeRange(stream.readLong(), stream.readLong());
	}
	
	@Override
	public final boolean isEndInclusive() {
		return true;
	}

	@Override
	public final boolean isAdjoiningBefore(long rangeStartTime) {
		return getEnd() == rangeStartTime - 1;
	}

	@Override
	public final boolean isAdjoiningAfter(long rangeEndTime) {
		return getStart() == rangeEndTime + 1; 
	}

	@Override
	public boolean isAdjoiningAfter(long rangeEndTime, int tolerance) {
		// The tolerance is measured from rangeEndTime + 1, the first time after the inclusive end.
		return Math.abs(getStart() - (rangeEndTime + 1)) < tolerance;
	}

}
