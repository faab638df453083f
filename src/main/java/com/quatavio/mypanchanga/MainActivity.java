/*
 * Shows a swipeable daily panchanga in which each ViewPager page is one day offset from today.
 * Each page's text is built in one pass from a PanchangInfo computed for that moment and for the
 * stored location, time-zone offset and display preferences. The adapter formats sun, moon, rashi,
 * tithi, nakshatra, karana, yoga, transition and special-tithi data into one string. A fragment
 * receives that string through its arguments and shows it in a TextView. A handler task every
 * three seconds, and the pager's scroll-idle callback, ask the adapter to rebuild pages once the
 * current page's minute-of-hour changes. Font changes are saved and trigger a rebuild, while a
 * restart re-reads all preferences.
 */
package com.quatavio.mypanchanga;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quatavio.mypanchanga.AstroCalculator.AstroEvent;
import com.quatavio.mypanchanga.PanchangConstants.Karana;
import com.quatavio.mypanchanga.PanchangConstants.Nakshatra;
import com.quatavio.mypanchanga.PanchangConstants.Tithi;
import com.quatavio.mypanchanga.PanchangConstants.Weekday;
import com.quatavio.mypanchanga.PanchangConstants.Yoga;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Holds the preference values read once in onCreate; the adapter reads these fields each time it
 * builds a page, so changing a field affects only pages built afterwards.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The {@link ViewPager} that will host the tab contents.
     */
    private ViewPager viewPager;

    /**
     * Default shared preferences, read in onCreate and written by saveFontSize.
     */
    private SharedPreferences pref;

    /**
     * Latitude and longitude stay as the raw strings stored under preference keys "x" and "y" and
     * are passed unchanged to PanchangInfo.
     */
    private String latitude;
    private String longitude;
    /**
     * Parsed from the string stored under key "g"; a non-numeric string makes the Integer
     * constructor throw NumberFormatException in onCreate.
     */
    private int timeZoneOffset;

    private boolean nightMode;
    private PanchangaPagerAdapter pagerAdapter;
    /**
     * Passed to each fragment and applied as a pixel size; 0 leaves the layout's own text size.
     */
    private float fontSize;
    private Runnable refreshTask;
    private Handler handler;
    /**
     * Set in onCreate to 16dp converted to pixels for the current screen density.
     */
    private int marginPixels;
    /**
     * When true, fragments keep only the top and bottom margins and drop the left and right ones.
     */
    private boolean marginOff;
    /**
     * Cleared by onPause and onStop and set by onResume; the refresh task checks it before doing
     * any work.
     */
    private boolean resumed;

    /**
     * The parameter shadows the field, but getItem reads the field, so callers must update the
     * field first, as onOptionsItemSelected does. The value is stored as a string because onCreate
     * reads it back with getString. commit writes synchronously, and notifyDataSetChanged rebuilds
     * every page through getItemPosition.
     */
    private void saveFontSize(float fontSize) {
        SharedPreferences.Editor edt = pref.edit();
        edt.putString("font_size", String.valueOf(fontSize));
        edt.commit();
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * A pager adapter that returns a panchanga fragment for each day page.
     */
    public final class PanchangaPagerAdapter extends FragmentStatePagerAdapter {

        private Map<Integer, Fragment> fragments = new HashMap<>();
        /**
         * Position to the clock time, in millis, that the page was last built for; isMinuteChanged
         * compares against this and updates it.
         */
        private Map<Integer, Long> pageTimes = new HashMap<>();

        /**
         * Kept in step with the pager by onPageSelected; refreshCurrentPage checks only this page.
         */
        int currentPage = 0; //current page

        /**
         * With getCount returning 2 * 100, pages 0..199 cover today minus 100 days up to today
         * plus 99 days; for example page 103 is three days ahead.
         */
        int startIndex = 100; // page number for "start time" of panchanga

        public PanchangaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Compares only the minute-of-hour field "m", so 10:05 and 11:05 count as unchanged. On a
         * change it also stores the new time as the page's baseline. pageTimes must contain i,
         * because unboxing a null Long throws NullPointerException; refreshCurrentPage checks this
         * first.
         */
        private boolean isMinuteChanged(long millis, int i) {

            String newPageMinute = DateUtils.formatDate(new Date(millis), "m");
            String oldPageMinute = DateUtils.formatDate(new Date(pageTimes.get(i)), "m");

            if (!newPageMinute.equals(oldPageMinute)) {
                pageTimes.put(i, millis);
                return true;
            }

            return false;
        }

        /**
         * Recomputed from the current clock on every call, so the value moves forward as real time
         * passes.
         */
        private long getPageTime(int i) {
            return DateUtils.dayMillis(i, startIndex);
        }

        @Override
        public Fragment getItem(int position) {

            // Current time plus whole days, so each page shows the present clock time on its day
            // rather than midnight.
            long millis = DateUtils.dayMillis(position, startIndex);
            PanchangInfo panch = new PanchangInfo(getApplicationContext(), millis, timeZoneOffset, latitude, longitude);

            StringBuilder builder = new StringBuilder();

            // Grigorian date: time and position
            builder.append("[")
                    .append(DateUtils.formatDate(new Date(panch.localTime), "dd MMMM yyyy HH:mm, EEEE"))
                    .append("]. ")
                    .append(panch.getLocalizedString("coordinates")).append(" ").append(panch.getLocalizedString("lat")).append(": ").append(panch.latitude)
                    .append(", ").append(panch.getLocalizedString("lon")).append(" ").append(panch.longitude)
                    .append(", GMT: ").append(panch.timeZoneOffset).append(".\n");

            //Sun longitude [Rashi - nn deg. in xxxx]
            builder.append(panch.getLocalizedString("SUN")).append(": ");
            AstroCalculator astro = panch.astro;
            // values are calculated on first use
            if (astro.ayanamsa == 0.0) {
                astro.computeAyanamsa();
            }
            if (astro.sunLongitude == 0.0) {
                astro.updateSunLongitude();
            }
            // The summed longitude is normalized and split into 30-degree sectors for the rashi
            // index; for example 75.4 degrees gives floor(2.51) = 2.
            builder.append(AstroCalculator.formatDegrees(AstroCalculator.normalizeAngle(astro.sunLongitude + astro.ayanamsa))).append(" ").
                    append(panch.getLocalizedString("inconstellation")).append(" ").
                    append(panch.getLocalizedString(PanchangConstants.rashiName((int) Math.floor(Math.abs(AstroCalculator.normalizeAngle(astro.sunLongitude + astro.ayanamsa)) / 30)))).
                    append(".\n");

            // Sunrise, midday, sunset
            long sunrise = panch.ephemeris.getOfficialSunriseCalendarForDate(panch.calendar).getTime().getTime();
            // The official sunrise and sunset are fetched again further down for display, so both
            // calls must receive the same calendar.
            long sunset = panch.ephemeris.getOfficialSunsetCalendarForDate(panch.calendar).getTime().getTime();
            long dayLength = sunset - sunrise;
            // Midpoint of the day; for example sunrise 06:00 and sunset 18:30 give a day length of
            // 12.5 h and a zenith of 12:15.
            long zenith = sunrise + dayLength / 2;

            // The first line is placed 90 minutes before official sunrise.
            builder
                    .append("    ").append(DateUtils.formatDate(new Date(sunrise - 90 * 60 * 1000), "HH:mm")).append("  ").append(panch.getLocalizedString("Muhurta")).append("\n")
                    .append("    ").append(DateUtils.formatDate(panch.ephemeris.getCivilSunriseCalendarForDate(panch.calendar).getTime(), "HH:mm")).append("  ").append(panch.getLocalizedString("TwilightMorning")).append("\n")
                    .append("    ").append(DateUtils.formatDate(panch.ephemeris.getOfficialSunriseCalendarForDate(panch.calendar).getTime(), "HH:mm")).append("  ").append(panch.getLocalizedString("Sunrise")).append("\n")
                    .append("    ").append(DateUtils.formatDate(new Date(zenith), "HH:mm")).append("  ").append(panch.getLocalizedString("Zenith")).append("\n")
                    .append("    ").append(DateUtils.formatDate(panch.ephemeris.getOfficialSunsetCalendarForDate(panch.calendar).getTime(), "HH:mm")).append("  ").append(panch.getLocalizedString("Sunset")).append("\n")
                    .append("    ").append(DateUtils.formatDate(panch.ephemeris.getCivilSunsetCalendarForDate(panch.calendar).getTime(), "HH:mm")).append("  ").append(panch.getLocalizedString("TwilightEvening")).append("\n")
                    .append("    ").append(new SimpleDateFormat("HH:mm") {{
                        // Formatting the duration in GMT stops the local offset from shifting it;
                        // for example 45,000,000 ms prints as 12:30.
                        setTimeZone(TimeZone.getTimeZone("GMT"));
                    }}.format(new Date(dayLength))).append("  ").append(panch.getLocalizedString("DayLength")).append("\n");

            //Moon longitude
            builder.append(panch.getLocalizedString("MOON")).append(": ");
            if (astro.ayanamsa == 0.0) {
                astro.computeAyanamsa();
            }
            if (astro.moonLongitude == 0.0) {
                astro.updateMoonLongitude();
            }
            builder.append(AstroCalculator.formatDegrees(AstroCalculator.normalizeAngle(astro.moonLongitude + astro.ayanamsa))).append(". ")
                    .append(panch.getLocalizedString("Ayanamsha"))
                    .append(": ");
            if (astro.ayanamsa == 0.0) {
                astro.computeAyanamsa();
            }
            // ayanamsha as degrees, minutes and seconds
            double ayanamshaAbs = Math.abs(astro.ayanamsa);
            // Splits the magnitude into degrees, minutes and seconds, so the sign is not shown;
            // for example 24.1234 gives 24, round(0.1234 * 3600) = 444 s, minutes 7, seconds 24,
            // printed as 24 7'24".
            double degrees = Math.floor(ayanamshaAbs);
            double seconds = Math.round((ayanamshaAbs - degrees) * 3600.0);
            double minutes = Math.floor(seconds / 60.0);
            builder.append((int) degrees + " " + (int) minutes + "'" + (int) (seconds % 60.0) + "\"").append(". ")
                    .append(panch.getLocalizedString("Constellation"))
                    .append(":\n");

            // Constellations (rashis)
            int[] keys = panch.getSortedKeys(panch.raasiEvents);
            // Events are read in the key order from getSortedKeys, and each index is shown
            // 1-based.
            for (int i = 0; i < keys.length; i++) {
                AstroEvent entity = panch.raasiEvents.get(keys[i]);
                // A star marks the current raasi.
                builder.append((panch.raasi.index == entity.index ? " *" : "  ")).
                        append("[").append(entity.index + 1).append("] ").
                        append(panch.getLocalizedString(PanchangConstants.rashiName(entity.index))).append(". ").
                        append(panch.getLocalizedString("From")).append(": ").append(entity.formatStart("EEE dd MMM HH:mm")).append(", ").
                        append(panch.getLocalizedString("to")).append(": ").append(entity.formatEnd("EEE dd MMM HH:mm")).append("\n");
            }
            builder.append("\n");

            // PANCHANGA DATA
            builder.append(panch.getLocalizedString("PANCHANGA")).append(":\n");

            // Vaara (weekdays)
            builder.append("- ").append(panch.getLocalizedString("Vaara"))
                    .append(": [").append(panch.getLocalizedString(Weekday.weekdayName(panch.weekday))).append("]. ").append(panch.getLocalizedString("Planet")).append(" - ").append(panch.getLocalizedString(Weekday.weekdayPlanet(panch.weekday)))
                    .append(". ").append(panch.getLocalizedString("Color"))
                    .append(" - ").append(panch.getLocalizedString(Weekday.weekdayColor(panch.weekday))).append(".\n");

            // Vaara description
            builder.append(panch.getLocalizedString(Weekday.weekdayDescKey(panch.weekday))).append("\n");

            // Tithis information
            builder.append("- ").append(panch.getLocalizedString("Tithi")).append(":\n");
            // Tithi entries follow the same pattern as rashis, with the star marking the entry
            // whose index equals the current tithi.
            keys = panch.getSortedKeys(panch.tithiEvents);
            for (int i = 0; i < keys.length; i++) {
                AstroEvent entity = panch.tithiEvents.get(keys[i]);
                builder.append((panch.tithi.index == entity.index ? " *" : "  ")).
                        append("[").append(entity.index + 1).append("] ").
                        // tithi
                                append(panch.getLocalizedString(Tithi.tithiName(entity.index))).append(". ").
                        append(panch.getLocalizedString("From")).append(": ").append(entity.formatStart("EEE dd MMM HH:mm")).append(", ").
                        append(panch.getLocalizedString("to")).append(": ").append(entity.formatEnd("EEE dd MMM HH:mm")).append(". ").
                        // diety
                                append(panch.getLocalizedString(Tithi.tithiDeity(entity.index))).append(". ").
                        // tithi description by result
                                append(panch.getLocalizedString(Tithi.tithiGroup(entity.index))).
                        append(" [").append(panch.getLocalizedString(Tithi.tithiResult(entity.index))).append("].\n").

                        // activities
                                append("       ").append(panch.getLocalizedString("Activity")).append(": ").
                        append(panch.getLocalizedString(Tithi.tithiAction(entity.index))).
                        append("\n").

                        // tithi description by action
                                append("       ").append(panch.getLocalizedString("Actions")).append(": ").append(panch.getLocalizedString(Tithi.tithiDescKey(entity.index))).append("\n");
            }

            // Nakshatra information
            builder.append("- ").append(panch.getLocalizedString("Nakshatra")).append(":\n");
            // Nakshatra entries add a quality, names and a description line under each entry.
            keys = panch.getSortedKeys(panch.nakshatraEvents);

            for (int i = 0; i < keys.length; i++) {
                AstroEvent entity = panch.nakshatraEvents.get(keys[i]);

                builder.append((panch.nakshatra.index == entity.index) ? " *" : "  ").
                        append("[").append(entity.index + 1).append("] ").
                        append(panch.getLocalizedString(Nakshatra.nakshatraName(entity.index))).
                        append(" (").append(panch.getLocalizedString(Nakshatra.nakshatraQuality(entity.index))).append("). ").
                        append(panch.getLocalizedString("From")).append(": ").append(entity.formatStart("EEE dd MMM HH:mm")).append(", ").
                        append(panch.getLocalizedString("to")).append(": ").append(entity.formatEnd("EEE dd MMM HH:mm")).append(". ").
                        append(panch.getLocalizedString("Names")).append(": ").append(panch.getLocalizedString(Nakshatra.nakshatraNamesKey(entity.index))).append(".\n").

                        // Nakshatra description
                                append("       ").append(panch.getLocalizedString(Nakshatra.nakshatraDescKey(entity.index))).append("\n");
            }

            // Karana information
            builder.append("- ").append(panch.getLocalizedString("Karna")).append(":\n");
            // Each karana entry's description goes on its own indented line.
            keys = panch.getSortedKeys(panch.karanaEvents);
            for (int i = 0; i < keys.length; i++) {
                AstroEvent entity = panch.karanaEvents.get(keys[i]);
                builder.append((panch.karana.index == entity.index ? " *" : "  ")).
                        append("[").append(entity.index + 1).append("] ").
                                append(panch.getLocalizedString(Karana.karanaName(entity.index))).append(". ").
                                append(panch.getLocalizedString("From")).append(": ").append(entity.formatStart("EEE dd MMM HH:mm")).append(", ").
                                append(panch.getLocalizedString("to")).append(": ").append(entity.formatEnd("EEE dd MMM HH:mm")).append("\n        ").
                                append(panch.getLocalizedString(Karana.karanaDescKey(entity.index))).append("\n");
            }

            // Yoga information
            builder.append("- ").append(panch.getLocalizedString("Yoga")).append(":\n");
            // Each yoga entry's quality goes on its own indented line.
            keys = panch.getSortedKeys(panch.yogaEvents);
            for (int i = 0; i < keys.length; i++) {
                AstroEvent entity = panch.yogaEvents.get(keys[i]);
                builder.append((panch.yoga.index == entity.index ? " *" : "  ")).
                        append("[").append(entity.index + 1).append("] ").
                                append(panch.getLocalizedString(Yoga.yogaName(entity.index))).append(". ").
                                append(panch.getLocalizedString("From")).append(": ").append(entity.formatStart("EEE dd MMM HH:mm")).append(", ").
                                append(panch.getLocalizedString("to")).append(": ").append(entity.formatEnd("EEE dd MMM HH:mm")).append("\n        ").
                                append(panch.getLocalizedString(Yoga.yogaQuality(entity.index))).append("\n");
            }

            // Results information
            builder.append("- ").append(panch.getLocalizedString("Result")).append(":\n");

            // Transition times are strings, and DateUtils.parseDate returns the current time if
            // one fails to parse. The star needs localTime to fall strictly between start and end,
            // so a time exactly on a boundary is not starred.
            keys = panch.getSortedKeys(panch.transitions);
            for (int i = 0; i < keys.length; i++) {
                AstroEvent entity = panch.transitions.get(keys[i]);
                Date start = DateUtils.parseDate(entity.startTime, "dd.MM.yyyy HH:mm");
                Date end = DateUtils.parseDate(entity.endTime, "dd.MM.yyyy HH:mm");
                if (panch.localTime > start.getTime() && panch.localTime < end.getTime()) {
                    builder.append(" *");
                } else {
                    builder.append("  ");
                }
                // Unlike the other sections, the index here is printed as stored, not plus one.
                builder.append("[").append(entity.index).append("] "); // id
                // The label table is indexed by entity.index - 1, so indexes must run from 1 to 9;
                // for example 1 gives "Danger" and 3 gives "Well".
                builder.append(panch.getLocalizedString(new String[]{
                        "Danger", "FireRisk", "Well",
                        "BadResult", "Well",
                        "AdverseTime", "Well",
                        "Diseases", "Well"}[entity.index - 1])).append(". ");
                builder.append(panch.getLocalizedString("From")).append(": ").append(entity.formatStart("HH:mm")).append(", ").
                        append(panch.getLocalizedString("to")).append(": ").append(entity.formatEnd("HH:mm")).append("\n");
            }

            // The three special tithis are looked up by the string keys "dashami", "ekadashi" and
            // "shiva", and each entry is read twice, once for its start and once for its end.
            builder.append("\n");

            // Special dates
            builder.
                    append(panch.getLocalizedString("NextDasami")).append(". ").
                    append(panch.getLocalizedString("From")).append(": ").
                    append(panch.specialTithis.get("dashami").formatStart("EEE dd MMM HH:mm")).append(", ").
                    append(panch.getLocalizedString("to")).append(": ").
                    append(panch.specialTithis.get("dashami").formatEnd("EEE dd MMM HH:mm")).append("\n");

            builder.
                    append(panch.getLocalizedString("NextEkadashi")).append(". ").
                    append(panch.getLocalizedString("From")).append(": ").
                    append(panch.specialTithis.get("ekadashi").formatStart("EEE dd MMM HH:mm")).append(", ").
                    append(panch.getLocalizedString("to")).append(": ").
                    append(panch.specialTithis.get("ekadashi").formatEnd("EEE dd MMM HH:mm")).append("\n");

            builder.
                    append(panch.getLocalizedString("NextShiva")).append(". ").
                    append(panch.getLocalizedString("From")).append(": ").
                    append(panch.specialTithis.get("shiva").formatStart("EEE dd MMM HH:mm")).append(", ").
                    append(panch.getLocalizedString("to")).append(": ").
                    append(panch.specialTithis.get("shiva").formatEnd("EEE dd MMM HH:mm")).append("\n");

            //
            // end of panchanga
            //

            Fragment fragment = PanchangaFragment.newInstance(builder.toString(), fontSize, marginPixels, position, marginOff, nightMode);
            // The build time is recorded so that isMinuteChanged has a baseline for this page.
            pageTimes.put(position, millis);

            // The baseline recorded just above is what lets refreshCurrentPage rebuild this page
            // later.
            return fragment;
        }

        // -2 (POSITION_NONE): pages are recreated whenever the data set changes
        @Override
        public int getItemPosition(Object object) {
            // Returning -2 forces every page to be rebuilt when notifyDataSetChanged() is called,
            // not only the changed ones.
            return POSITION_NONE;
        }

        // Pages run both ways from startIndex: past days below it, future days above it.
        @Override
        public int getCount() {
            // 2 * 100 = 200 pages, with today at position 100.
            return 2 * startIndex;
        }


        /**
         * Rebuilds only after the current page has been built at least once and its minute-of-hour
         * has moved on. Because getItemPosition returns POSITION_NONE, the rebuild recreates every
         * loaded page, not only this one. It is called from the scroll-idle callback and from the
         * three-second handler task.
         */
        public void refreshCurrentPage() {

            // remember to update fragment time (date)
            if (pageTimes.containsKey(currentPage) && isMinuteChanged(getPageTime(currentPage), currentPage)) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * A fragment showing the panchanga text of one page.
     */
    public static final class PanchangaFragment extends Fragment {

        /**
         * Everything goes into the argument Bundle, so the framework can restore the fragment from
         * it; onCreateView reads back the same keys, and "MARGIN_LR" carries the marginOff flag.
         */
        public static PanchangaFragment newInstance(String text, float fontSize, int marginPixels, int pageNum, boolean marginOff, boolean nightMode) {
            PanchangaFragment fragment = new PanchangaFragment();

            Bundle args = new Bundle();
            args.putString("PANCHANGA", text);
            args.putFloat("FONT_SIZE", fontSize);
            args.putBoolean("NIGHT_MODE", nightMode);
            args.putInt("MARGIN_PIX", marginPixels);
            args.putInt("PAGE_NUM", pageNum);
            args.putBoolean("MARGIN_LR", marginOff);
            fragment.setArguments(args);

            return fragment;
        }

        /**
         * The framework recreates fragments through a public no-argument constructor, so it must
         * stay.
         */
        public PanchangaFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the ViewPager attaches the page view itself.
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);

            TextView textView = rootView.findViewById(R.id.section_label);

            // The cast requires the TextView's layout params to be margin layout params.
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
            boolean marginsLR = getArguments().getBoolean("MARGIN_LR");
            int marginPixels = getArguments().getInt("MARGIN_PIX");
            if (marginsLR) {
                p.setMargins(0, marginPixels, 0, marginPixels);
            } else {
                p.setMargins(marginPixels, marginPixels, marginPixels, marginPixels);
            }

            // default text color
            if (getArguments().getBoolean("NIGHT_MODE")) {
                textView.setTextColor(getResources().getColor(R.color.white));
            } else {
                textView.setTextColor(getResources().getColor(R.color.black));
            }

            String text = getArguments().getString("PANCHANGA");
            float fontSize = getArguments().getFloat("FONT_SIZE");
            textView.setText(text);
            // A font size of exactly 0 keeps the size from the layout; any other value is applied
            // in pixels.
            if (fontSize != 0)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

            return rootView;
        }
    }


    /**
     * Preferences are read before super.onCreate, and numeric ones are stored as strings and
     * parsed here, so an unparsable value throws. Each preference falls back to its string
     * resource default when unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        fontSize = new Float(pref.getString("font_size", getString(R.string.pref_font_size_def)));
        timeZoneOffset = new Integer(pref.getString("g", getString(R.string.pref_position_timezone_def)));
        latitude = pref.getString("x", getString(R.string.pref_position_latitude_def));
        longitude = pref.getString("y", getString(R.string.pref_position_longitude_def));
        nightMode = pref.getBoolean("night_mode", false);
        marginOff = pref.getBoolean("margin_off", false);

        // For example, at a density of 2.0, 16dp becomes 32 px.
        marginPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()); // convert 16dp in pixels

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Create the adapter that will return a fragment for each day page.
        pagerAdapter = new PanchangaPagerAdapter(getSupportFragmentManager());

        // goto start date
        int startDateIndex = pagerAdapter.startIndex;
        // Set to match the pager's first item, so refreshCurrentPage targets the right page before
        // any page is selected.
        pagerAdapter.currentPage = startDateIndex;

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        // goto start date
        viewPager.setCurrentItem(startDateIndex);

        // onPageSelected receives the selected page and onPageScrollStateChanged receives
        // scroll-state changes.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int no) {
                // Tracks the selected page so refreshes check the page the user is viewing.
                pagerAdapter.currentPage = no;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // fragment time (date) has changed; 0 is the idle scroll state
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Runs after each swipe settles, so a page built minutes ago is brought up to
                    // date once it comes into view.
                    pagerAdapter.refreshCurrentPage();
                }
            }
        });

        // Only the pager background is set here; each fragment picks its own text colour from its
        // night-mode argument.
        if (nightMode) {
            viewPager.setBackgroundColor(getResources().getColor(R.color.black));
        }

        // Created on the main thread, so posted runnables run there and may touch the adapter and
        // views.
        handler = new Handler();

        resumed = true;
        refreshTask = new Runnable() {
            public void run() {
                // The task re-posts itself before anything else, so it keeps running until
                // onDestroy removes it, even while paused. The resumed flag only skips the work.
                handler.postDelayed(refreshTask, 3000);
                if (resumed) {
                    pagerAdapter.refreshCurrentPage();
                }
            }
        };
        // The first run is immediate; after that the task posts itself every 3000 ms.
        handler.post(refreshTask);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // When the user comes back from settings, onRestart relaunches this activity, so the
            // new preferences take effect.
            startActivity(new Intent(this, SettingsActivityOne.class));
            return true;
        } else if (id == R.id.refresh) {
            // resume
            onRestart();
            return true;
        } else if (id == R.id.action_plus) {
            // Each step scales by 10 percent; for example 20 px becomes 22 px, and one minus step
            // brings it back to 20 px.
            fontSize *= 1.1F;
            saveFontSize(fontSize); // save to preference;
            return true;
        } else if (id == R.id.action_minus) {
            fontSize /= 1.1F;
            saveFontSize(fontSize); // save to preference;
            return true;
        }

        // Unhandled items go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing clears the flag, but the handler keeps posting the task.
        resumed = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Also called directly by the refresh menu item. It starts a fresh MainActivity that
        // re-reads preferences and rebuilds the pager, then finish closes this instance so only
        // one remains.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the next three-second run refresh the current page again.
        resumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared again on stop.
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending callback ends the self-posting loop; without it the task would keep
        // running against a destroyed activity.
        handler.removeCallbacks(refreshTask);
    }

}
