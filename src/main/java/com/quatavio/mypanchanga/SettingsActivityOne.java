package com.quatavio.mypanchanga;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * This screen edits the shared preference keys that MainActivity reads on create: "x", "y", "g"
 * and "font_size".
 */
public class SettingsActivityOne extends PreferenceActivity {

    /** A preference value change listener that updates the preference's summary
     * to reflect its new value. */
    private static Preference.OnPreferenceChangeListener summaryUpdater = new Preference.OnPreferenceChangeListener() {
        // Returning true always accepts the new value. The listener only updates the summary text.
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Store the new value as a string
            String stringValue = newValue.toString();
            CharSequence summary = stringValue;
            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value
                // in the preference's 'entries' list (since they have separate
                // labels/values).
                ListPreference listPreference = (ListPreference) preference;
                int prefIndex = listPreference.findIndexOfValue(stringValue);
                // A value that is not among the list's entries leaves the summary empty.
                summary = prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null;
            }
            preference.setSummary(summary);
            return true;
        }
    };

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary is updated to reflect the
     * value. The summary is also immediately updated upon calling this method.
     * The exact display format is dependent on the type of preference.
     *
     * @see #summaryUpdater
     */
    private static void bindSummary(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(summaryUpdater);

        // The current value is read as a string, so these keys must be stored as strings. A
        // non-string value here throws ClassCastException.
        String stringVal = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), "");

        // Trigger the listener immediately with the preference's current value.
        summaryUpdater.onPreferenceChange(preference, stringVal);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Each key bound below must exist in this resource; otherwise findPreference returns null
        // and binding fails.
        addPreferencesFromResource(R.xml.pref_general);

        // lat, lon
        bindSummary(findPreference("x"));
        bindSummary(findPreference("y"));

        // timezone
        bindSummary(findPreference("g"));

        bindSummary(findPreference("font_size"));
    }
}
