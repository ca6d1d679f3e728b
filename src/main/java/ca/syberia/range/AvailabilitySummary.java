package ca.syberia.range;

import ca.syberia.util.DateFormats;
import ca.syberia.util.Log;
import ca.syberia.util.datetime.ElapsedTimeFormat;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import net.jcip.annotations.Immutable;

/**
 * Summary of the data availability of a set of packets over a certain time period.  It computes the 
 * time available for intervals of equal width within the time period.  Note that the availability
 * of each interval may be less than 100% because some of the packets had a drop from the data
 * logger or it isn't known when the packet arrived.  If these packets are not included in the time
 * period queried, the availability may not be a real indication of the data recorded.  If the
 * summary time period is less than the actual data, the summary will contain the total number of
 * gaps that occurred so that it can be combined with other summaries during the actual time period
 * in order to get the correct percentages of uptime for the whole time period. 
 */
@Immutable
public class AvailabilitySummary implements Iterable<AvailabilitySummary.AvailabilityIntervalSummary>
{
    /** The value of availability if there is no availability information within the interval. */
    private static final int NO_DATA = -1;
    
    /** An empty summary since there are no packets being summarized */
    public static final AvailabilitySummary EMPTY_SUMMARY = new AvailabilitySummary();

    /** The start time of the interval including the first interval. */
    final long m_startNanos;
    
    /** The end time of the interval including the last interval. */
    final long m_endNanos;
    
    /** The number of interval summaries in this summary. */
    final int m_numIntervals;
    
    /** The 'target' interval width. */
    final long m_intervalWidth;
    
    /** The percentage availability of each interval. -1 if no packets are summarized for that interval. */
    final double[] m_availabilityPercentage;
    
    /** The number gaps and time tears within each interval of the summary. */
    final int[] m_intervalNumGaps;
    
    /** The number time tears within each interval of the summary. */
    final int[] m_intervalNumGapsTimeTear; 
    
    /** The total number of gaps represented in this summary. */
    final int m_totalNumGaps;
    
    /** The total number of time tears represented in this summary. */
    final int m_totalNumGapsTimeTear;
    
    /** The earliest time referenced by any of the packets. */ 
    final long m_realStartNanos;
    
    /** The latest time referenced by any of the packets. */
    final long m_realEndNanos;
    
    
    /** 
     * Empty summary for use as EMPTY_SUMMARY.
     */
    private AvailabilitySummary()
    {
        // The zero interval width lets combine skip this summary in its width check. The
        // zero-length arrays make its iterator yield nothing.
        m_startNanos = 0;
        m_endNanos = 0;
        m_realStartNanos = 0;
        m_realEndNanos = 0;
        m_numIntervals = 0;
        m_intervalWidth = 0;
        m_availabilityPercentage = new double[0];
        m_intervalNumGaps = new int[0];
        m_intervalNumGapsTimeTear = new int[0];
        m_totalNumGaps = 0;
        m_totalNumGapsTimeTear = 0;
    }
    
    /**
     * Creates a new summary using the specified builder.  This constructor should be called
     * by the Builder after building the summary.
     * 
     * @param builder The builder containing all the information to be included in the summary.
     */
    AvailabilitySummary(AvailabilitySummaryBuilder builder)
    {
        // The arrays are taken from the builder without copying, so the builder must not be
        // changed after this call.
        m_startNanos = builder.getSummaryStartNanos();
        m_endNanos = builder.getSummaryEndNanos();
        m_realStartNanos = builder.getDataStartNanos();
        m_realEndNanos = builder.getDataEndNanos(); 
        m_numIntervals = builder.getNumIntervals();
        m_intervalWidth = builder.getIntervalWidth();
        m_intervalNumGaps = builder.getIntervalNumGaps();
        m_intervalNumGapsTimeTear = builder.getIntervalNumGapsTimeTear();
        m_availabilityPercentage = builder.getAvailabilityPercentage();
        m_totalNumGaps = builder.getTotalNumGaps();
        m_totalNumGapsTimeTear = builder.getTotalNumGapsTimeTear();
    }
    
    /**
     * @return The start time of the summary period.
     */
    public long getStartTime()
    {
        return m_startNanos; 
    }

    /**
     * @return The end time of the summary period.
     */
    public long getEndTime()
    {
        return m_endNanos; 
    }
    
    /**
     * For a builder-made summary this is clamped to no earlier than the summary start, or stays
     * Long.MAX_VALUE if no data start was ever set.
     */
    public long getRealStartNanos()
    {
        return m_realStartNanos; 
    }

