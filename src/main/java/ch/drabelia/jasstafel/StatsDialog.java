/*
 * Shows a table of per-player statistics with up to five value columns. Each column arrives as an
 * int array or a float array under the same key, and the int array wins if both are present. The
 * player count comes from col1's length. The header row takes the titles, and the number of
 * non-null titles decides how many columns stay visible. Any toolbar item calls switchDialogs and
 * dismisses the dialog; the whobegins item first opens Whobegins with the visible names, the round
 * number and the "Preferences" string.
 */
package ch.drabelia.jasstafel;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ch.drabelia.helpers.SingleDialog;

public class StatsDialog extends SingleDialog {
    public static final int MAX_COLUMNS = 5;

    /**
     * These keys are shared with callers; Names_Key and RoundNo_Key are reused for the Whobegins
     * arguments.
     */
    public static final String Names_Key = "Names";
    public static final String Text_Key = "text";
    public static final String Head_Key = "head";
    public static final String Col1_Key = "col1";
    public static final String Col2_Key = "col2";
    public static final String Col3_Key = "col3";
    public static final String Col4_Key = "col4";
    public static final String Col5_Key = "col5";
    public static final String RoundNo_Key = "RoundNo";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.statsdialog, container);
        getDialog().getWindow().setWindowAnimations(R.style.DialogAnimationFlip);

        final Bundle arguments = getArguments();

        String[] headers = arguments.getStringArray(Head_Key);

        final String[] names = arguments.getStringArray(Names_Key);
        int[] col1 = arguments.getIntArray(Col1_Key);
        // Each column is read both ways, because a typed Bundle getter returns null when the key
        // holds the other array type.
        float[] col1f = arguments.getFloatArray(Col1_Key);
        int[] col2 = arguments.getIntArray(Col2_Key);
        float[] col2f = arguments.getFloatArray(Col2_Key);
        int[] col3 = arguments.getIntArray(Col3_Key);
        float[] col3f = arguments.getFloatArray(Col3_Key);
        int[] col4 = arguments.getIntArray(Col4_Key);
        float[] col4f = arguments.getFloatArray(Col4_Key);
        int[] col5 = arguments.getIntArray(Col5_Key);
        float[] col5f = arguments.getFloatArray(Col5_Key);

        // col1 must be present in one of the two types; an int[4] gives four player rows.
        final int numberPlayers = ((col1 == null) ? col1f.length : col1.length);
        final int roundNo = arguments.getInt(RoundNo_Key);
        Toolbar myToolbar = view.findViewById(R.id.toolbar);
        myToolbar.setTitle(getTag());
        myToolbar.inflateMenu(R.menu.statsmenu);
        myToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switchDialogs();
                if (item.getItemId() == R.id.action_whobegins) {
                    FragmentManager fm = getFragmentManager();
                    Whobegins whob = new Whobegins();
                    Bundle whobArguments = new Bundle();
                    String[] values = new String[numberPlayers];
                    // Only the visible players' names go to Whobegins: eight names with three
                    // players pass three.
                    System.arraycopy(names, 0, values, 0, numberPlayers);
                    whobArguments.putStringArray(Names_Key, values);
                    whobArguments.putInt(RoundNo_Key, roundNo);
                    whobArguments.putString("Preferences", arguments.getString("Preferences"));
                    whob.setArguments(whobArguments);
                    whob.show(fm, "whoBegins");
                }
                dismiss();
                return true;
            }
        });
        String text = arguments.getString(Text_Key, "");
        if (!text.equals("")) {
            ((TextView) view.findViewById(R.id.text)).setText(text);
        }

        // Only non-null titles count; for example, {"Wins","Pts",null,null,null} gives 2 columns,
        // and headers needs at least five entries for the header row below.
        int numberColumns = 0;
        for (String header : headers) {
            if (null != header) {
                numberColumns++;
            }
        }

        TableLayout table = view.findViewById(R.id.table);
        // Child 0 is the header row; its first cell stays empty above the names.
        StatsRow row = (StatsRow) table.getChildAt(0);
        row.setValues("", headers[0], headers[1], headers[2], headers[3], headers[4]);
        row.hideUnusedColumns(numberColumns);

        // one table row per possible player, rows after the header
        for (int i = 0; i < 8; i++) {
            row = (StatsRow) table.getChildAt(i + 1);
            if (i < numberPlayers) {
                row.setName(names[i]);
                // col1 falls back to its float form without a null check, while columns 2 to 5 may
                // be absent entirely, leaving their cells untouched.
                if (null != col1) row.setValue(R.id.valA, col1[i]);
                else row.setFloatValue(R.id.valA, col1f[i]);
                if (null != col2) row.setValue(R.id.valB, col2[i]);
                else if (null != col2f) row.setFloatValue(R.id.valB, col2f[i]);
                if (null != col3) row.setValue(R.id.valC, col3[i]);
                else if (null != col3f) row.setFloatValue(R.id.valC, col3f[i]);
                if (null != col4) row.setValue(R.id.valD, col4[i]);
                else if (null != col4f) row.setFloatValue(R.id.valD, col4f[i]);
                if (null != col5) row.setValue(R.id.valE, col5[i]);
                else if (null != col5f) row.setFloatValue(R.id.valE, col5f[i]);
            } else {
                // The table has eight fixed player rows; those beyond the player count are hidden.
                row.setVisibility(View.GONE);
            }
            // Applied to hidden rows as well, so all rows share the same visible columns.
            row.hideUnusedColumns(numberColumns);
        }
        return view;
    }

}
