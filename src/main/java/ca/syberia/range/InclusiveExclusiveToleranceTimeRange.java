/*
 * Inclusive-exclusive time range whose adjoining and containment checks accept values that differ
 * by less than a tolerance, DEFAULT_TOLERANCE unless one is given. create passes the tolerance on,
 * so derived ranges keep it. When two such ranges are compared, the larger of their tolerances
 * applies.
 */
package ca.syberia.range;

import java.io.DataInput;
import java.io.IOException;

public class InclusiveExclusiveToleranceTimeRange extends
		InclusiveExclusiveTimeRange {
	public static final int DEFAULT_TOLERANCE = 999999;
	private final int m_tolerance;

	public InclusiveExclusiveToleranceTimeRange(DataInput stream) throws IOException {
		super(stream);
		// Both the stream constructor and read use the default tolerance, because no tolerance is
		// read from the stream.
		this.m_tolerance = DEFAULT_TOLERANCE;
	}

	public InclusiveExclusiveToleranceTimeRange(long start, long end) {
		super(start, end);
		this.m_tolerance = DEFAULT_TOLERANCE;
	}

	public InclusiveExclusiveToleranceTimeRange(long start, long end,
			int tolerance) {
		super(start, end);
		this.m_tolerance = tolerance;
	}

	public static TimeRange read(DataInput stream) throws IOException {
		return new InclusiveExclusiveToleranceTimeRange(stream.readLong(), stream
				.readLong());
	}

	public InclusiveExclusiveToleranceTimeRange create(long start, long end) {
		return new InclusiveExclusiveToleranceTimeRange(start, end, getTolerance());
	}

	@Override
	public boolean isAdjoiningAfter(long rangeEndTime) {
		return isAdjoiningAfter(rangeEndTime, getTolerance());
	}

	@Override
	public boolean isAdjoiningBefore(long rangeStartTime) {
		return checkEqualsWithTolerance(this.getEnd(), rangeStartTime,
				this.getTolerance());
	}

	private boolean checkEqualsWithTolerance(long firstNumber,
			long secondNumber, int tolerance) {
		return Math.abs(firstNumber - secondNumber) < tolerance;
	}

	@Override
	public boolean contains(long value) {
		// A value may lie up to tolerance - 1 beyond either end, so the excluded end itself
		// counts. With start 100, end 200 and tolerance 10, 205 is contained and 210 is not.
		return checkLessThanOrEqualsWithTolerance(this.getStart(), value,
				this.getTolerance())
				&& checkLessThanOrEqualsWithTolerance(value, this.getEnd(), this
						.getTolerance());
	}

	@Override
	public boolean contains(TimeRange that) {
		if (!checkLessThanOrEqualsWithTolerance(this.getStart(), that
				.getStart(), this.getTolerance(that)))
			return false;

		return checkLessThanOrEqualsWithTolerance(that.getEnd(), this.getEnd(),
				this.getTolerance(that));
	}

	private boolean checkLessThanOrEqualsWithTolerance(long firstNumber,
			long secondNumber, int tolerance) {
		// True when strictly smaller, or when the difference is within the tolerance in either
		// direction.
		return (firstNumber < secondNumber)
				|| checkEqualsWithTolerance(firstNumber, secondNumber,
						tolerance);
	}

	public int getTolerance(TimeRange that) {
		int tolerance = this.getTolerance();
		// A range without a tolerance adds nothing, so this range's own tolerance applies.
		if (that instanceof InclusiveExclusiveToleranceTimeRange) {
			tolerance = Math.max(this.getTolerance(),
					((InclusiveExclusiveToleranceTimeRange) that)
							.getTolerance());
		}
		return tolerance;
	}

	public int getTolerance() {
		return this.m_tolerance;
	}

}
