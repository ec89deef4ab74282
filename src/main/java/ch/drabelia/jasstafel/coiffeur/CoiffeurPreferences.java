/*
 * Settings screen for the Coiffeur board, handed to PreferencesActivity as a PreferenceFragment.
 * onCreate loads the XML preferences and attaches listeners that start a reset or the profile
 * screen, keep the summaries of match points, bonus and malus values and "den10" in step with
 * their values, and offer to adjust match points and the match bonus when the two disagree. Edited
 * values pass through validWatcher before any summary changes. The match points and den10
 * listeners run once at creation so that the summaries show before any change.
 */
package ch.drabelia.jasstafel.coiffeur;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import ch.drabelia.helpers.SimpleAlertDialog;
import ch.drabelia.jasstafel.PreferencesActivity;
import ch.drabelia.jasstafel.R;
import ch.drabelia.jasstafel.common.Profiles;

public class CoiffeurPreferences extends PreferencesActivity {

    @Override
    protected PreferenceFragment createFragment() {
        return new CoiffeurPreferenceFragment();
    }

    public static class CoiffeurPreferenceFragment extends PreferenceFragment {

        private final Preference.OnPreferenceClickListener customListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // "reset" asks the hosting activity to run the reset action id; "profile" opens
                // the Profiles screen with the Name extra "Coiffeur".
                if (preference.getKey().equals("reset")) {
                    ((PreferencesActivity) getActivity()).resultAction(R.id.action_reset);
                } else if (preference.getKey().equals("profile")) {
                    Intent intent = new Intent(getActivity(), Profiles.class);
                    intent.putExtra("Name", "Coiffeur");
                    startActivity(intent);
                }
                return true;
            }
        };

        private final Preference.OnPreferenceChangeListener matchPointsListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object val) {
                // preference is null for the initial call from onCreate
                if (preference != null && !validWatcher.onPreferenceChange(preference, val))
                    return false;
                // The summary is built from the incoming value, before it is stored.
                String v = (String) val;
                String bonusinfo = getString(R.string.matchBonusInfo);
                findPreference("matchBonus").setSummary(String.format(bonusinfo, v));
                // 257 with the bonus checked offers to uncheck the bonus; the new value is
                // accepted whether or not the user confirms.
                if (v.equals("257") && ((CheckBoxPreference) findPreference("matchBonus")).isChecked()) {
                    FragmentManager fm = getFragmentManager();
                    SimpleAlertDialog dialog = new SimpleAlertDialog();
                    dialog.setMessage(getString(R.string.resetMatchBonus));
                    dialog.setCallback(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((CheckBoxPreference) findPreference("matchBonus")).setChecked(false);
                        }
                    });
                    dialog.show(fm, getString(R.string.activatedBonus));
                }
                return true;
            }
        };

        private final Preference.OnPreferenceClickListener den10Listener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String x = ((EditTextPreference) findPreference("matchBonusVal")).getText();
                String y = ((EditTextPreference) findPreference("matchMalusVal")).getText();
                // When checked, each summary shows the value and its tenth by integer division,
                // e.g. 75 with 7; when unchecked, it shows the raw text.
                if (((CheckBoxPreference) preference).isChecked()) {
                    String rounded = getString(R.string.matchBonusRounded);
                    int xi = Integer.valueOf(x);
                    findPreference("matchBonusVal").setSummary(String.format(rounded, xi, xi/10));
                    xi = Integer.valueOf(y);
                    findPreference("matchMalusVal").setSummary(String.format(rounded, xi, xi/10));
                } else {
                    findPreference("matchBonusVal").setSummary(x);
                    findPreference("matchMalusVal").setSummary(y);
                }
                return true;
            }
        };

        private final Preference.OnPreferenceChangeListener matchPointsValListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object val) {
                // Called before the new value is stored; validWatcher stores it, so the summaries
                // rebuilt below read the new text.
                if (preference != null && !validWatcher.onPreferenceChange(preference, val))
                    return false;
                // if checkbox den10 is not activated, just change summary
                den10Listener.onPreferenceClick(findPreference("den10"));
                return true;
            }
        };

        private final Preference.OnPreferenceChangeListener matchBonusListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object val) {
                boolean new_bonus = (boolean) val;
                boolean old_bonus = ((CheckBoxPreference) preference).isChecked();
                // Only a real toggle matters; if the new value equals the current state, no dialog
                // appears.
                boolean points_matter = new_bonus != old_bonus;
                EditTextPreference p = (EditTextPreference) findPreference("matchPoints");
                if (points_matter) {
                    String default_points;
                    // Turning the bonus on suggests 157 match points, turning it off 257; the
                    // dialog appears only when the stored points differ, and confirming sets them
                    // and refreshes the bonus summary.
                    if (new_bonus)
                        default_points = "157";
                    else
                        default_points = "257";
                    if (!p.getText().equals(default_points)) {
                        FragmentManager fm = getFragmentManager();
                        SimpleAlertDialog dialog = new SimpleAlertDialog();
                        dialog.setMessage(String.format(getString(R.string.resetMatchPoints), default_points));
                        final String points = default_points;
                        dialog.setCallback(new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ((EditTextPreference) findPreference("matchPoints")).setText(points);
                                String bonusinfo = getString(R.string.matchBonusInfo);
                                 findPreference("matchBonus").setSummary(String.format(bonusinfo, points));
                            }
                        });
                        int id = new_bonus ? R.string.activatedBonus : R.string.deactivatedBonus;
                        dialog.show(fm, getString(id));
                    }
                }
                return true; // accept even if the alertbox is canceled
            }
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getActivity().setTitle(R.string.coiffeursettings);
            addPreferencesFromResource(R.xml.coiffeurpreferences);

            // Both click keys share one listener, which tells them apart by key.
            findPreference("reset").setOnPreferenceClickListener(customListener);
            findPreference("profile").setOnPreferenceClickListener(customListener);
            findPreference("matchPoints").setOnPreferenceChangeListener(matchPointsListener);
            findPreference("matchBonus").setOnPreferenceChangeListener(matchBonusListener);
            findPreference("matchBonusVal").setOnPreferenceChangeListener(matchPointsValListener);
            findPreference("matchMalusVal").setOnPreferenceChangeListener(matchPointsValListener);
            findPreference("den10").setOnPreferenceClickListener(den10Listener);
            findPreference("language").setOnPreferenceChangeListener(languageWatcher);

            // manually activate once so information shows up without delay
            matchPointsListener.onPreferenceChange(null, ((EditTextPreference) findPreference("matchPoints")).getText());
            // Runs with the current "den10" preference so the bonus and malus summaries match its
            // state from the start.
            den10Listener.onPreferenceClick(findPreference("den10"));
        }
    }
}
