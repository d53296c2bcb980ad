/*
 * Converts millisecond timestamps into whole UTC day numbers and minute differences.
 */
package fenteza.transport.app.helpers;

import java.util.Date;

public class DateHelpers {

    public static long getCurrentDay() {
        return getDayOfInstant(System.currentTimeMillis());
    }

    public static long getDayOfInstant(long instant) {
        // Whole days since the epoch in UTC: 90,000,000 ms divided by 86,400,000 gives day 1.
        return instant / 86400000;
    }

    public static long dateDifferenceFrom(Date expectedArrivalAsDate) {
        // Both times are truncated to whole minutes before subtracting. An arrival at 10:05:30
        // checked at 10:03:50 gives 605 - 603 = 2. Past times give negative values.
        return (int)(expectedArrivalAsDate.getTime() / 60000 - new Date().getTime() / 60000);
    }

}
