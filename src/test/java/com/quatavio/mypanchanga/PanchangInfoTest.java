/*
 * Builds a PanchangInfo for 11 January 2024 at 15:00 in Dhaka, with offset 6 and Dhaka's
 * coordinates, and checks three things: the result periods tile that local day exactly, the next
 * special tithis carry the expected indices, and every table name resolves to a non-empty resource
 * string. The constant tables are read through PanchangConstants' static lookups, and their names
 * are resolved through getLocalizedString.
 */
package com.quatavio.mypanchanga;

import android.content.res.Resources;

import com.quatavio.mypanchanga.PanchangConstants.Karana;
import com.quatavio.mypanchanga.PanchangConstants.Nakshatra;
import com.quatavio.mypanchanga.PanchangConstants.Tithi;
import com.quatavio.mypanchanga.PanchangConstants.Weekday;
import com.quatavio.mypanchanga.PanchangConstants.Yoga;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PanchangInfoTest {

    private PanchangInfo panch;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone(Start.DEVICE_ZONE));
        long millis = DateUtils.parseDate("11.01.2024 15:00", "dd.MM.yyyy HH:mm").getTime();
        // The offset of 6 and the coordinates match the defaults that the start page prints.
        panch = new PanchangInfo(RuntimeEnvironment.getApplication(), millis, 6, "23.81", "90.41");
    }

    private static long millis(String time) {
        // The pattern ends in Z, so the parsed strings carry their own offset and do not depend on
        // the default zone.
        return DateUtils.parseDate(time, "dd.MM.yyyy HH:mm Z").getTime();
    }

    @Test
    public void resultPeriodsCoverTheDayWithoutGaps() {
        // dayStart is the local midnight of the instant; the periods must run from it to 24 hours
        // later.
        long dayStart = DateUtils.toGmtMillis(new Date(panch.localTime));
        int[] keys = PanchangInfo.getSortedKeys(panch.transitions);
        assertTrue(keys.length > 1);
        assertEquals(dayStart, millis(panch.transitions.get(keys[0]).startTime));
        for (int i = 0; i + 1 < keys.length; i++) {
            // Each period ends at the exact string where the next one starts, and each period has
            // a positive length.
            assertEquals(panch.transitions.get(keys[i]).endTime, panch.transitions.get(keys[i + 1]).startTime);
            assertTrue(millis(panch.transitions.get(keys[i]).startTime) < millis(panch.transitions.get(keys[i]).endTime));
        }
        assertEquals(dayStart + 86400000L, millis(panch.transitions.get(keys[keys.length - 1]).endTime));
    }

    @Test
    public void nextSpecialTithisAreFound() {
        int dashami = panch.specialTithis.get("dashami").index;
        int ekadashi = panch.specialTithis.get("ekadashi").index;
        // Dashami is the tenth tithi of either half, so its index is 9 or 24; ekadashi follows at
        // 10 or 25.
        assertTrue(dashami == 9 || dashami == 24);
        assertTrue(ekadashi == 10 || ekadashi == 25);
        // Shivaratri is expected only at index 27.
        assertEquals(27, panch.specialTithis.get("shiva").index);
    }

    @Test
    public void everyTableNameIsAString() {
        List<String> names = new ArrayList<>();
        // The loop runs to 30, the tithi count, and smaller tables join while i is below their
        // sizes of 27, 12, 11 and 7.
        for (int i = 0; i < 30; i++) {
            names.addAll(Arrays.asList(Tithi.tithiName(i), Tithi.tithiDeity(i), Tithi.tithiGroup(i),
                    Tithi.tithiResult(i), Tithi.tithiAction(i), Tithi.tithiDescKey(i)));
            if (i < 27) {
                names.addAll(Arrays.asList(Yoga.yogaName(i), Yoga.yogaQuality(i), Nakshatra.nakshatraName(i),
                        Nakshatra.nakshatraQuality(i), Nakshatra.nakshatraNamesKey(i), Nakshatra.nakshatraDescKey(i)));
            }
            if (i < 12) {
                names.add(PanchangConstants.rashiName(i));
            }
            if (i < 11) {
                names.addAll(Arrays.asList(Karana.karanaName(i), Karana.karanaDescKey(i)));
            }
            if (i < 7) {
                names.addAll(Arrays.asList(Weekday.weekdayName(i), Weekday.weekdayPlanet(i), Weekday.weekdayColor(i),
                        Weekday.weekdayDescKey(i)));
            }
        }
        for (String name : names) {
            assertFalse(name, panch.getLocalizedString(name).isEmpty());
        }
        // An unknown name raises NotFoundException rather than returning a string.
        assertThrows(Resources.NotFoundException.class, () -> panch.getLocalizedString("noSuchName"));
    }
}