    /**
     * For a builder-made summary this is clamped to no later than the summary end, or stays
     * Long.MIN_VALUE if no data end was ever set.
     */
    public long getRealEndNanos()
    {
        return m_realEndNanos; 
    }

    /**
     * @return The number of intervals summarized.
     */
    public int getNumIntervals()
    {
        return m_numIntervals;
    }
    
    /**
     * @return The length of time in nanoseconds of each interval.
     */
    public long getIntervalWidth()
    {
        return m_intervalWidth;
    }
    
    /**
     * @return The total number of gaps or time tears reported for this time period.
     */
    public int getTotalNumberGaps()
    {
        return m_totalNumGaps;
    }
    
    /**
     * @return The total number of time tears reported for this time period.
     */
    public int getTotalNumberGapsTimeTear()
    {
        return m_totalNumGapsTimeTear; 
    }

    /**
     * Iterator over the intervals of this summary.
     * 
     * @return An iterator over the intervals of this summary.
     */
    @Override
    public Iterator<AvailabilityIntervalSummary> iterator()
    {
        return new AvailabilitySummaryIterator();
    }
    
    /**
     * Combines the summary information from a number of AvailabilitySummary objects into a
     * single AvailabilitySummary.  All availability information will be combined using a simple
     * average.
     * 
     * @param summaries The summaries to be combined.
     * @return The combined summary or EMPTY_SUMMARY if the list passed in is empty.
     */
    public static AvailabilitySummary combine(boolean ignoreTimeTears, AvailabilitySummary... summaries)
    {
        return combine(ignoreTimeTears, Arrays.asList(summaries));
    }
    
