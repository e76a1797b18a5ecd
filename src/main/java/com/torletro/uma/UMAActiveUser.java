package com.torletro.uma;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Sets the active-user bits sent with each session: one bit per Period whose current UTC period
 * started after the last-seen time.
 */
final class UMAActiveUser {

    /**
     * Constant order matters twice: ordinal() sets the bit, and the truncations build on each
     * other on one shared calendar.
     */
    enum Period
    {
        DAILY
        {
            void truncate( Calendar calendar )
            {
                calendar.set( Calendar.MILLISECOND, 0 );
                calendar.set( Calendar.SECOND, 0 );
                calendar.set( Calendar.MINUTE, 0 );
                calendar.set( Calendar.HOUR_OF_DAY, 0 );
            }
        },
        WEEKLY
        {
            void truncate( Calendar calendar )
            {
                // Runs after DAILY on the same calendar, so this gives midnight of the week's
                // first day; under Locale.US, day 1 is Sunday.
                calendar.set( Calendar.DAY_OF_WEEK, 1 );
            }
        },
        MONTHLY
        {
            void truncate( Calendar calendar )
            {
                calendar.set( Calendar.DAY_OF_MONTH, 1 );
            }
        },
        QUARTERLY
        {
            void truncate( Calendar calendar )
            {
                // Month is 0-based, so month 7 becomes 7 / 3 * 3 = 6, the first month of its
                // quarter.
                calendar.set( Calendar.MONTH, calendar.get( Calendar.MONTH ) / 3 * 3 );
            }
        },
        ;

        private int getBitMask()
        {
            // DAILY=1, WEEKLY=2, MONTHLY=4, QUARTERLY=8.
            return 1 << ordinal();
        }

        /**
         * Changes the calendar in place, so later periods start from this truncation. WEEKLY works
         * on a copy, since a week can start in the previous month.
         */
        private boolean isPeriodAfter( Calendar calendar, long seen )
        {
            Calendar start = this == WEEKLY ? (Calendar) calendar.clone() : calendar;
            truncate( start );
            // True when the last visit came before this period began, which makes this visit the
            // first one in the period.
            return seen < start.getTimeInMillis();
        }

        abstract void truncate( Calendar calendar );
    }

    static Calendar utcCalendar()
    {
        return Calendar.getInstance( TimeZone.getTimeZone( "UTC" ), Locale.US );
    }

    /**
     * All four bits, so 15.
     */
    static final int ALL_PERIODS = toMask( EnumSet.allOf( Period.class ) );

    /**
     * Calculate the active user bit mask.
     * @param now See {@link #activePeriods(long, long)}
     * @param seen See {@link #activePeriods(long, long)}
     * @return See {@link #activePeriods(long, long)}
     */
    static int activePeriodMask( long now, long seen )
    {
        return toMask( activePeriods( now, seen ) );
    }

    /**
     * Determines which periods the user is counted as an active user. 
     * @param now Current time.
     * @param seen Previous seen time.
     * @return The active periods.
     * @throws IllegalArgumentException If now < seen.
     */
    static Set<Period> activePeriods( long now, long seen )
    {
        // When now equals seen, the result is an empty set, since seen can't be earlier than a
        // period start at or before now.
        if ( now < seen )
        {
            throw new IllegalArgumentException("now < seen");
        }

        Calendar calendar = utcCalendar();
        calendar.setTimeInMillis( now );

        Set<UMAActiveUser.Period> result = EnumSet.noneOf( Period.class );
        // Each value must run in declaration order on the same calendar; a fresh calendar per
        // period would skip the earlier truncations.
        for ( UMAActiveUser.Period period : Period.values() )
        {
            if ( period.isPeriodAfter( calendar, seen ) )
            {
                result.add( period );
            }
        }
        return result;
    }

    static int toMask( Set<Period> periods )
    {
        int mask = 0;
        for ( UMAActiveUser.Period period : periods )
        {
            mask |= period.getBitMask();
        }
        return mask;
    }
}
