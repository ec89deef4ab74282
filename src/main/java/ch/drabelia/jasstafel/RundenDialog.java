/*
 * Dialog for entering one round's points for up to eight players. The arguments supply the names,
 * the visible player count, the round total (default 157), a display factor, and a ';'-separated
 * "Points" string; exactly 6 or 8 entries switch to edit mode. Focus and text-change callbacks
 * keep points[] and the remaining-sum label current. In add mode, the last empty field is filled
 * with the remainder. OK sends the values to the target fragment through RundenDialogInterface:
 * addPoints for a new round, or editPoints with nulls for fields left empty.
 */
package ch.drabelia.jasstafel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.drabelia.helpers.NumberTextView;
import ch.drabelia.helpers.SimpleTextWatcher;
import ch.drabelia.helpers.SingleDialog;

import java.util.Locale;

public class RundenDialog extends SingleDialog implements View.OnClickListener, View.OnFocusChangeListener, SimpleTextWatcher.Listener {

    private static final int MAX_PLAYERS = 8;

    private final LinearLayout[] rows = new LinearLayout[MAX_PLAYERS];
    private Button button;
    private TextView sum;

    /**
     * Multiplier for each row's secondary pts display; at 1.0 that display is hidden.
     */
    private double factor;
    private int roundTotal;
    /**
     * Parsed entry per row, null while the field is empty; hidden rows are set to 0 so they never
     * count as empty.
     */
    private final Integer[] points = new Integer[MAX_PLAYERS];

