/*
 * Hosts the update-settings fragment. That fragment listens for changes to the two auto-update
 * keys and queues EsavlUpdater work with cause SettingChanged. Its "update_now" entry queues the
 * work with cause Manual and shows the last update time as its summary. All updater work is
 * enqueued with the application context, so it is not tied to this screen.
 */
package fenteza.transport.app.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.att.android.tfa.R;

import java.util.Date;

import fenteza.transport.app.model.data.LocalPrefs;
import fenteza.transport.app.services.EsavlUpdater;
import fenteza.transport.app.ui.activity.base.BaseActivity;

/**
 * The update settings: automatic update on or off, Wi-Fi only, and an update now.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // A restored fragment comes back from the fragment manager, so it is only added on first
        // creation.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }

    /**
     * The preferences live in the default SharedPreferences, where LocalPrefs reads them. A change
     * asks the updater to run again; "update now" runs it whatever the settings.
     */
    public static class SettingsFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            Preference updateNow = findPreference("update_now");
            // A value of 0 or below leaves the summary as defined in the preferences XML.
            long lastUpdate = LocalPrefs.getLast_updated_at_DateTime(getActivity());
            if (lastUpdate > 0) {
                // The date and the time are formatted separately with the user's locale formats
                // and joined with a space.
                updateNow.setSummary(DateFormat.getDateFormat(getActivity()).format(new Date(lastUpdate)) + " "
                        + DateFormat.getTimeFormat(getActivity()).format(new Date(lastUpdate)));
            }
            updateNow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The application context is used so that queued work does not hold this
                    // activity.
                    EsavlUpdater.enqueueWork(getActivity().getApplicationContext(), EsavlUpdater.UpdateCause.Manual, true, false);
                    Toast.makeText(getActivity(), R.string.update_in_background, Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            // The listener is registered only between onResume and onPause, so changes made while
            // the screen is paused queue no work.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the two auto-update keys trigger work; changes to any other key are ignored.
            if (LocalPrefs.auto_update_enabled.equals(key) || LocalPrefs.auto_update_enabled_only_wifi.equals(key)) {
                EsavlUpdater.enqueueWork(getActivity().getApplicationContext(), EsavlUpdater.UpdateCause.SettingChanged, false, false);
            }
        }
    }
}
