/*
 * Checks the boundaries of Utils.isDay with fixed hours, in both HH:mm:ss and HH:mm forms. at()
 * builds today's calendar at the given hour and minute. The start hour counts as day and the end
 * hour does not. A day range may run past midnight.
 */
package com.raldevan.lapiquera.apiUtils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

/**
 * Utils.isDay picks ChooseCabFragment's day or night prices from the site_setting hours.
 */
public class UtilsTest {

    /**
     * Only the hour and minute are set; the date and the seconds stay those of the moment the test
     * runs.
     */
    private static Calendar at(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar;
    }

    @Test
    public void dayHoursIncludeTheStartAndMayCrossMidnight() {
        // Day 06:00 to 20:00: 06:00 counts as day, 20:00 and 05:59 do not, so the start is
        // included and the end excluded.
        assertTrue(Utils.isDay("06:00:00", "20:00:00", "20:00:00", "06:00:00", at(6, 0)));
        assertTrue(Utils.isDay("06:00:00", "20:00:00", "20:00:00", "06:00:00", at(12, 30)));
        assertFalse(Utils.isDay("06:00:00", "20:00:00", "20:00:00", "06:00:00", at(20, 0)));
        assertFalse(Utils.isDay("06:00:00", "20:00:00", "20:00:00", "06:00:00", at(5, 59)));

        // Day 18:00 to 02:00 crosses midnight: 23:00 and 01:30 are day, 03:00 is not; HH:mm
        // without seconds must be read the same way.
        assertTrue(Utils.isDay("18:00", "02:00", "02:00", "18:00", at(23, 0)));
        assertTrue(Utils.isDay("18:00", "02:00", "02:00", "18:00", at(1, 30)));
        assertFalse(Utils.isDay("18:00", "02:00", "02:00", "18:00", at(3, 0)));
    }

}
