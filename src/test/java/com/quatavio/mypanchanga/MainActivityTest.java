/*
 * Drives the app through MainActivity in Robolectric with the Dhaka zone set. Each test launches
 * the activity and reads the visible page's text, size, colours or margins via Start.pageView, or
 * reads the stored preferences. The main looper must be idled after each pager move or menu click
 * before the page is read.
 */
package com.quatavio.mypanchanga;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's jobs, each through MainActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The default shared preferences that the app reads. Writes here with commit() before a launch
     * change what the app shows.
     */
    private SharedPreferences pref;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone(Start.DEVICE_ZONE));
        pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Today's date line, offset by whole days, as the page's first line begins.
     */
    private static String dateLine(int daysFromNow) {
        return "[" + DateUtils.formatDate(new Date(System.currentTimeMillis() + daysFromNow * 86400000L), "dd MMMM yyyy");
    }

    /**
     * Counts the lines in one section that begin with " *[". With -1 as the split limit, trailing
     * pieces are kept, so for example "x\n *[a\n *[b" gives 3 pieces and a count of 2.
     */
    private static int starredIn(String text, String section, String next) {
        String part = text.substring(text.indexOf(section), text.indexOf(next));
        return part.split("\n \\*\\[", -1).length - 1;
    }

    @Test
    public void startPageShowsNowWithEverySection() throws Exception {
        String text = Start.pageText(Start.launch());

        // With no stored settings, the page shows Dhaka's coordinates and offset, which serve as
        // the defaults.
        assertTrue(text, text.startsWith(dateLine(0)));
        for (String part : new String[]{"lat: 23.81, lon 90.41, GMT: 6", "Sun: ", "Brahma muhurta", "Morning twilight",
                "Sunrise", "Zenith", "Sunset", "Evening twilight", "Day length", "Moon: ", "Ayanamsa: ",
                "Moon in the raasis:", "- Vaara: [", "- Result:\n", "Next Dashami. From: ", "Next Ekadashi. From: ",
                "Next Shivaratri. From: "}) {
            assertTrue(part, text.contains(part));
        }
        // Exactly one entry per section carries the star.
        assertEquals(1, starredIn(text, "- Tithi:", "- Nakshatra:"));
        assertEquals(1, starredIn(text, "- Nakshatra:", "- Karana:"));
        assertEquals(1, starredIn(text, "- Karana:", "- Yoga:"));
        assertEquals(1, starredIn(text, "- Yoga:", "- Result:"));
    }

    @Test
    public void swipingShowsAnotherDay() throws Exception {
        // Item 100 is today, as the pageTimes key used below also shows, so item 97 is three days
        // earlier.
        Activity activity = Start.launch();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(97);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Start.pageText(activity).startsWith(dateLine(-3)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pageIsRebuiltOnceItsMinuteHasChanged() throws Exception {
        Activity activity = Start.launch();
        ViewPager pager = activity.findViewById(R.id.container);
        // pageTimes is private to the adapter and is reached by reflection. Each entry is a page
        // index mapped to the time at which that page was built.
        Field field = MainActivity.PanchangaPagerAdapter.class.getDeclaredField("pageTimes");
        field.setAccessible(true);
        Map<Integer, Long> pageTimes = (Map<Integer, Long>) field.get(pager.getAdapter());

        TextView page = Start.pageView(activity);
        // A build time of now keeps the same minute, so after three seconds the same view must
        // still be shown.
        pageTimes.put(100, System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertSame(page, Start.pageView(activity));

        // Backdating the build time by two minutes makes the page stale, so it must be replaced by
        // a new view.
        pageTimes.put(100, System.currentTimeMillis() - 120000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotSame(page, Start.pageView(activity));
    }

    @Test
    public void settingsShowStoredValuesAsSummaries() throws Exception {
        // Only latitude and the GMT offset are stored. Longitude and font size must show their
        // defaults, 90.41 and 40.
        pref.edit().putString("x", "51.5").putString("g", "3").commit();
        Activity main = Start.launch();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivityOne settings = Robolectric.buildActivity(SettingsActivityOne.class, intent).setup().get();

        assertEquals("51.5", settings.findPreference("x").getSummary());
        assertEquals("90.41", settings.findPreference("y").getSummary());
        assertEquals("3", settings.findPreference("g").getSummary());
        assertEquals("40", settings.findPreference("font_size").getSummary());
        assertTrue(settings.findPreference("night_mode") != null && settings.findPreference("margin_off") != null);

        Preference latitude = settings.findPreference("x");
        // Calling the listener directly must update the summary to the new value.
        latitude.getOnPreferenceChangeListener().onPreferenceChange(latitude, "12.25");
        assertEquals("12.25", latitude.getSummary());
    }

    @Test
    public void refreshRestartsWithNewPreferences() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = first.get();
        pref.edit().putString("x", "10.5").commit();
        shadowOf(activity).clickMenuItem(R.id.refresh);

        // Refresh finishes this activity and starts MainActivity again, so the new instance reads
        // the changed latitude.
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        first.pause().stop().destroy();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Start.pageText(second.get()).contains("lat: 10.5,"));

        // Destroyed activities leave no refresh task behind on the main looper.
        second.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After destroy and ten idle seconds no task remains queued, so no repeating refresh
        // outlives the activity.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void plusAndMinusScaleTheText() throws Exception {
        Activity activity = Start.launch();
        assertEquals(40f, Start.pageView(activity).getTextSize(), 0.01f);

        // Plus raises the stored size by 4, from 40 to 44, and minus restores 40. Both the
        // preference and the view follow.
        shadowOf(activity).clickMenuItem(R.id.action_plus);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(44f, Float.parseFloat(pref.getString("font_size", null)), 0.01f);
        assertEquals(44f, Start.pageView(activity).getTextSize(), 0.01f);

        shadowOf(activity).clickMenuItem(R.id.action_minus);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40f, Float.parseFloat(pref.getString("font_size", null)), 0.01f);
        assertEquals(40f, Start.pageView(activity).getTextSize(), 0.01f);
    }

    @Test
    public void fontSizeZeroKeepsTheLayoutSize() throws Exception {
        pref.edit().putString("font_size", "0").commit();
        Activity activity = Start.launch();

        // A size of 0 leaves the text at the size that a plain TextView gets.
        assertEquals(new TextView(activity).getTextSize(), Start.pageView(activity).getTextSize(), 0.01f);
    }

    @Test
    public void nightModeAndMarginsOff() throws Exception {
        Activity day = Start.launch();
        TextView text = Start.pageView(day);
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) text.getLayoutParams();
        // Day mode has equal nonzero top and left margins and black text.
        int margin = margins.topMargin;
        assertTrue(margin > 0);
        assertEquals(margin, margins.leftMargin);
        assertEquals(Color.BLACK, text.getCurrentTextColor());

        pref.edit().putBoolean("night_mode", true).putBoolean("margin_off", true).commit();
        Activity night = Start.launch();
        text = Start.pageView(night);
        margins = (ViewGroup.MarginLayoutParams) text.getLayoutParams();
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        // Night mode gives white text on a black pager, and margin_off clears only the side
        // margins, leaving the top margin unchanged.
        assertEquals(Color.BLACK, ((ColorDrawable) night.findViewById(R.id.container).getBackground()).getColor());
        assertEquals(0, margins.leftMargin);
        assertEquals(0, margins.rightMargin);
        assertEquals(margin, margins.topMargin);
    }
}
