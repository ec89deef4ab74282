/*
 * Robolectric tests for the start screen and the settings shared by the boards. They check that
 * each start button opens its board, and that starting the app moves values from an older
 * preference layout into per-board stores. They also check that number settings refuse bad input
 * with a toast, and that a language change restarts into MainActivity with translated labels. All
 * tests use one application context, so preferences written here are the ones the activities read.
 */
package ch.drabelia.jasstafel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.Button;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ch.drabelia.jasstafel.coiffeur.CoiffeurActivity;
import ch.drabelia.jasstafel.coiffeur.CoiffeurPreferences;
import ch.drabelia.jasstafel.runden.RundenActivity;
import ch.drabelia.jasstafel.schieber.SchieberActivity;
import ch.drabelia.jasstafel.schieber.SchieberPreferences;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The Robolectric application: SharedPreferences opened through it are the same instances the
     * activities under test open by name.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Clicks the view with the given id and returns the intent it started; getNextStartedActivity
     * removes that intent from the shadow's queue, so three clicks in a row each get their own
     * intent.
     */
    private Intent click(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startOpensEachBoard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SchieberActivity.class.getName(), click(main, R.id.schieber).getComponent().getClassName());
        assertEquals(CoiffeurActivity.class.getName(), click(main, R.id.coiffeur).getComponent().getClassName());
        assertEquals(RundenActivity.class.getName(), click(main, R.id.runden).getComponent().getClassName());
    }

    @Test
    public void startMigratesAnOldStore() {
        // Seeds the old layout before any activity runs: settings and a Coiffeur team name under
        // old keys in the default store, plus separate per-team, history and WhoBegins files.
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);
        defaults.edit().putString("GoalPoints", "3000").putString("CTeamName1", "Anna & Ben").putBoolean("reset", true).apply();
        // The team number moves from the file name into the key: "SchieberTeam2"/"Points20" is
        // expected back as "Schieber"/"Points2_20".
        context.getSharedPreferences("SchieberTeam2", 0).edit().putInt("Points20", 3).apply();
        // History entry 0 of team 2, "Pts20" = 137, is expected as "HistoryPts2_0", and "TS0" as
        // "History_TS0".
        context.getSharedPreferences("SchieberHistory", 0).edit().putInt("HistorySize", 1)
                .putInt("Pts10", 20).putInt("Pts20", 137).putLong("TS0", 99L).apply();
        // Inside the same Coiffeur file the key is rewritten in place, so "Points211" must be gone
        // and "Points2_11" hold "57".
        context.getSharedPreferences("Coiffeur", 0).edit().putString("Points211", "57").apply();
        context.getSharedPreferences("WhoBegins", 0).edit().putInt("x", 1).apply();

        // Only starting the activity is needed; the migration must run during setup, with no
        // click.
        Robolectric.buildActivity(MainActivity.class).setup();

        SharedPreferences schieber = context.getSharedPreferences("Schieber", 0);
        assertEquals("3000", schieber.getString("GoalPoints", null));
        assertEquals(3, schieber.getInt("Points2_20", 0));
        assertEquals(1, schieber.getInt("HistorySize", 0));
        assertEquals(137, schieber.getInt("HistoryPts2_0", 0));
        assertEquals(99L, schieber.getLong("History_TS0", 0));
        SharedPreferences coiffeur = context.getSharedPreferences("Coiffeur", 0);
        assertEquals("Anna & Ben", coiffeur.getString("TeamName1", null));
        assertEquals("57", coiffeur.getString("Points2_11", null));
        assertFalse(coiffeur.contains("Points211"));
        assertFalse(defaults.contains("GoalPoints") || defaults.contains("reset"));
        assertEquals(0, context.getSharedPreferences("WhoBegins", 0).getAll().size());
        // Version 2 in the default store marks the migration as done.
        assertEquals(2, defaults.getInt("Version", 0));
    }

    /**
     * Opens a preference screen and returns its PreferenceFragment from the content container.
     */
    private PreferenceFragment settings(Class<? extends PreferencesActivity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // The fragment transaction is committed asynchronously, so the main looper is idled before
        // looking the fragment up.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void settingsRefuseInvalidNumbers() {
        // The change listener is called directly, so only its verdict, the toast and the unchanged
        // text are checked, not the edit dialog.
        EditTextPreference matchPoints = (EditTextPreference) settings(CoiffeurPreferences.class).findPreference("matchPoints");
        String old = matchPoints.getText();
        // "0" is a number the setting must refuse and "abc" is no number at all; each must return
        // false, show invalidInput and leave the old text.
        for (String invalid : new String[]{"0", "abc"}) {
            // Clears earlier toasts so getTextOfLatestToast belongs to this iteration.
            ShadowToast.reset();
            assertFalse(matchPoints.getOnPreferenceChangeListener().onPreferenceChange(matchPoints, invalid));
            assertEquals(context.getString(R.string.invalidInput), ShadowToast.getTextOfLatestToast());
            assertEquals(old, matchPoints.getText());
        }
    }

    @Test
    public void otherLanguageShowsAfterRestart() {
        ListPreference language = (ListPreference) settings(SchieberPreferences.class).findPreference("language");
        // Does what the framework does: the value is stored only if the listener accepts it.
        if (language.getOnPreferenceChangeListener().onPreferenceChange(language, "de"))
            language.setValue("de");
        // The restart is expected on the application's shadow, not the settings activity's, and it
        // must target MainActivity.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Replaying the restart intent builds a new MainActivity, whose Runden button must now
        // carry the German label.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Runden", ((Button) main.findViewById(R.id.runden)).getText().toString());
    }
}
