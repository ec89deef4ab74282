/*
 * Robolectric tests that drive SchieberActivity through its touch areas, dialogs, menus, settings
 * and stored preferences, and check the visible points, history and saved game state. Helpers
 * build the activity with a controller, tap views at fractions of their size, fill and confirm
 * dialog fragments found by tag, and read results from the "Schieber" preferences file, views,
 * toasts and the latest alert dialog. Helpers that trigger UI work idle the main looper
 * afterwards, so posted work has run before any assertion. Tests write settings to the default
 * shared preferences and then pause and resume the controller before relying on them.
 */
package ch.drabelia.jasstafel.schieber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ch.drabelia.jasstafel.R;

@RunWith(RobolectricTestRunner.class)
public class SchieberActivityTest {
    /**
     * Set by start and replaced by reopen; it stays null in a test that never calls start, which
     * close checks for.
     */
    ActivityController<SchieberActivity> controller;
    SchieberActivity a;

    /**
     * App-wide settings from the default preference file, kept apart from the game state in prefs;
     * being static, it can be written before start, as backsideKeepsATally does.
     */
    static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Game state file of the running activity, so it is only usable after start.
     */
    SharedPreferences prefs() {
        return a.getSharedPreferences("Schieber", 0);
    }

    void start() {
        controller = Robolectric.buildActivity(SchieberActivity.class).setup();
        a = controller.get();
    }

    /**
     * Runs the full teardown and then builds a new activity, so the assertions that follow see
     * only what was restored from storage.
     */
    void reopen() {
        controller.pause().stop().destroy();
        start();
    }

    @After
    public void close() {
        if (controller != null)
            controller.close();
    }

    /**
     * Runs every task queued on the main looper; without it, dialogs, toasts and alerts posted by
     * a click would not exist yet when asserted.
     */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches a view at (fx, fy) of its size. */
    void touch(int id, float fx, float fy) {
        // The fractions scale by the laid-out size, e.g. (0.3, 0.7) on a 200 by 300 view gives x =
        // 60 and y = 210.
        View v = a.findViewById(id);
        // DOWN and UP at the same point and time 0 form a tap with no movement.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, fx * v.getWidth(), fy * v.getHeight(), 0));
        idle();
    }

    DialogFragment dialog(String tag) {
        // Uses the framework fragment manager; gives null if no fragment with that tag is showing.
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
    }

    void type(String tag, String text) {
        // The dialog must be showing, otherwise dialog(tag) is null and this throws a
        // NullPointerException.
        View v = dialog(tag).getView();
        ((TextView) v.findViewById(R.id.edit)).setText(text);
        // The typed text only takes effect through this button click, as setText alone does not
        // confirm it.
        v.findViewById(R.id.button).performClick();
        idle();
    }