    /**
     * Combines the summary information from a number of AvailabilitySummary objects into a
     * single AvailabilitySummary.  All availability information will be combined using a simple
     * average.
     * 
     * @param summaries The summaries to be combined.
     * @return The combined summary or EMPTY_SUMMARY if the list passed in is empty.
     */
    public static AvailabilitySummary combine(boolean ignoreTimeTears, Iterable<AvailabilitySummary> summaries)
    {
        // These are sentinels. If no summary has intervals, start and end stay at the extremes,
        // and end - start wraps to 1. Divided by any width above 1 (or by Long.MIN_VALUE), that
        // gives 0 intervals, so the check below returns EMPTY_SUMMARY. A width of Long.MIN_VALUE
        // means no width has been seen yet.
        long start = Long.MAX_VALUE;
        long end = Long.MIN_VALUE;
        long intervalWidth = Long.MIN_VALUE;
        
        // The iterable is walked twice, here and below, so it must yield the same summaries in the
        // same order both times.
        for (AvailabilitySummary summary : summaries)
        {
            long summaryIntervalWidth = summary.getIntervalWidth();
            // A width of 0 marks an empty summary such as EMPTY_SUMMARY, which is never compared
            // or adopted. Any other mismatch with the first width seen is rejected.
            if (intervalWidth != Long.MIN_VALUE && summaryIntervalWidth != intervalWidth && summaryIntervalWidth != 0L)
            {
                throw new IllegalArgumentException("Cannot combine summaries with different interval widths: "+
                        intervalWidth+" vs "+summaryIntervalWidth);
            }
            intervalWidth = summaryIntervalWidth == 0 ? intervalWidth : summaryIntervalWidth;
            // Summaries with no intervals can still set the width, but they do not widen the
            // combined period.
            if (summary.getNumIntervals() <= 0)
            {
                continue;
            }
            start = Math.min(start, summary.getStartTime());
            end = Math.max(end, summary.getEndTime());
        }

        // The combined grid starts at the earliest summary start and uses the shared width. Every
        // summary's intervals are assumed to fall on this grid.
        AvailabilitySummaryBuilder builder = new AvailabilitySummaryBuilder(start, end, intervalWidth, ignoreTimeTears);
        
        /*
         * This is a defensive step.  The numIntervals should be greater than 0. If it is less than or equal to 0,
         * there is something wrong with the input.
         */
        if (builder.getNumIntervals() <= 0)
        {
        	Log.warning(AvailabilitySummary.class, 1,
        	        "numIntervals should be greater than 0. The passed in summaries is not correct.");
        	return EMPTY_SUMMARY;
        }
        
        Iterator<AvailabilitySummary> it = summaries.iterator();
        // Each step reads one summary ahead, so the last interval of the current summary can be
        // compared with the start of the next.
        AvailabilitySummary summary = it.hasNext() ? it.next() : null;
        while (summary != null)
        {
            builder.setDataStartNanosIfEarlier(summary.getRealStartNanos());
            builder.setDataEndNanosIfLater(summary.getRealEndNanos());

            // This is the position of the summary's first interval in the combined grid. For
            // example, grid start 1000, summary start 4000 and width 1000 give index 3. A start
            // that is off the grid is truncated to the interval below.
            int startIndex = (int)((summary.getStartTime() - start) / intervalWidth);
            int index = startIndex;
            
            AvailabilitySummary nextSummary = null;
            if (it.hasNext())
            {
                nextSummary = it.next();
            }

            int lastIndex = startIndex + summary.getNumIntervals() - 1;
            for (AvailabilityIntervalSummary intervalSummary : summary)
            {
                // This applies when the summary's data ends before its period does and the next
                // summary starts at or after that period ends. The unused tail of the last
                // interval is then counted as one more gap, and its time is taken off the
                // availability.
                if (index == lastIndex && nextSummary != null && summary.getEndTime() != summary.getRealEndNanos()
                        && summary.getEndTime() <= nextSummary.getStartTime())
                {
                    builder.addIntervalNumGapsAndTimeTears(index, 
                            intervalSummary.getNumberOfGapsAndTimeTears()+1,
                            intervalSummary.getNumberOfTimeTears());
                    
                    // Worked example: width 1000 at 80% gives 800 ns available. If the interval
                    // ends at 5000 and the data ends at 4900, 100 ns are missing, leaving 700 ns,
                    // which is 70%.
                    long missingTime = intervalSummary.getEndNanos() - summary.getRealEndNanos();
                    // The cast truncates the available time toward zero before the missing time is
                    // subtracted.
                    long availableNanosInInterval = (long)(intervalWidth*intervalSummary.getAvailabilityPercentage()/100);
                    availableNanosInInterval -= missingTime;
                    double adjustedPercentage = 100.0*availableNanosInInterval/intervalWidth;
                    builder.addAvailabilityPercentage(index, adjustedPercentage);
                }
                else
                {
                    builder.addIntervalNumGapsAndTimeTears(index, intervalSummary.getNumberOfGapsAndTimeTears(),
                            intervalSummary.getNumberOfTimeTears());
                    builder.addAvailabilityPercentage(index, intervalSummary.getAvailabilityPercentage());
                }
                index++;
            }
            
            // Totals are summed as reported. The extra edge gap added above goes into the interval
            // count only.
            builder.addTotalGapsAndTimeTears(summary.getTotalNumberGaps(), summary.getTotalNumberGapsTimeTear());
            summary = nextSummary;
        }
        
        // This must run once, after every summary is added. It turns the sums into averages and
        // marks untouched intervals NO_DATA.
        builder.reconcileAvailabilityPercentage();
        
        return new AvailabilitySummary(builder);
    }

    private final class AvailabilitySummaryIterator implements Iterator<AvailabilityIntervalSummary>
    {
        private int m_index = 0;
        
        AvailabilitySummaryIterator()
        {
            
        }
        
        /**
         * @see java.util.Iterator#hasNext()
         */
        @Override
        public boolean hasNext()
        {
            // Only numIntervals intervals exist. Any remainder of the period shorter than one
            // width is never iterated.
            return m_index < m_numIntervals;
        }

        /**
         * @see java.util.Iterator#next()
         */
        @Override
        public AvailabilityIntervalSummary next() throws NoSuchElementException
        {
            if (!hasNext())
            {
                throw new NoSuchElementException();
            }
            
            double availabilityPercentage = m_availabilityPercentage[m_index];
            int numGaps = m_intervalNumGaps[m_index];
            int numGapsTimeTear = m_intervalNumGapsTimeTear[m_index];
            // m_index is widened to long before the multiply, so large offsets do not overflow
            // int. For example, start 0, width 10 and index 2 give the interval 20 to 30.
            long startNanos = m_startNanos + m_index*m_intervalWidth;
            long endNanos = startNanos + m_intervalWidth;

            m_index++;

            return new AvailabilityIntervalSummary(startNanos, endNanos, availabilityPercentage, 
                    numGaps, numGapsTimeTear);
        }

        /**
         * @see java.util.Iterator#remove()
         */
        @Override
        public void remove() throws UnsupportedOperationException
        {
            throw new UnsupportedOperationException();
        }
    }
    