    /**
     * Index of the round being edited, passed back to editPoints.
     */
    private int id;
    private boolean isEdit = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rundendialog, container);
        getDialog().setTitle(getTag());

        Bundle arguments = getArguments();

        String[] names = arguments.getStringArray("Names");
        int numberPlayers = arguments.getInt("Players");
        id = arguments.getInt("Item");
        // A total of 0 turns off remainder tracking in both callbacks and enables OK at once.
        roundTotal = arguments.getInt("RoundTotal", 157);
        factor = arguments.getDouble("Factor", 1.0);
        boolean enableOK = arguments.getBoolean("enableOK", false);

        rows[0] = view.findViewById(R.id.p1);
        rows[1] = view.findViewById(R.id.p2);
        rows[2] = view.findViewById(R.id.p3);
        rows[3] = view.findViewById(R.id.p4);
        rows[4] = view.findViewById(R.id.p5);
        rows[5] = view.findViewById(R.id.p6);
        rows[6] = view.findViewById(R.id.p7);
        rows[7] = view.findViewById(R.id.p8);

        button = view.findViewById(R.id.button);
        button.setOnClickListener(this);

        sum = view.findViewById(R.id.sum);

        String editPoints = arguments.getString("Points");
        // For example, "20;137;null;null;null;null;null;null" has eight entries, so it is an edit
        // with the "null" entries shown empty; any other count means a new round, with OK disabled
        // until the points are complete.
        String[] initPts = editPoints.split(";");
        if (initPts.length == 6 || initPts.length == 8) {
            isEdit = true;
            for (int i = 0; i < initPts.length; i++)
                if ("null".equals(initPts[i])) initPts[i] = "";
        } else button.setEnabled(false);

        String[] oldPts = null;
        if (savedInstanceState != null) {
            String oldValues = savedInstanceState.getString("Points");
            // State saved by onSaveInstanceState always has eight entries and takes precedence
            // over the initial edit values.
            oldPts = oldValues.split(";");
            for (int i = 0; i < MAX_PLAYERS; i++)
                if ("null".equals(oldPts[i])) oldPts[i] = "";
        }

        if (roundTotal == 0 || enableOK) button.setEnabled(true);     // no point remaining from round

        for (int i = 0; i < MAX_PLAYERS; i++) {
            ((TextView) rows[i].findViewById(R.id.name)).setText(names[i]);
            EditText edit = rows[i].findViewById(R.id.edit);
            edit.setOnFocusChangeListener(this);
            // Each watcher is given its row index and this dialog as listener, and reports through
            // textChanged.
            edit.addTextChangedListener(new SimpleTextWatcher((NumberTextView) rows[i].findViewById(R.id.pts), factor, this, i));
            // The tag carries the row index that onFocusChange reads back.
            edit.setTag(i);
            if (null != oldPts) edit.setText(oldPts[i]);
            else if (isEdit && i < initPts.length) edit.setText(initPts[i]);
            try {
                points[i] = Integer.valueOf(edit.getText().toString());
            } catch (NumberFormatException e) {
                points[i] = null;
            }
            // Rows past the player count are hidden and fixed at 0.
            if (i >= numberPlayers) {
                rows[i].setVisibility(View.GONE);
                points[i] = 0;
                ((TextView) rows[i].findViewById(R.id.pts)).setText("0");
            }
            if (factor == 1.0)
                rows[i].findViewById(R.id.pts).setVisibility(View.GONE);

        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each field is saved as an integer truncated from a float, so "12.7" becomes 12; empty or
        // invalid text saves "null".
        StringBuilder oldValues = new StringBuilder();
        for (int i = 0; i < MAX_PLAYERS; i++) {
            EditText view = rows[i].findViewById(R.id.edit);
            String s = view.getText().toString();
            try {
                oldValues.append((int) Float.parseFloat(s)).append(";");
            } catch (NumberFormatException e) {
                oldValues.append("null;");
            }
        }
        outState.putString("Points", oldValues.toString());
    }

    @Override
    public void onClick(View v) {
        int[] allPoints = new int[MAX_PLAYERS];
        Integer[] allPointsForEdit = new Integer[MAX_PLAYERS];      // no points added must be stored as null
        for (int i = 0; i < MAX_PLAYERS; i++) {
            EditText view = rows[i].findViewById(R.id.edit);
            String s = view.getText().toString();
            try {
                // In add mode an empty field stays 0 in allPoints; only allPointsForEdit records
                // it as null.
                allPoints[i] = (int) Float.parseFloat(s);
                allPointsForEdit[i] = allPoints[i];
            } catch (NumberFormatException e) {
                allPointsForEdit[i] = null;
            }
        }
        RundenDialogInterface caller = ((RundenDialogInterface) getTargetFragment());
        // Edit mode keeps the distinction between empty and zero fields; add mode does not.
        if (isEdit) caller.editPoints(id, allPointsForEdit);
        else caller.addPoints(allPoints);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rows[0].findViewById(R.id.edit).getWindowToken(), 0);
        dismiss();
    }

    @Override
    public void onFocusChange(View source, boolean hasFocus) {
        // Runs only when a field loses focus, and only while a round total is tracked.
        if (!hasFocus && roundTotal != 0) {
            EditText edit = (EditText) source;
            int id = (Integer) source.getTag();

            try {
                points[id] = Integer.valueOf(edit.getText().toString());
            } catch (NumberFormatException e) {
                points[id] = null;
            }
            int missing = roundTotal;

            int numNull = 0;
            for (Integer number : points) {
                // With a total of 157 and four players entering 100, 40, 0 and an empty field,
                // numNull is 1 and missing is 17, so the empty field receives 17.
                if (number != null) missing -= Math.max(0, number);     // not negative entries
                else numNull++;
            }
            // With several empty fields and missing 0, the first filled field takes 0 and missing
            // then stays 0, so the rest also get 0; the field that just lost focus is never
            // filled, though OK is still enabled.
            if ((numNull == 1 || missing == 0) && !isEdit) {      // either only one left or no point left
                for (int i = 0; i < MAX_PLAYERS; i++) {
                    if (points[i] == null && id != i) {                   // complete the one remaining
                        points[i] = missing;

                        EditText view = rows[i].findViewById(R.id.edit);
                        view.setText(String.format(Locale.GERMAN, "%1$d", missing));
                        if (factor != 1.0)
                            ((NumberTextView) rows[i].findViewById(R.id.pts)).setInt((int) Math.round(factor * missing));
                        // After the one remainder is placed, any further empty fields receive 0.
                        missing = 0;
                    }
                }
                button.setEnabled(true);
            }
            sum.setText(String.format(getString(R.string.remainingPoints), roundTotal - missing, missing));
        }
    }

    @Override
    public void textChanged(int id, int value) {
        if (roundTotal == 0) return;

        int missing = roundTotal;
        points[id] = value;
        for (Integer i : points) {
            if (i != null) missing -= i;
        }
        sum.setText(String.format(getString(R.string.remainingPoints), roundTotal - missing, missing));
        if (missing == 0 || value == -roundTotal) {                 // all points distributed or rest subtracted
            for (int i = 0; i < MAX_PLAYERS; i++) {
                EditText view = rows[i].findViewById(R.id.edit);
                // Only empty fields become "0"; entered values are left as they are.
                if (view.getText().length() == 0) {
                    view.setText("0");
                    if (factor != 1.0) {
                        TextView pts = rows[i].findViewById(R.id.pts);
                        pts.setText("0");
                    }
                }
            }
            button.setEnabled(true);        // able to press OK
        }
    }
}