    void menu(DialogFragment d, int item) {
        ((Toolbar) d.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the newest alert dialog, so an older alert shown earlier in the test is ignored.
     */
    String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Takes an AlertDialog button constant such as BUTTON_POSITIVE, BUTTON_NEGATIVE or
     * BUTTON_NEUTRAL.
     */
    void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    void points(int p1, int p2) {
        // Adds points straight through the board object, without going through touches or dialogs.
        a.getSchieberTafel().addPoints(p1, p2);
        idle();
    }

    /** The backside's column i (0 to 5): its name, then its strokes. */
    static ViewGroup column(SchieberStrichtafel back, int i) {
        // The root holds two halves; i / 3 picks the half, and child 1 of that half holds three
        // columns picked by i % 3, e.g. i = 5 gives half 1, column 2.
        ViewGroup half = (ViewGroup) ((ViewGroup) back.getView()).getChildAt(i / 3);
        return (ViewGroup) ((ViewGroup) half.getChildAt(1)).getChildAt(i % 3);
    }

    @Test
    public void touchScoresOnTheLinesOfTheZ() {
        start();
        // Lower-team taps score for team 2: the later counts show a tap at (0.3, 0.3) gives 100,
        // (0.5, 0.5) gives 50 and (0.3, 0.7) gives 20, so 100 + 50 + 20 = 170.
        touch(R.id.lowerTeam, 0.3f, 0.3f);
        touch(R.id.lowerTeam, 0.5f, 0.5f);
        touch(R.id.lowerTeam, 0.3f, 0.7f);
        touch(R.id.upperTeam, 0.7f, 0.7f);
        assertEquals("170", text(R.id.teamPoints2));
        assertEquals("100", text(R.id.teamPoints1));
        assertEquals(1, prefs().getInt("Points2_50", 0));
        touch(R.id.lowerTeam, 0.3f, 0.7f);
        touch(R.id.lowerTeam, 0.3f, 0.7f);
        assertEquals(3, prefs().getInt("Points2_20", 0));
        // 2500 is the goal in use when none has been set; two more taps of 20 raise team 2 from
        // 170 to 210.
        assertEquals(2500, ((ProgressBar) a.findViewById(R.id.progressTeam1)).getMax());
        assertEquals(210, ((ProgressBar) a.findViewById(R.id.progressTeam2)).getProgress());
    }

    @Test
    public void farCornerOpensThePointsDialog() {
        start();
        touch(R.id.lowerTeam, 0.9f, 0.9f);
        // The far-corner tap opens the points dialog for team 2, which stores the typed 100.
        type("SchieberDialog", "100");
        touch(R.id.upperTeam, 0.1f, 0.1f);
        // The near corner of the upper team opens the same dialog for team 1, and its match menu
        // item gives team 1 314 without any typing.
        menu(dialog("SchieberDialog"), R.id.action_match);
        assertEquals("314", text(R.id.teamPoints1));
        assertEquals("100", text(R.id.teamPoints2));
        assertEquals(2, a.getHistory().size());
    }

    @Test
    public void namesAndGoalsAreEntered() {
        start();
        touch(R.id.teamName1, 0, 0);
        // An empty name leaves the default name in place.
        type("Team name", "");
        assertEquals("Team 1", text(R.id.teamName1));
        touch(R.id.goal, 0, 0);
        type("Goal", "0");
        // Entering "0" leaves the Goal dialog open, since this second type call finds it again by
        // its tag.
        type("Goal", "1000");
        assertEquals("1000", prefs().getString("GoalPoints", ""));
        assertEquals(1000, ((ProgressBar) a.findViewById(R.id.progressTeam1)).getMax());
        settings().edit().putBoolean("differentGoals", true).apply();
        controller.pause().resume();
        // goal1 is the per-team goal field, used once differentGoals is on.
        touch(R.id.goal1, 0, 0);
        type("Goal", "3000");
        assertEquals(3000, ((ProgressBar) a.findViewById(R.id.progressTeam1)).getMax());
        points(20, 0);
        // Renaming a team after points were scored brings up the alert that offers a reset; the
        // positive button clears the score.
        touch(R.id.teamName2, 0, 0);
        type("Team name", "Anna");
        assertEquals("Anna", prefs().getString("TeamName2", ""));
        assertEquals(a.getString(R.string.resetChangedName), alert());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("0", text(R.id.teamPoints1));
    }

    @Test
    public void goalGivesBergpreisAndWinner() {
        start();
        // Thirteen taps of 100 bring team 2 to 1300 of the 2500 goal, enough to show the Bergpreis
        // toast.
        for (int i = 0; i < 13; i++)
            touch(R.id.lowerTeam, 0.3f, 0.3f);
        assertEquals("Bergpreis: Team 2", ShadowToast.getTextOfLatestToast());
        // Twelve more taps reach 2500 exactly, which counts as a win and vibrates for 1000 ms.
        for (int i = 0; i < 12; i++)
            touch(R.id.lowerTeam, 0.3f, 0.3f);
        assertEquals(1000, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals("Team 2 has won!", alert());
    }

    @Test
    public void historyDialogAndUndoButtonTakeBackTheLastEntry() {
        start();
        points(100, 57);
        points(0, 20);
        touch(R.id.info_undo, 0, 0);
        DialogFragment d = dialog("Undo");
        // The two history entries give three table rows.
        assertEquals(3, ((TableLayout) d.getView().findViewById(R.id.table)).getChildCount());
        // Undoing removes the newest entry (0, 20), which brings team 2 back to 57.
        menu(d, R.id.action_undo);
        assertEquals("57", text(R.id.teamPoints2));
        menu(d, R.id.action_close);
        // With undoButton on, the same button undoes at once and describes the removed entry in a
        // toast, and the history ends up empty.
        settings().edit().putBoolean("undoButton", true).apply();
        controller.pause().resume();
        touch(R.id.info_undo, 0, 0);
        assertEquals("Undo: Team 1: 100 Points, Team 2: 57 Points", ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.getHistory().size());
    }

    @Test
    public void statsShowTheGameAndOpenWhoBegins() {
        start();
        points(100, 57);
        points(0, 50);
        shadowOf(a).clickMenuItem(R.id.action_stats);
        idle();
        DialogFragment d = dialog("Stats");
        TableLayout table = d.getView().findViewById(R.id.table);
        // Row 2 of the stats table holds the values checked here for the two entries.
        assertEquals("107", ((TextView) table.getChildAt(2).findViewById(R.id.valA)).getText());
        assertEquals("50", ((TextView) table.getChildAt(2).findViewById(R.id.valB)).getText());
        menu(d, R.id.action_whobegins);
        DialogFragment w = dialog("whoBegins");
        assertArrayEquals(new String[]{"Team 1", "Team 2"}, w.getArguments().getStringArray("Names"));
        // The 50-point entry counts as Weis, so only one round has been played.
        assertEquals("the Weis entry is no round", 1, w.getArguments().getInt("RoundNo"));
    }

    @Test
    public void newGameFromMenuAndSettingsStoresTheTotals() {
        start();
        prefs().edit().putString("GoalPoints", "1000").apply();
        controller.pause().resume();
        // With a goal of 1000, team 1 reaches 1087 (257 + 30 + 800) and the neutral button closes
        // the win alert.
        points(257, 0);
        points(30, 0);
        points(800, 100);
        answer(AlertDialog.BUTTON_NEUTRAL);
        shadowOf(a).clickMenuItem(R.id.action_reset);
        idle();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("0", text(R.id.teamPoints1));
        SharedPreferences p = prefs();
        // The reset adds the game to the totals: Weis1 is 30 + 800 = 830, while 257 counts as a
        // match.
        assertEquals(1087, p.getInt("Pts1", 0));
        assertEquals(100, p.getInt("Pts2", 0));
        assertEquals(830, p.getInt("Weis1", 0));
        assertEquals(1, p.getInt("Matches1", 0));
        assertEquals(1, p.getInt("Bergpreis1", 0));
        assertEquals(1, p.getInt("Wins1", 0));
        touch(R.id.action_settings, 0, 0);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(SchieberPreferences.class.getName(), started.getComponent().getClassName());
        // -1 is Activity.RESULT_OK; a result whose Action is the reset item opens the same reset
        // confirmation.
        shadowOf(a).receiveResult(started, -1, new Intent().putExtra("Action", R.id.action_reset));
        idle();
        assertEquals(a.getString(R.string.resetConfirm), alert());
    }

    @Test
    public void aFinishedGameOfAnotherProfileIsStoredOnReset() {
        start();
        controller.pause();
        // what switching to a profile with a won game writes
        prefs().edit().putInt("Points1_500", 6).putInt("Winner", 1).apply();
        controller.resume();
        shadowOf(a).clickMenuItem(R.id.action_reset);
        idle();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, prefs().getInt("Wins1", 0));
        // Six 500 strokes give the 3000 points that go into Pts1.
        assertEquals(3000, prefs().getInt("Pts1", 0));
    }

    @Test
    public void settingsChangeTheBoardAndHandBackTheReset() {
        start();
        touch(R.id.action_settings, 0, 0);
        try (ActivityController<SchieberPreferences> c = Robolectric.buildActivity(SchieberPreferences.class,
                shadowOf(a).getNextStartedActivity()).setup()) {
            idle();
            PreferenceFragment f = (PreferenceFragment) c.get().getFragmentManager().findFragmentById(android.R.id.content);
            ListView list = f.getView().findViewById(android.R.id.list);
            // Finds the list position of allowTouch and clicks it to toggle the setting;
            // try-with-resources closes this second controller.
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (list.getAdapter().getItem(i) == f.findPreference("allowTouch"))
                    list.performItemClick(null, i, i);
            controller.pause().resume();
            touch(R.id.lowerTeam, 0.3f, 0.3f);
            // With the toggle applied, a touch that would score 100 adds nothing.
            assertEquals("0", text(R.id.teamPoints2));
            Preference reset = f.findPreference("reset");
            // The reset preference hands the reset action back through the result intent and
            // leaves the reset itself to SchieberActivity.
            reset.getOnPreferenceClickListener().onPreferenceClick(reset);
            assertEquals(R.id.action_reset, shadowOf(c.get()).getResultIntent().getIntExtra("Action", 0));
        }
    }

    @Test
    public void backsideKeepsATally() {
        // Must be set before start so that the backside menu item works.
        settings().edit().putBoolean("backside", true).apply();
        start();
        shadowOf(a).clickMenuItem(R.id.action_backside);
        idle();
        SchieberStrichtafel back = a.getSchieberStrichtafel();
        assertFalse(back.isHidden());
        // Column index 3 is stored under the one-based key SStrokes4; two clicks followed by a
        // long click leave one stroke.
        View strokes = column(back, 3).getChildAt(1);
        strokes.performClick();
        strokes.performClick();
        strokes.performLongClick();
        assertEquals(1, prefs().getInt("SStrokes4", 0));
        column(back, 0).getChildAt(0).performClick();
        idle();
        type("Name", "Weis");
        assertEquals("Weis", prefs().getString("ColName1", ""));
        touch(R.id.teamName1, 0, 0);
        type("Team name", "Anna");
        ArrayList<View> found = new ArrayList<>();
        // A team rename also appears exactly once on the backside.
        back.getView().findViewsWithText(found, "Anna", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void pointsAsStrokesAndHistorySurviveReopening() {
        start();
        points(1287, 0);
        // The total is kept as stroke counts per value, of which the 500, 20 and 1 counts are
        // checked here.
        assertEquals(2, prefs().getInt("Points1_500", 0));
        assertEquals(1, prefs().getInt("Points1_20", 0));
        assertEquals(17, prefs().getInt("Points1_1", 0));
        reopen();
        assertEquals("1287", text(R.id.teamPoints1));
        assertEquals(1287, a.getHistory().get(0).x);
    }

    @Test
    public void bothOverTheGoalAskAndRoundsGoalCountsRounds() {
        start();
        prefs().edit().putString("GoalPoints", "1000").putString("GoalRounds", "2").apply();
        controller.pause().resume();
        // Both teams pass 1000, so an alert asks which team wins; the negative button picks team 1
        // here.
        points(1000, 1100);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, a.getSchieberTafel().getWinnerTeam());
        // Clears the finished game directly, so the test can go on with a rounds goal.
        a.getSchieberTafel().doResetCurrentRound(a.getHistory());
        settings().edit().putString("goal", "rounds").apply();
        controller.pause().resume();
        points(100, 57);
        points(0, 20);
        points(57, 100);
        // Only two of the three entries count as rounds, since (0, 20) is not one; team 2 leads
        // 177 to 157.
        assertEquals("2 rounds (2 played)", text(R.id.goal));
        assertEquals("All rounds played: Team 2 has won!", alert());
    }

    @Test
    public void undoTakesBackWinAndBergpreis() {
        start();
        prefs().edit().putString("GoalPoints", "1000").apply();
        controller.pause().resume();
        points(1000, 0);
        answer(AlertDialog.BUTTON_NEUTRAL);
        touch(R.id.info_undo, 0, 0);
        menu(dialog("Undo"), R.id.action_undo);
        assertEquals(0, a.getSchieberTafel().getWinnerTeam());
        // A sum of zero means neither a winner nor a Bergpreis remains after the undo.
        assertEquals(0, a.getHistory().getWinner() + a.getHistory().getBergpreis());
    }
}
