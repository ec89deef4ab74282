package ch.drabelia.jasstafel.schieber;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import ch.drabelia.jasstafel.PreferencesActivity;
import ch.drabelia.jasstafel.R;
import ch.drabelia.jasstafel.common.Profiles;

public class SchieberPreferences extends PreferencesActivity {

    @Override
    protected PreferenceFragment createFragment() {
        return new SchieberPreferenceFragment();
    }

    public static class SchieberPreferenceFragment extends PreferenceFragment {

        private final Preference.OnPreferenceClickListener customListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (preference.getKey().equals("reset")) {
                    ((PreferencesActivity) getActivity()).resultAction(R.id.action_reset);
                } else {
                    Intent intent = new Intent(getActivity(), Profiles.class);
                    intent.putExtra("Name", "Schieber");
                    startActivity(intent);
                }
                return true;
            }
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getActivity().setTitle(R.string.schiebersettings);
            addPreferencesFromResource(R.xml.schieberpreferences);
            findPreference("reset").setOnPreferenceClickListener(customListener);
            findPreference("profile").setOnPreferenceClickListener(customListener);
            findPreference("PointsPerRound").setOnPreferenceChangeListener(validWatcher);
            findPreference("language").setOnPreferenceChangeListener(languageWatcher);
        }
    }
}
