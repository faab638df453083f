/*
 * Checks AstroCalculator's tithi, karana and summary results, and its per-day transition maps,
 * against the known new moon and full moon of January 2024. The default zone is set to UTC once,
 * so the instants that utcMillis parses and the time strings that the calculator returns read as
 * the same clock. Each case builds a calculator for one instant through at(). Each case compares
 * returned start and end strings by parsing them back with the same pattern.
 */
package com.quatavio.mypanchanga;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AstroCalculatorTest {

    @BeforeClass
    public static void utc() {
        // utcMillis parses in the default zone, so without this the expected moon-phase times
        // would shift by the host's offset.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    private static long utcMillis(String time) {
        return DateUtils.parseDate(time, "dd.MM.yyyy HH:mm").getTime();
    }

    private static AstroCalculator at(String time) {
        return new AstroCalculator(utcMillis(time), 0);
    }

    @Test
    public void tithiAroundNewAndFullMoon() {
        // New moon 2024-01-11 11:57 UTC, full moon 2024-01-25 17:54 UTC
        AstroCalculator.AstroEvent amavasya = at("11.01.2024 08:00").computeTithi();
        // At 08:00 the new moon is about four hours away, so the last tithi (index 29) is running.
        // Its end must land within five minutes of 11:57.
        assertEquals(29, amavasya.index);
        assertEquals("Amavasya", PanchangConstants.Tithi.tithiName(amavasya.index));
        assertTrue(amavasya.endTime, Math.abs(utcMillis(amavasya.endTime) - utcMillis("11.01.2024 11:57")) <= 5 * 60000L);

        // Two hours after the new moon, tithi 0 must start at exactly the same string at which the
        // previous tithi ended.
        AstroCalculator.AstroEvent pratipada = at("11.01.2024 14:00").computeTithi();
        assertEquals(0, pratipada.index);
        assertEquals(amavasya.endTime, pratipada.startTime);

        AstroCalculator.AstroEvent poornima = at("25.01.2024 15:00").computeTithi();
        // At 15:00 the full moon is still three hours off, so index 14 is current.
        assertEquals(14, poornima.index);
        assertTrue(poornima.endTime, Math.abs(utcMillis(poornima.endTime) - utcMillis("25.01.2024 17:54")) <= 5 * 60000L);
    }

    @Test
    public void karanaIndexMapping() {
        // Half-day steps around the new moon pin the karana mapping: 7, 8, 9, then 10 after the
        // conjunction, then 0 and 1 on the next day.
        assertEquals(7, at("10.01.2024 06:00").computeKarana().index);
        assertEquals(8, at("10.01.2024 18:00").computeKarana().index);
        assertEquals(9, at("11.01.2024 06:00").computeKarana().index);
        assertEquals(10, at("11.01.2024 14:00").computeKarana().index);
        assertEquals(0, at("12.01.2024 06:00").computeKarana().index);
        assertEquals(1, at("12.01.2024 18:00").computeKarana().index);
    }

    @Test
    public void summaryIndexStaysInOneToNine() {
        long start = utcMillis("01.01.2024 00:00");
        // Each step adds three days and one hour, so the sampled hour drifts. For example, step 10
        // is 31 January at 10:00, which spreads the 120 samples over about a year.
        for (int step = 0; step < 120; step++) {
            int index = new AstroCalculator(start + step * 3L * 86400000L + step * 3600000L, 0).computeSummaryIndex().index;
            assertTrue(String.valueOf(index), index >= 1 && index <= 9);
        }
    }

    @Test
    public void transitionsOfADayAreContiguous() {
        AstroCalculator astro = at("11.01.2024 10:00");
        // The raw Map array holds five transition maps. Each map's int keys are ordered by
        // getSortedKeys before its events are compared.
        for (Map<Integer, AstroCalculator.AstroEvent> events : new Map[]{astro.getTithiTransitions(),
                astro.getKarnaTransitions(), astro.getYogaTransitions(), astro.getNakshatraTransitions(),
                astro.getRaasiTransitions()}) {
            int[] keys = PanchangInfo.getSortedKeys(events);
            assertTrue(keys.length >= 1);
            // The first event must begin by midnight and the last must end by the next midnight,
            // so the whole day is covered.
            assertTrue(events.get(keys[0]).getStartMillis() <= utcMillis("11.01.2024 00:00"));
            assertTrue(utcMillis(events.get(keys[keys.length - 1]).endTime) >= utcMillis("12.01.2024 00:00"));
            for (int i = 0; i + 1 < keys.length; i++) {
                // Neighbouring events may differ by at most one minute either way, since the
                // strings carry minute precision.
                long gap = events.get(keys[i + 1]).getStartMillis() - utcMillis(events.get(keys[i]).endTime);
                assertTrue(events.get(keys[i]).endTime + " / " + events.get(keys[i + 1]).startTime, Math.abs(gap) <= 60000L);
            }
        }
    }
}
