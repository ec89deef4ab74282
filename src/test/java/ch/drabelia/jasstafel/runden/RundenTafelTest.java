/*
 * Robolectric tests for the rounds board, all through its menu and dialogs. They set the player
 * count and names, enter and edit rounds, and check the stored "Runden" preferences, the totals,
 * the statistics and who begins. Each test gets a fresh activity before it runs, and it is closed
 * after. Calling close() then open() inside a test rebuilds the activity from storage to check
 * that values persist. Dialogs are looked up by their tags after idling the main looper.
 */
package ch.drabelia.jasstafel.runden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ch.drabelia.jasstafel.MainActivity;
import ch.drabelia.jasstafel.R;
import ch.drabelia.jasstafel.RundenDialog;

@RunWith(RobolectricTestRunner.class)
public class RundenTafelTest {
    /**
     * Ids of the player rows in the round dialog; only five are listed, so a test can fill at most
     * four fields and then focus the fifth.
     */
    private static final int[] ROWS = {R.id.p1, R.id.p2, R.id.p3, R.id.p4, R.id.p5};
    private ActivityController<RundenActivity> controller;
    private RundenActivity activity;

    @Before
    public void open() {
        controller = Robolectric.buildActivity(RundenActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.close();
    }

    /**
     * Idles so the dialog is attached, then returns its fragment's view; tags are the English
     * dialog titles.
     */
    private View dialog(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getView();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    private void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText field(View dialog, int i) {
        return dialog.findViewById(ROWS[i]).findViewById(R.id.edit);
    }

    /** Types the values into the fields, moving on from each. */
    private void type(View dialog, String... values) {
        // Focus leaves each field after it is filled, and finally moves to the field after the
        // last value, so code that reacts on focus loss runs for every value.
        for (int i = 0; i < values.length; i++) {
            field(dialog, i).requestFocus();
            field(dialog, i).setText(values[i]);
        }
        field(dialog, values.length).requestFocus();
    }

    private void enter(String tag, String text) {
        View input = dialog(tag);
        ((EditText) input.findViewById(R.id.edit)).setText(text);
        click(input.findViewById(R.id.button));
    }

    /**
     * Rounds are one child row per round; names and totals are a single row. Child 0 is skipped
     * and the rest joined with commas, e.g. "100,40,0,17".
     */
    private String cells(int id, int row) {
        ViewGroup parent = activity.findViewById(id);
        ViewGroup cells = (ViewGroup) (id == R.id.rounds ? parent.getChildAt(row) : parent);
        StringBuilder s = new StringBuilder();
        for (int i = 1; i < cells.getChildCount(); i++)
            s.append(((TextView) cells.getChildAt(i)).getText()).append(i < cells.getChildCount() - 1 ? "," : "");
        return s.toString();
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences("Runden", 0);
    }

    @Test
    public void roundsAreEnteredEditedAndKept() {
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            main.get().findViewById(R.id.runden).performClick();
            assertEquals(RundenActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        }
        menu(R.id.action_players);
        enter("Number of players", "4");
        String[] names = {"Anna", "Bea", "Cla", "Dan"};
        for (int i = 0; i < 4; i++) {
            // Child i + 1 is player i, because child 0 of the names row is skipped.
            click(((ViewGroup) activity.findViewById(R.id.names)).getChildAt(i + 1));
            enter("Player name", names[i]);
        }
        menu(R.id.action_addround);
        View round = dialog("Add round");
        View ok = round.findViewById(R.id.button);
        // OK stays disabled until the points are complete.
        assertFalse(ok.isEnabled());
        type(round, "100", "40", "0");
        // The fourth field is filled with the rest: 157 − 100 − 40 − 0 = 17.
        assertEquals("17", field(round, 3).getText().toString());
        assertTrue(ok.isEnabled());
        click(ok);
        assertEquals("100,40,0,17", cells(R.id.rounds, 0));
        menu(R.id.action_addround);
        round = dialog("Add round");
        type(round, "57", "100");
        click(round.findViewById(R.id.button));
        // Totals add per column: 100 + 57 = 157 and 40 + 100 = 140.
        assertEquals("157,140,0,17", cells(R.id.totals, 0));

        // Clicking round row 0 opens an edit dialog tagged "Round 1".
        click(((ViewGroup) activity.findViewById(R.id.rounds)).getChildAt(0));
        round = dialog("Round 1");
        field(round, 1).setText("");
        click(round.findViewById(R.id.button));
        // A cleared field is accepted when editing and stored as "null" in the eight
        // semicolon-separated slots.
        assertEquals("100,,0,17", cells(R.id.rounds, 0));
        assertEquals("100;null;0;17;null;null;null;null", preferences().getString("Round0", ""));

        controller.close();
        open();
        assertEquals("Anna,Bea,Cla,Dan", cells(R.id.names, 0));
        // After reopening, player 2's total drops from 140 to 100, since round 1 lost its 40.
        assertEquals("157,100,0,17", cells(R.id.totals, 0));
    }

    @Test
    public void emptyNameGivesDefaultAndPlayersAreTwoToEight() {
        // Child 2 is player 2; an empty name must fall back to the default name.
        click(((ViewGroup) activity.findViewById(R.id.names)).getChildAt(2));
        enter("Player name", "");
        menu(R.id.action_players);
        // 9 players are refused with a toast, while 2 is accepted and leaves two default names.
        enter("Number of players", "9");
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        menu(R.id.action_players);
        enter("Number of players", "2");
        assertEquals("Player 1,Player 2", cells(R.id.names, 0));
        assertEquals(2, preferences().getInt("Players", 0));
    }

    @Test
    public void okWaitsForAllPointsUnlessTheRestIsSubtracted() {
        menu(R.id.action_addround);
        View round = dialog("Add round");
        type(round, "50");
        assertFalse(round.findViewById(R.id.button).isEnabled());
        // After 50, entering −157 in the second field enables OK and fills the third field with 0.
        field(round, 1).setText("-157");
        assertTrue(round.findViewById(R.id.button).isEnabled());
        assertEquals("0", field(round, 2).getText().toString());
    }

    @Test
    public void sixPointsOpenAnEdit() {
        RundenDialog six = new RundenDialog();
        Bundle args = new Bundle();
        // Eight null names, while the stored round has only six slots; the value at index 1 must
        // still land in field 1.
        args.putStringArray("Names", new String[8]);
        args.putInt("Players", 4);
        args.putString("Points", "20;137;null;0;null;null");
        six.setArguments(args);
        six.show(activity.getFragmentManager(), "Six");
        View edit = dialog("Six");
        assertEquals("137", field(edit, 1).getText().toString());
        assertTrue(edit.findViewById(R.id.button).isEnabled());
    }

    @Test
    public void statisticsAndWhoBeginsTakeTurns() {
        // Two rounds are seeded, then the activity is reopened so it loads them.
        preferences().edit().putInt("Rounds", 2).putString("Round0", "100;40;0;17;null;null;null;null")
                .putString("Round1", "57;null;0;100;null;null;null;null").apply();
        controller.close();
        open();
        menu(R.id.action_statistics);
        View stats = dialog("Statistics");
        ViewGroup table = stats.findViewById(R.id.table);
        View dan = table.getChildAt(4);
        // Dan is player 4 with 17 + 100 = 117 points, an average of 117 / 2 = 58.5 over two
        // rounds.
        assertEquals("117", ((TextView) dan.findViewById(R.id.valA)).getText().toString());
        assertEquals("58.5", ((TextView) dan.findViewById(R.id.valB)).getText().toString());
        assertEquals(View.GONE, dan.findViewById(R.id.valC).getVisibility());
        // With four players, the table row for a fifth player is hidden.
        assertEquals(View.GONE, table.getChildAt(5).getVisibility());

        ((Toolbar) stats.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_whobegins, 0);
        ViewGroup list = dialog("whoBegins").findViewById(R.id.list);
        // After two rounds the marker sits two places after the first beginner, here the default
        // player 1, so player 3 begins.
        assertEquals("▶ Player 3 begins", ((TextView) list.getChildAt(2)).getText().toString());
        click(list.getChildAt(1));
        // Picking row 1 stores that player as the first beginner; two rounds later player 4
        // begins.
        assertEquals(1, preferences().getInt("WhoBeganFirst", -1));
        assertEquals("▶ Player 4 begins", ((TextView) list.getChildAt(3)).getText().toString());
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("whoBegins")).getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        menu(R.id.action_addround);
        View round = dialog("Add round");
        type(round, "157");
        click(round.findViewById(R.id.button));
        menu(R.id.action_statistics);
        ((Toolbar) dialog("Statistics").findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_whobegins, 0);
        list = dialog("whoBegins").findViewById(R.id.list);
        // After a third round the marker wraps around: (1 + 3) mod 4 = 0, so player 1 begins.
        assertEquals("▶ Player 1 begins", ((TextView) list.getChildAt(0)).getText().toString());
    }
}
