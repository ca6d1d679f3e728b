/*
 * Time range that includes its start and excludes its end, so one range adjoins another when its
 * end equals the other's start. Equal start and end are rejected unless isUndefined accepts the
 * pair, as it must for UNDEFINED.
 */
package ca.syberia.range;

import java.io.DataInput;
import java.io.IOException;

public class InclusiveExclusiveTimeRange extends AbstractTimeRange {

	// Start and end may not be equal, with the exception of -1/-1 which
	// represents the undefined or undetermined value.
	public static final TimeRange UNDEFINED = new InclusiveExclusiveTimeRange(-1, -1);

	public InclusiveExclusiveTimeRange(DataInput stream)
			throws IOException {
		super(stream);
	}

	public InclusiveExclusiveTimeRange(long start, long end) {
		super(start, end);
		if (start == end && !isUndefined()) {
			throw new IllegalArgumentException(
					"Start and end cannot be equal: " + start);
		}
	}

	@Override
	public InclusiveExclusiveTimeRange create(long start, long end) {
		return new InclusiveExclusiveTimeRange(start, end);
	}

	public static TimeRange read(DataInput stream) throws IOException {
		return new InclusiveExclusiveTimeRange(stream.readLong(), stream
				.readLong());
	}

	@Override
	public final boolean isEndInclusive() {
		return false;
	}

	@Override
	public boolean isAdjoiningBefore(long rangeStartTime) {
		return getEnd() == rangeStartTime;
	}

	@Override
	public boolean isAdjoiningAfter(long rangeEndTime) {
		return getStart() == rangeEndTime;
	}

	@Override
	public final boolean isAdjoiningAfter(long rangeEndTime, int tolerance) {
		// The gap must be strictly below the tolerance: start 100, other end 98 and tolerance 5
		// give |2| < 5, so the ranges adjoin.
		return Math.abs(getStart() - rangeEndTime) < tolerance;
	}

}
