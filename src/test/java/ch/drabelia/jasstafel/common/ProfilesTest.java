/*
 * Robolectric tests for the Profiles screen, reached from a board's settings. A profile is added
 * and switched to, and a team name is set on the board. Switching back and forth must then restore
 * each profile's own stored data. Empty or existing profile names must be refused with a toast.
 * Each read of the team name builds and closes a fresh SchieberActivity, so it shows what is
 * stored at that moment.
 */
package ch.drabelia.jasstafel.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ch.drabelia.jasstafel.PreferencesActivity;
import ch.drabelia.jasstafel.R;
import ch.drabelia.jasstafel.coiffeur.CoiffeurPreferences;
import ch.drabelia.jasstafel.schieber.SchieberActivity;
import ch.drabelia.jasstafel.schieber.SchieberPreferences;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    /**
     * Opens the given settings screen, fires its profile preference, checks the Name extra and
     * builds Profiles from the resulting intent.
     */
    private Profiles openFromSettings(Class<? extends PreferencesActivity> screen, String name) {
        Activity settings = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Preference profile = ((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content)).findPreference("profile");
        // The click listener is called directly, not through a tap on the list row.
        profile.getOnPreferenceClickListener().onPreferenceClick(profile);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(name, intent.getStringExtra("Name"));
        return Robolectric.buildActivity(Profiles.class, intent).setup().get();
    }

    /**
     * Types the name and presses add; whether it is refused is left to the caller to check.
     */
    private void add(Profiles profiles, String name) {
        ((EditText) profiles.findViewById(R.id.name)).setText(name);
        profiles.findViewById(R.id.add).performClick();
    }

    /**
     * Clicks every list row whose item equals the name; if none matches, nothing happens.
     */
    private void switchTo(Profiles profiles, String name) {
        ListView list = profiles.findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).equals(name))
                list.performItemClick(null, i, i);
    }

    /**
     * A new board per call, closed afterwards, reads the team name from whatever profile is active
     * at that moment.
     */
    private String boardTeamName1() {
        try (ActivityController<SchieberActivity> board = Robolectric.buildActivity(SchieberActivity.class).setup()) {
            return ((TextView) board.get().findViewById(R.id.teamName1)).getText().toString();
        }
    }

    @Test
    public void switchKeepsEachProfilesSettings() {
        // Written before any profile is added, so "Bea" belongs to the Standard profile.
        RuntimeEnvironment.getApplication().getSharedPreferences("Schieber", 0).edit().putString("TeamName1", "Bea").apply();
        Profiles profiles = openFromSettings(SchieberPreferences.class, "Schieber");
        add(profiles, "Friday");
        switchTo(profiles, "Friday");

        try (ActivityController<SchieberActivity> board = Robolectric.buildActivity(SchieberActivity.class).setup()) {
            // The team name field reacts to a touch down, so a raw ACTION_DOWN event is dispatched
            // instead of a click.
            board.get().findViewById(R.id.teamName1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment dialog = (DialogFragment) board.get().getFragmentManager().findFragmentByTag(board.get().getString(R.string.enterteamname));
            ((EditText) dialog.getDialog().findViewById(R.id.edit)).setText("Anna");
            dialog.getDialog().findViewById(R.id.button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // "Anna" was set while Friday was active, so switching to Standard must bring back "Bea",
        // and switching to Friday must bring back "Anna".
        assertEquals("Anna", boardTeamName1());
        switchTo(profiles, "Standard");
        assertEquals("Bea", boardTeamName1());
        switchTo(profiles, "Friday");
        assertEquals("Anna", boardTeamName1());
        // The active profile's name is kept under ActiveProfile in the board's profiles file.
        assertEquals("Friday", RuntimeEnvironment.getApplication().getSharedPreferences("SchieberProfiles", 0).getString("ActiveProfile", null));
    }

    @Test
    public void emptyOrExistingNamesAreRefused() {
        Profiles profiles = openFromSettings(CoiffeurPreferences.class, "Coiffeur");
        add(profiles, "");
        // An empty name shows profileEmpty, and "Standard", which already exists, shows
        // profileExists.
        assertEquals(profiles.getString(R.string.profileEmpty), ShadowToast.getTextOfLatestToast());
        add(profiles, "Standard");
        assertEquals(profiles.getString(R.string.profileExists), ShadowToast.getTextOfLatestToast());
        // After both refusals only the Standard profile is listed.
        assertEquals(1, ((ListView) profiles.findViewById(R.id.list)).getCount());
    }
}
