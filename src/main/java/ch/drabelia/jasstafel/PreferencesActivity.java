/*
 * Base for settings screens whose PreferenceFragment comes from the subclass through
 * createFragment. The fragment is put into the content view in onCreate and again in every
 * onResume. Opening, menu items and back navigation all use paired slide and fade animations.
 * onCreate stores this instance in a static field so that the two static listeners can reach a
 * Context. validWatcher checks numeric entries, and languageWatcher starts MainActivity.
 */
package ch.drabelia.jasstafel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import ch.drabelia.helpers.Utils;

public abstract class PreferencesActivity extends AppCompatActivity {

    /**
     * Hands the action code back to the starting activity as the "Action" extra with RESULT_OK,
     * then closes this screen.
     */
    public void resultAction(int action) {
        Intent result = new Intent();
        result.putExtra("Action", action);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        overridePendingTransition(R.anim.translate_left_in, R.anim.fade_out);
        // Must be set before any listener fires; the most recently created screen is the one the
        // listeners use.
        activity = this;
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, createFragment())
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.setCommonPreferences(this);
        // Replaced again on each resume so the page is rebuilt from current values; at launch,
        // onCreate and then onResume build it twice.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, createFragment())
                .commit();
    }

    protected abstract PreferenceFragment createFragment();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preferencemenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item closes the screen, using the reverse of the opening animation.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.translate_left_out);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.translate_left_out);
    }

    private static Activity activity;

    /**
     * Accepts only whole numbers: for "matchMalusVal" the value must be 0 or less (for example,
     * "-20" gives -1*-20=20>=0 and is accepted, while "5" is rejected), and for any other key it
     * must be at least 1, so "0" is rejected.
     */
    protected static final Preference.OnPreferenceChangeListener validWatcher = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            try {
                boolean negativ = preference.getKey().equals("matchMalusVal");
                int factor = negativ ? -1 : 1;
                int min = negativ ? 0 : 1;
                if (!newValue.equals("") && factor * Integer.valueOf((String) newValue) >= min) {
                    ((EditTextPreference) preference).setText(String.valueOf(Integer.valueOf((String) newValue)));               // value must be stored as string
                    return true;
                }
            } catch (NumberFormatException e) {
            }
            // Reached for empty, non-numeric or out-of-range input; returning false keeps the
            // previous value.
            Toast.makeText(PreferencesActivity.activity.getApplicationContext(), R.string.invalidInput, Toast.LENGTH_SHORT).show();
            return false;
        }
    };

    /**
     * Starts MainActivity on every change of this preference and always accepts the new value.
     */
    protected static final Preference.OnPreferenceChangeListener languageWatcher = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
            return true;
        }
    };
}