    /**
     * Presents the summary of a single interval within the full summary.
     */
    @Immutable
    public static class AvailabilityIntervalSummary
    {
        private final double m_availability;
        private final int m_totalGaps;
        private final int m_gapsTimeTear; 
        private final long m_startNanos;
        private final long m_endNanos;
        
        public AvailabilityIntervalSummary(long startNanos, long endNanos, double availability, 
                int totalGaps, int gapsTimeTear)
        {
            m_startNanos = startNanos;
            m_endNanos = endNanos;
            m_availability = availability;
            m_totalGaps = totalGaps;
            m_gapsTimeTear = gapsTimeTear;
        }

        /**
         * @return The start time in nanoseconds for this interval.
         */
        public long getStartNanos()
        {
            return m_startNanos;
        }

        /**
         * @return The end time in nanoseconds for this interval.
         */
        public long getEndNanos()
        {
            return m_endNanos;
        }

        /**
         * @return The percentage of availability in this interval based on the packets summarized.
         */
        public double getAvailabilityPercentage()
        {
            return m_availability;
        }

        /**
         * @return The number of gaps or time tears counted in this interval.
         */
        public int getNumberOfGapsAndTimeTears()
        {
            return m_totalGaps;
        }
        
        /**
         * @return The number of time tears counted in this interval.
         */
        public int getNumberOfTimeTears()
        {
            return m_gapsTimeTear;
        }
    }
    
    /**
     * The parameters of the summary describing the span of time and length of intervals.
     */
    public static class AvailabilitySummaryParameters
    {
        public static final boolean DEFAULT_IGNORE_TIMETEARS = true;
        
        private final long m_summaryStartNanos;
        private final long m_summaryEndNanos;
        private final long m_intervalWidthNanos;
        private final boolean m_ignoreTimeTears;
        
        public AvailabilitySummaryParameters(long start, long end, long intervalWidthNanos, 
                boolean ignoreTimeTears)
        {
            m_summaryStartNanos = start;
            m_summaryEndNanos = end;
            m_intervalWidthNanos = intervalWidthNanos;
            m_ignoreTimeTears = ignoreTimeTears;
        }

        public boolean isIgnoreTimeTears() 
        {
            return m_ignoreTimeTears;
        }
        
        public long getSummaryStartNanos()
        {
            return m_summaryStartNanos;
        }
        
        public long getSummaryEndNanos()
        {
            return m_summaryEndNanos;
        }
        
        public long getIntervalWidth()
        {
            return m_intervalWidthNanos;
        }
        
        @Override
        public String toString()
        {
            return DateFormats.getISO8601WithNanos().formatNanos(m_summaryStartNanos)+ " - "+
                DateFormats.getISO8601WithNanos().formatNanos(m_summaryEndNanos)+ " width: "+
                ElapsedTimeFormat.formatNanos(m_intervalWidthNanos)+ " time tears: "+
                    (m_ignoreTimeTears ? "ignored" : "included");
        }
    }

    /**
     * Builder used to create availability summaries.
     */
    static final class AvailabilitySummaryBuilder extends AvailabilitySummaryParameters
    {
        /** The percentage availability of each interval. Packets on the edge of a time period may
         * be included in two different summary periods so it is necessary to be able to average
         * the availability. -1 if no packets are summarized for that interval. */
        private final double[] m_availabilityPercentage;
        
        /** Number of summary periods represented by each interval.  Used to correctly combine
         * the availability percentage summarized each summary period. */
        private final int[] m_numContributors;
        
        /** The number gaps and time tears within each interval of the summary. */
        private final int[] m_intervalNumGaps;
        
        /** The number time tears within each interval of the summary. */
        private final int[] m_intervalNumGapsTimeTear; 
        
        /** The total number of gaps represented in this summary. */
        private int m_totalNumGaps;
        
        /** The total number of time tears represented in this summary. */
        private int m_totalNumGapsTimeTear;
        
        /** The earliest time referenced by any of the packets. */ 
        private long m_dataStartNanos = Long.MAX_VALUE;
        
        /** The latest time referenced by any of the packets. */
        private long m_dataEndNanos = Long.MIN_VALUE;
        
