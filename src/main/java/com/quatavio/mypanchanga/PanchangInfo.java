/*
 * Builds one day's panchanga for a given instant, time-zone offset in hours and coordinates, and
 * keeps the results in package-visible fields. The constructor moves the instant into the target
 * zone and asks an AstroCalculator for the current yoga, raasi, tithi, nakshatra, karana and
 * weekday and their transition maps. It then merges tithi, nakshatra and raasi start times into
 * time-ordered segments with a summary for each. Last, it scans forward to record the first
 * dashami, ekadashi and 28th tithi it meets. getLocalizedString resolves a string resource name
 * through the stored Context.
 */
package com.quatavio.mypanchanga;

import android.content.Context;
import android.content.res.Resources;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public final class PanchangInfo {

    Calendar calendar;
    private Context context;
    String latitude;
    String longitude;
    int timeZoneOffset;
    long localTime;
    AstroCalculator astro;
    AstroCalculator.AstroEvent yoga;
    AstroCalculator.AstroEvent raasi;
    AstroCalculator.AstroEvent tithi;
    AstroCalculator.AstroEvent nakshatra;
    AstroCalculator.AstroEvent karana;
    int weekday;
    Map<Integer, AstroCalculator.AstroEvent> nakshatraEvents;
    Map<Integer, AstroCalculator.AstroEvent> tithiEvents;
    Map<Integer, AstroCalculator.AstroEvent> raasiEvents;
    Map<Integer, AstroCalculator.AstroEvent> karanaEvents;
    Map<Integer, AstroCalculator.AstroEvent> yogaEvents;
    Map<Integer, AstroCalculator.AstroEvent> transitions;
    Map<String, AstroCalculator.AstroEvent> specialTithis;
    SunriseSunsetCalculator ephemeris;

    public PanchangInfo(final Context context, final long currentMillis, final int timeZoneOffset, final String latitude, final String longitude) {
        this.timeZoneOffset = timeZoneOffset;
        this.latitude = latitude;
        this.longitude = longitude;
        this.context = context;

        // Date.getTimezoneOffset gives the device zone's offset in minutes, positive west of UTC.
        // Adding that offset and then the target offset makes localTime show the target wall clock
        // when read in the device zone. For example, a device at UTC+1 with a target of 5 hours
        // adds -3600000 + 18000000 ms.
        int currTimeOffset = new Date(currentMillis).getTimezoneOffset() * 60 * 1000;

        this.localTime = currentMillis + currTimeOffset + timeZoneOffset * 60 * 60 * 1000;

        long startOfTheCurrDay = DateUtils.toGmtMillis(new Date(this.localTime));

        Location location = new Location(this.latitude, this.longitude);
        calendar = Calendar.getInstance();
        calendar.setTime(new Date(this.localTime));

        ephemeris = new SunriseSunsetCalculator(location, TimeZone.getTimeZone("GMT"));

        this.astro = new AstroCalculator(this.localTime, timeZoneOffset);


        this.yoga = this.astro.computeYoga();
        this.raasi = this.astro.computeRaasi();

        this.tithi = this.astro.computeTithi();
        this.nakshatra = this.astro.computeNakshatra();

        this.karana = this.astro.computeKarana();

        this.weekday = this.astro.weekday;

        this.nakshatraEvents = this.astro.getNakshatraTransitions();
        this.tithiEvents = this.astro.getTithiTransitions();
        this.raasiEvents = this.astro.getRaasiTransitions();

        this.karanaEvents = this.astro.getKarnaTransitions();
        this.yogaEvents = this.astro.getYogaTransitions();

        // Start times of the day and of every tithi, nakshatra and raasi change after it
        final Map<Long, Long> intervals = new HashMap<>();


        // The day start is always a key, so intervals is never empty and the sorted block below
        // always runs. Keys double as values, so the map acts as a set and equal start times
        // collapse into one segment.
        intervals.put(startOfTheCurrDay, startOfTheCurrDay);


        if (this.tithiEvents.size() > 0) {
            for (Map.Entry<Integer, AstroCalculator.AstroEvent> entry : this.tithiEvents.entrySet()) {
                final AstroCalculator.AstroEvent event = entry.getValue();
                // Only changes starting at or after the day start become boundaries; the boundary
                // is reparsed from startTime at minute precision.
                if (startOfTheCurrDay <= event.getStartMillis()) {
                    long intervalTime = DateUtils.parseDate(event.startTime, "dd.MM.yyyy HH:mm").getTime();
                    intervals.put(intervalTime, intervalTime);
                }
            }
        }

        if (this.nakshatraEvents.size() > 0) {
            for (Map.Entry<Integer, AstroCalculator.AstroEvent> entry : this.nakshatraEvents.entrySet()) {
                final AstroCalculator.AstroEvent event = entry.getValue();
                if (startOfTheCurrDay <= event.getStartMillis()) {
                    long intervalTime = DateUtils.parseDate(event.startTime, "dd.MM.yyyy HH:mm").getTime();
                    intervals.put(intervalTime, intervalTime);
                }
            }
        }

        if (this.raasiEvents.size() > 0) {
            for (Map.Entry<Integer, AstroCalculator.AstroEvent> entry : this.raasiEvents.entrySet()) {
                final AstroCalculator.AstroEvent event = entry.getValue();
                if (startOfTheCurrDay <= event.getStartMillis()) {
                    long intervalTime = DateUtils.parseDate(event.startTime, "dd.MM.yyyy HH:mm").getTime();
                    intervals.put(intervalTime, intervalTime);
                }
            }
        }


        if (intervals.size() > 0) {
            final Map<Long, Long> sortedMap = new TreeMap<>(intervals);
            int count = 0;
            this.transitions = new HashMap<>();

            for (Map.Entry<Long, Long> entry : sortedMap.entrySet()) {
                final long intervalTime = entry.getKey();
                // Each segment is summarised at 2 minutes (120000 ms) past its boundary rather
                // than at the boundary instant.
                final AstroCalculator.AstroEvent event = new AstroCalculator(intervalTime + 2 * 60 * 1000, timeZoneOffset).computeSummaryIndex();
                final String dataTextString = DateUtils.formatDate(new Date(intervalTime), "dd.MM.yyyy HH:mm Z");
                event.startTime = dataTextString;
                this.transitions.put(count, event);
                // The previous segment ends where this one starts. For example, boundaries at
                // 00:00, 07:15 and 19:40 give segments 00:00–07:15, 07:15–19:40 and 19:40 to the
                // day's end.
                if (count > 0) {
                    AstroCalculator.AstroEvent st = this.transitions.get(count - 1);
                    st.endTime = dataTextString;
                    this.transitions.put(count - 1, st);
                }
                // The last segment ends 86400000 ms (24 hours) after the day start; with a single
                // boundary, segment 0 is both first and last and gets this end.
                if (count == intervals.size() - 1) {
                    AstroCalculator.AstroEvent st = this.transitions.get(count);
                    st.endTime = DateUtils.formatDate(new Date(startOfTheCurrDay + 86400000L), "dd.MM.yyyy HH:mm Z");
                    this.transitions.put(count, st);
                }
                count++;
            }
        }

        // Step through the coming days to find the next tithis looked up by key
        int lastTithiNumber = 0;
        this.specialTithis = new HashMap<>();
        // startOfTheCurrDay becomes a moving cursor here, so this loop must stay after the segment
        // building, which needs its original value.
        for (int i = 0; i < 45; i++) {

            AstroCalculator astro = new AstroCalculator(startOfTheCurrDay, timeZoneOffset);
            AstroCalculator.AstroEvent receivedTithi = astro.computeTithi();
            final int tithiNumber = receivedTithi.index + 1;

            if (lastTithiNumber == 0) {
                lastTithiNumber = tithiNumber - 1;
            }
            // lastTithiNumber becomes the previous sample's number plus 2; on the first step it is
            // primed to the current number minus 1, so the test below cannot match and the cursor
            // moves forward.
            lastTithiNumber += 2;


            // When one day's step jumps two numbers, such as 5 then 7, the cursor moves back 12
            // hours (43200000 ms) so the next sample can land in the skipped tithi; otherwise it
            // advances one day.
            if (tithiNumber == lastTithiNumber) {
                startOfTheCurrDay = startOfTheCurrDay - 43200000L;
            } else {
                startOfTheCurrDay = startOfTheCurrDay + 86400000L;
            }
            lastTithiNumber = tithiNumber;
            // Since tithiNumber is index + 1, the numbers 10 and 25 are indices 9 and 24, both
            // "Dasami". The containsKey check keeps the first match found, and a key stays absent
            // if no step matches.
            if ((tithiNumber == 10 || tithiNumber == 25) && !this.specialTithis.containsKey("dashami")) {
                this.specialTithis.put("dashami", receivedTithi);
            }
            if ((tithiNumber == 11 || tithiNumber == 26) && !this.specialTithis.containsKey("ekadashi")) {
                this.specialTithis.put("ekadashi", receivedTithi);
            }

            if ((tithiNumber == 28) && !this.specialTithis.containsKey("shiva")) {
                this.specialTithis.put("shiva", receivedTithi);
            }
        }

    }

    /**
     * Unboxes each key into an int array and sorts it ascending, whatever the map's iteration
     * order; an empty map gives an empty array.
     */
    static int[] getSortedKeys(Map<Integer, AstroCalculator.AstroEvent> events) {
        int[] result = new int[events.size()];
        int i = 0;

        for (Map.Entry<Integer, AstroCalculator.AstroEvent> entry : events.entrySet()) {
            result[i++] = entry.getKey();
        }

        Arrays.sort(result);
        return result;
    }

    public final String getLocalizedString(final String name) {
        Resources resources = this.context.getResources();
        // getIdentifier returns 0 when no string resource has this name, and getString then throws
        // Resources.NotFoundException.
        int resId = resources.getIdentifier(name, "string", this.context.getPackageName());
        return resources.getString(resId);
    }
}
