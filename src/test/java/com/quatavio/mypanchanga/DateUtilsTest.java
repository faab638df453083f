/*
 * Checks two DateUtils helpers: parseDate falls back to the current time when the text does not
 * parse, and toGmtMillis maps a Dhaka time to the start of its day.
 */
package com.quatavio.mypanchanga;

import org.junit.Test;

import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DateUtilsTest {

    @Test
    public void parseDateGivesNowForUnparsableText() {
        long before = System.currentTimeMillis();
        // "0" does not fit the pattern, so the result must lie between the clock readings taken
        // before and after the call.
        long parsed = DateUtils.parseDate("0", "dd.MM.yyyy HH:mm").getTime();
        assertTrue(parsed >= before && parsed <= System.currentTimeMillis());
    }

    @Test
    public void toGmtMillisGivesTheStartOfTheDay() {
        TimeZone.setDefault(TimeZone.getTimeZone(Start.DEVICE_ZONE));
        Date noonish = DateUtils.parseDate("11.01.2024 17:35", "dd.MM.yyyy HH:mm");
        assertEquals(DateUtils.parseDate("11.01.2024 00:00", "dd.MM.yyyy HH:mm").getTime(), DateUtils.toGmtMillis(noonish));
    }
}
