/*
 * Robolectric tests that play the Coiffeur board through its UI. They fill cells through each
 * row's input dialog, and check row cells, header round count, footer sums, settings prompts, the
 * statistics dialog and the summary hint calculation. The board is always opened through
 * MainActivity's button. Every started activity is recorded in open and torn down after the test.
 * The main looper is idled after each action so posted fragment transactions and view updates land
 * before assertions. Calling board() again builds a fresh activity over the same stored
 * preferences, which is how the tests check that values persist.
 */
package ch.drabelia.jasstafel.coiffeur;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import ch.drabelia.jasstafel.MainActivity;
import ch.drabelia.jasstafel.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CoiffeurTest {
    /**
     * Team column ids, indexed by zero-based team number; index 2 is also the difference column
     * when only two teams play.
     */
    private static final int[] TEAM = {R.id.team1, R.id.team2, R.id.team3};
    /**
     * Controllers of every activity a test starts, including the earlier boards replaced by
     * board(), so close() can shut them all down.
     */
    private final ArrayList<ActivityController<?>> open = new ArrayList<>();
    private CoiffeurActivity a;

    @After
    public void close() {
        // Pauses, stops and destroys in start order, then idles so callbacks queued by the
        // teardown run before the next test.
        for (ActivityController<?> c : open) c.pause().stop().destroy();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Settings such as matchBonus, rows and 3teams are read from the default store, unlike board
     * data in the "Coiffeur" file.
     */
    private static SharedPreferences main() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private <T extends Activity> T start(Class<T> c, Intent i) {
        ActivityController<T> ctl = Robolectric.buildActivity(c, i).setup();
        open.add(ctl);
        idle();
        return ctl.get();
    }

    /**
     * Clicks the Coiffeur button and starts the board from the intent it produced; each call
     * replaces a, while the old controller stays in open.
     */
    private void board() {
        Activity m = start(MainActivity.class, null);
        m.findViewById(R.id.coiffeur).performClick();
        a = start(CoiffeurActivity.class, shadowOf(m).getNextStartedActivity());
    }

    /**
     * Rows are found by a tag holding the row number as a string, so row 2 is the view tagged "2".
     */
    private View row(int n) {
        return a.findViewById(android.R.id.content).findViewWithTag(String.valueOf(n));
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String cell(int n, int team) {
        return text(row(n), TEAM[team]);
    }

    /**
     * Footer sums weight each cell by its row's factor, which defaults to the row number.
     */
    private String sum(int team) {
        return text(a.findViewById(R.id.footer), TEAM[team]);
    }

    /**
     * Idles first so a dialog shown by the last click is attached; the cell dialog's tag is the
     * row's description text.
     */
    private DialogFragment dialog(Activity act, String tag) {
        idle();
        return (DialogFragment) act.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Opens the cell's input dialog and types the input without confirming, returning the dialog's
     * decor so callers can press any of its buttons.
     */
    private View tapCell(int n, int team, String input) {
        row(n).findViewById(TEAM[team]).performClick();
        View d = dialog(a, text(row(n), R.id.description)).getDialog().getWindow().getDecorView();
        ((TextView) d.findViewById(R.id.edit)).setText(input);
        return d;
    }

    private void enter(int n, int team, String input) {
        tapCell(n, team, input).findViewById(R.id.button).performClick();
        idle();
    }

    /**
     * Casts to AlertDialog, so it only works for dialogs built that way, then presses the positive
     * button and idles.
     */
    private static void yes(android.app.Dialog d) {
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void enterCell() {
        board();
        enter(2, 0, "100");
        View d = tapCell(2, 1, "57");
        // With 57 typed, the 157_x action must put 100 into the field before it is confirmed.
        d.findViewById(R.id.action_157_x).performClick();
        assertEquals("100", text(d, R.id.edit));
        d.findViewById(R.id.button).performClick();
        idle();
        enter(3, 1, "50");
        // Team 1 has 100 in row 2, so its sum is 100 × 2 = 200; team 2 has 100 in row 2 and 50 in
        // row 3, so 200 + 150 = 350.
        assertEquals("100", cell(2, 0));
        // With both cells of row 2 filled, the difference column shows 100 − 100 = 0; row 3 has
        // only team 2, so it stays empty.
        assertEquals("0", cell(2, 2));
        assertEquals("", cell(3, 2));
        assertEquals("200", sum(0));
        assertEquals("350", sum(1));
        // Three filled cells count as three rounds in the header.
        assertTrue(text(a.findViewById(R.id.header), R.id.roundNumber).startsWith("3 rounds"));
        // Confirming empty input clears the cell and removes its 150 from team 2's sum.
        enter(3, 1, "");
        assertEquals("", cell(3, 1));
        assertEquals("200", sum(1));
        // A fresh board must read the stored 100 back.
        board();
        assertEquals("100", cell(2, 1));
    }

    @Test
    public void matchBonusMalusScratch() {
        // matchBonus is read when the board opens, so it is set before board().
        main().edit().putBoolean("matchBonus", true).apply();
        board();
        // 300 is shown as MATCH and counted as 357; -5 is shown as HCTAM and counted as -100, all
        // in row 1 with factor 1.
        enter(1, 0, "300");
        enter(1, 1, "-5");
        assertEquals("MATCH", cell(1, 0));
        assertEquals("HCTAM", cell(1, 1));
        assertEquals("357", sum(0));
        assertEquals("-100", sum(1));
        // The difference column shows 357 − (−100) = 457.
        assertEquals("457", cell(1, 2));
        // Scratch with empty input leaves the cell blank, yet the header counts it as a round.
        tapCell(2, 0, "").findViewById(R.id.action_scratch).performClick();
        idle();
        assertEquals("", cell(2, 0));
        assertEquals("scratch counts as a round, the other team's cell is done",
                "3 rounds", text(a.findViewById(R.id.header), R.id.roundNumber).substring(0, 8));
        // With the bonus off the same stored match shows 257.
        main().edit().putBoolean("matchBonus", false).apply();
        board();
        assertEquals("257", cell(1, 0));
        assertEquals("-100", cell(1, 1));
        // A 300 entered in row 3 also becomes a 257 match, so team 1's sum is 257 + 3 × 257 =
        // 1028.
        enter(3, 0, "300");
        assertEquals("257", cell(3, 0));
        assertEquals(257 + 3 * 257, Integer.parseInt(sum(0)));
    }

    @Test
    public void chooseType() {
        // setFactorManually lets the type dialog set a factor other than the row number.
        main().edit().putBoolean("setFactorManually", true).apply();
        board();
        enter(1, 0, "100");
        // A long click on the type opens a dialog tagged with the row number, here "1".
        row(1).findViewById(R.id.jasstype).performLongClick();
        View d = dialog(a, "1").getDialog().getWindow().getDecorView();
        ListView list = d.findViewById(R.id.list);
        // Position 9 must set the row description to element 9 of trumpf_arr.
        list.performItemClick(null, 9, 9);
        ((TextView) d.findViewById(R.id.factor)).setText("5");
        d.findViewById(R.id.ok).performClick();
        idle();
        String topDown = a.getResources().getStringArray(R.array.trumpf_arr)[9];
        assertEquals(topDown, text(row(1), R.id.description));
        assertEquals("5", text(row(1), R.id.factor));
        // 100 points at factor 5 give a sum of 500, which must survive reopening.
        assertEquals("500", sum(0));
        board();
        assertEquals(topDown, text(row(1), R.id.description));
        assertEquals("500", sum(0));
    }

    @Test
    public void teamNamesRowsTeams() {
        board();
        View header = a.findViewById(R.id.header);
        // Setting "Anna" and then an empty name checks that an empty name falls back to "Team 1".
        for (String name : new String[]{"Anna", ""}) {
            header.findViewById(R.id.team1).performClick();
            View d = dialog(a, a.getString(R.string.enterteamname)).getDialog().getWindow().getDecorView();
            ((TextView) d.findViewById(R.id.edit)).setText(name);
            d.findViewById(R.id.button).performClick();
            idle();
            assertEquals(name.isEmpty() ? "Team 1" : name, text(header, R.id.team1));
        }
        // The default layout hides row 12 and the third team column.
        assertEquals(View.GONE, row(12).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.team3).getVisibility());
        // rows is stored as a string, as a list preference stores it; 6 rows hide row 7.
        main().edit().putString("rows", "6").putBoolean("3teams", true).apply();
        board();
        assertEquals(View.VISIBLE, row(6).getVisibility());
        assertEquals(View.GONE, row(7).getVisibility());
        assertEquals("Team 3", text(a.findViewById(R.id.header), R.id.team3));
        enter(1, 2, "90");
        assertEquals("90", sum(2));
    }

    @Test
    public void summary() {
        board();
        enter(1, 0, "100");
        // Clicking the footer opens the statistics dialog, tagged with the statistics string.
        a.findViewById(R.id.footer).performClick();
        View d = dialog(a, a.getString(R.string.statistics)).getDialog().getWindow().getDecorView();
        assertEquals("Team 1", text(d, R.id.player0));
        assertEquals("100", text(d, R.id.sum0));
        assertEquals("0", text(d, R.id.sum1));
        assertFalse(text(d, R.id.hint).trim().isEmpty());
        // matchinfo is formatted with the default match value of 257.
        assertEquals(String.format(a.getString(R.string.matchinfo), 257), text(d, R.id.matchinfo));
    }

    @Test
    public void whoBegins() {
        // Names joined with "&" or "/" are split into players, and the list must alternate teams:
        // Anna, Cleo, Bea, Dan.
        RuntimeEnvironment.getApplication().getSharedPreferences("Coiffeur", 0).edit()
                .putString("TeamName1", "Anna & Bea").putString("TeamName2", "Cleo / Dan").apply();
        board();
        a.findViewById(R.id.roundNumberContainer).performClick();
        Fragment w = dialog(a, "whoBegins");
        // The dialog gets the name of the preference file to store its choice in.
        assertEquals("Coiffeur", w.getArguments().getString("Preferences"));
        assertArrayEquals(new String[]{"Anna", "Cleo", "Bea", "Dan"}, w.getArguments().getStringArray("Names"));
    }

    private PreferenceFragment prefs(Activity p) {
        idle();
        return (PreferenceFragment) p.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Finds the list position whose item is the very Preference object for the key and clicks it
     * like a tap; if none matches, nothing is clicked but the preference is still returned.
     */
    private Preference click(PreferenceFragment f, String key) {
        ListView list = f.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == f.findPreference(key)) list.performItemClick(null, i, i);
        idle();
        return f.findPreference(key);
    }

    @Test
    public void settingsProfileAndReset() {
        board();
        enter(1, 0, "100");
        a.findViewById(R.id.action_settings).performClick();
        // The settings are started for a result; the same intent starts the preference activity
        // and later delivers its result back.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity p = start(CoiffeurPreferences.class, started);
        click(prefs(p), "profile");
        Intent profile = shadowOf(p).getNextStartedActivity();
        assertEquals("ch.drabelia.jasstafel.common.Profiles", profile.getComponent().getClassName());
        assertEquals("Coiffeur", profile.getStringExtra("Name"));
        // Reset must finish the settings screen; its result is then handed to the board by hand,
        // and the board asks for confirmation before clearing.
        click(prefs(p), "reset");
        assertTrue(p.isFinishing());
        shadowOf(a).receiveResult(started, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        yes(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("", cell(1, 0));
        enter(1, 0, "100");
        // The board's own reset action asks too and clears cells and sums.
        a.findViewById(R.id.action_reset).performClick();
        yes(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("", cell(1, 0));
        assertEquals("0", sum(0));
    }

    @Test
    public void settingsBonusAndDen10Prompts() {
        Activity p = start(CoiffeurPreferences.class, null);
        // Turning the bonus on prompts; accepting sets matchPoints to 157.
        click(prefs(p), "matchBonus");
        yes(dialog(p, p.getString(R.string.activatedBonus)).getDialog());
        assertEquals("157", main().getString("matchPoints", ""));
        // Changing matchPoints to 257 while the bonus is on brings the same prompt, and accepting
        // turns the bonus off.
        EditTextPreference points = (EditTextPreference) click(prefs(p), "matchPoints");
        points.getEditText().setText("257");
        yes(points.getDialog());
        yes(dialog(p, p.getString(R.string.activatedBonus)).getDialog());
        assertFalse(main().getBoolean("matchBonus", true));
        assertEquals("257", main().getString("matchPoints", ""));
        assertEquals("100", prefs(p).findPreference("matchBonusVal").getSummary());
        // Toggling den10 switches the bonus summary to the rounded format with 100 and 10.
        click(prefs(p), "den10");
        assertEquals(String.format(p.getString(R.string.matchBonusRounded), 100, 10),
                prefs(p).findPreference("matchBonusVal").getSummary());
    }

    @Test
    public void summaryHints() {
        // calculate is run on a plain Bundle, without any activity or dialog.
        CoiffeurSummary s = new CoiffeurSummary();
        // Team A with 0 points against 3000 gets a single "lost" hint.
        assertEquals(Arrays.asList("lost A 3000"), hints(s, 0, 3000, new Integer[]{1}, new Integer[]{}));
        assertEquals(Arrays.asList("counterMatch A 0", "matchNotLose A 1", "winPoints B 0",
                "winPointsSingle B 1", "winPointsSingle B 1"), hints(s, 100, 500, new Integer[]{1}, new Integer[]{1, 1}));
        assertEquals("200 points in one factor take a match", Arrays.asList("winWithMatch A 1"),
                hints(s, 0, 200, new Integer[]{1}, new Integer[]{}));
        android.os.Bundle den10 = new android.os.Bundle();
        den10.putStringArray("names", new String[]{"A"});
        den10.putIntArray("pts", new int[]{0, 0, 0});
        den10.putInt("match", 400);
        den10.putFloat("displayFactor", 0.1f);
        den10.putIntegerArrayList("factors1", new ArrayList<>(Arrays.asList(1)));
        // The 400 match is shown as 40 at display factor 0.1; per the message a no-match counts
        // 24, so the lowest result is 24 − 40 = −16.
        assertEquals("no match is 24 of the match's 40", -16, CoiffeurSummary.getResult(den10).min[0]);
    }

    /**
     * Builds arguments for teams A and B with points a and b, a 257 match, factor lists per team
     * and an empty third list, then renders each hint as "type name par2".
     */
    private ArrayList<String> hints(CoiffeurSummary s, int a, int b, Integer[] fa, Integer[] fb) {
        android.os.Bundle args = new android.os.Bundle();
        args.putStringArray("names", new String[]{"A", "B"});
        args.putIntArray("pts", new int[]{a, b, 0});
        args.putInt("match", 257);
        args.putIntegerArrayList("factors1", new ArrayList<>(Arrays.asList(fa)));
        args.putIntegerArrayList("factors2", new ArrayList<>(Arrays.asList(fb)));
        args.putIntegerArrayList("factors3", new ArrayList<Integer>());
        ArrayList<String> r = new ArrayList<>();
        for (CoiffeurSummary.Hint h : s.calculate(args)) r.add(h.type + " " + h.name + " " + h.par2);
        return r;
    }
}
