/*
 * Hosts the preference fragment under a toolbar with an up arrow. The nested fragment inflates the
 * preferences from XML and turns a click on the tracking-method entry into a start of
 * TrackingMethodActivity. The activity adds that fragment only on first creation.
 */
package quanovex.biz.pushupcounter;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.appbar.MaterialToolbar;

import quanovex.biz.pushupcounter.base.BaseActivity;
import quanovex.biz.pushupcounter.settings.tracking.TrackingMethodActivity;

/**
 * Shows the app preferences: beep on push-up, measurement units and the tracking method, which
 * opens its own screen.
 */
public class SettingsActivity extends BaseActivity {

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);

            // The preference is looked up by its key string; if the XML has no entry with that
            // key, no click handler is set.
            Preference trackingMethod = findPreference(getString(R.string.pref_key_tracking_method));
            if (trackingMethod != null) {
                trackingMethod.setOnPreferenceClickListener(preference -> {
                    // Passes false and the short description string to the tracking screen;
                    // returning true marks the click as handled.
                    TrackingMethodActivity.start(requireContext(), false,
                            R.string.pref_tracking_method_description_short);
                    return true;
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_appbar);
        MaterialToolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        setTitle(R.string.settings_title);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentContainer, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow simply finishes this screen and returns to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