        public AvailabilitySummaryBuilder(long start, long end, long intervalWidthNanos, boolean ignoreTimeTears)
        {
            super(start, end, intervalWidthNanos, ignoreTimeTears);
            
            // Integer division truncates: start 0, end 25 and width 10 give 2 intervals, and the
            // last 5 ns are not covered. A zero width throws ArithmeticException.
            int numIntervals = (int)((end - start) / intervalWidthNanos);
            m_intervalNumGaps = new int[numIntervals];
            m_intervalNumGapsTimeTear = new int[numIntervals];
            m_availabilityPercentage = new double[numIntervals];
            m_numContributors = new int[numIntervals];
            m_totalNumGaps = 0;
            m_totalNumGapsTimeTear = 0;
        }

        public long getDataStartNanos()
        {
            return m_dataStartNanos;
        }
        
        public long getDataEndNanos()
        {
            return m_dataEndNanos;
        }
        
        public void setDataStartNanosIfEarlier(long dataStartNanos)
        {
            // Clamped to the summary start, so the reported data start never lies before the
            // summary period.
            if (dataStartNanos < getSummaryStartNanos())
            {
                dataStartNanos = getSummaryStartNanos();
            }
            m_dataStartNanos = Math.min(dataStartNanos, m_dataStartNanos);
        }
        
        public void setDataEndNanosIfLater(long dataEndNanos)
        {
            // Clamped to the summary end, so the reported data end never lies after the summary
            // period.
            if (dataEndNanos > getSummaryEndNanos())
            {
                dataEndNanos = getSummaryEndNanos();
            }
            m_dataEndNanos = Math.max(dataEndNanos, m_dataEndNanos);
        }
        
        /**
         * Add the total number of gaps within the summary period.
         * 
         * @param totalNumberGaps
         * @param totalNumberGapsTimeTear
         */
        public void addTotalGapsAndTimeTears(int totalNumberGaps, int totalNumberGapsTimeTear)
        {
            m_totalNumGaps += totalNumberGaps;
            m_totalNumGapsTimeTear += totalNumberGapsTimeTear;
        }

        /**
         * Adds to the current availabilityPercentage of the specified interval.
         * 
         * @param index The interval in question.
         * @param availabilityPercentage The percentage to add.
         */
        public void addAvailabilityPercentage(int index, double availabilityPercentage)
        {
            // Until reconcileAvailabilityPercentage runs, this array holds sums rather than
            // percentages.
            m_availabilityPercentage[index] += availabilityPercentage;
            m_numContributors[index]++;
        }
        
        /**
         * Averages all the availability percentages that are added together.  Any left at zero
         * contributions are set to NO_DATA.  Should only be called once after all the intervals
         * are added.
         */
        public void reconcileAvailabilityPercentage()
        {
            for (int i=0; i<m_availabilityPercentage.length; i++)
            {
                if (m_numContributors[i] == 0)
                {
                    m_availabilityPercentage[i] = NO_DATA;
                }
                else
                {
                    m_availabilityPercentage[i] = m_availabilityPercentage[i]/m_numContributors[i];
                    // Resetting the count to 1 means a repeated call leaves already averaged
                    // values unchanged.
                    m_numContributors[i] = 1;
                }
            }
        }
        
        /**
         * Adds to the number of gaps and time tears found in the specified interval.
         * 
         * @param index The interval in question.
         * @param numberOfGapsAndTimeTears The number of gaps and time tears to add.
         * @param numberOfTimeTears The number of time tears to add.
         */
        public void addIntervalNumGapsAndTimeTears(int index, int numberOfGapsAndTimeTears, int numberOfTimeTears)
        {
             m_intervalNumGaps[index] += numberOfGapsAndTimeTears;
             m_intervalNumGapsTimeTear[index] += numberOfTimeTears;
        }

        /**
         * @return The number of intervals summarized.
         */
        public int getNumIntervals()
        {
            return m_availabilityPercentage.length;
        }
        
        /**
         * @return The number of gaps and time tears of each interval.
         */
        public int[] getIntervalNumGaps()
        {
            // Returns the live array, which the summary built from this builder shares.
            return m_intervalNumGaps;
        }

        /**
         * @return The number of time tears of each interval.
         */
        public int[] getIntervalNumGapsTimeTear()
        {
            return m_intervalNumGapsTimeTear;
        }
        
        /**
         * @return The availabilityPercentage
         */
        public double[] getAvailabilityPercentage()
        {
            return m_availabilityPercentage;
        }

        /**
         * @return The totalNumGaps
         */
        public int getTotalNumGaps()
        {
            return m_totalNumGaps;
        }
        
        /**
         * @return The totalNumGapsTimeTear
         */
        public int getTotalNumGapsTimeTear()
        {
            return m_totalNumGapsTimeTear;
        }
    }
}
