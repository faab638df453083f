package com.quatavio.mypanchanga;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here, where Robolectric is its host: it launches what the launcher intent names,
 * as Android would, lets the main looper run and prints the text of the page on screen.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The device clock is in the default place's zone (Dhaka, GMT+6 all year). */
    static final String DEVICE_ZONE = "Asia/Dhaka";

    @Test
    public void start() throws Exception {
        // Set before launch, because the page is built during launch and its dates come out in
        // whatever zone is the default then.
        TimeZone.setDefault(TimeZone.getTimeZone(DEVICE_ZONE));
        Activity activity = launch();
        System.out.println(pageText(activity));
    }

    /** Starts the package's launcher activity with its launcher intent and runs the main looper. */
    static Activity launch() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity, which would fail on the next line.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // would.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Runs the work posted during setup, such as fragment transactions, so the pager's pages
        // have views before anything reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The TextView of the page that the pager shows. */
    static TextView pageView(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.container);
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // The manager can also hold neighbouring pages; only the one whose PAGE_NUM is the
            // pager's current item, and whose view exists, counts.
            if (fragment.getArguments().getInt("PAGE_NUM") == pager.getCurrentItem() && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.section_label);
            }
        }
        // Reached when the current page's fragment has not created its view yet.
        throw new IllegalStateException("no page on screen");
    }

    static String pageText(Activity activity) {
        return pageView(activity).getText().toString();
    }
}
