package ch.drabelia.jasstafel.schieber;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ch.drabelia.helpers.SimpleInputDialog;
import ch.drabelia.jasstafel.R;

/**
 * The backside of the board: a tally of six named columns, three under each team, kept in
 * "Schieber" as ColName1..6 and SStrokes1..6. A tap adds a stroke, a long tap takes one away,
 * a tap on a column's name renames it.
 */
public class SchieberStrichtafel extends Fragment implements SimpleInputDialog.SimpleDialogListener {
    private final TextView[] teamNames = new TextView[2];
    private final TextView[] names = new TextView[6];
    private final TextView[] strokes = new TextView[6];
    private SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prefs = getContext().getSharedPreferences("Schieber", 0);
        LinearLayout board = layout(null, LinearLayout.HORIZONTAL);
        board.setBackgroundColor(0xFF1E3A28);
        for (int team = 0; team < 2; team++) {
            LinearLayout half = layout(board, LinearLayout.VERTICAL);
            teamNames[team] = text(half, prefs.getString("TeamName" + (team + 1), getString(team == 0 ? R.string.defteam1 : R.string.defteam2)), 0);
            LinearLayout columns = layout(half, LinearLayout.HORIZONTAL);
            for (int c = 0; c < 3; c++) {
                final int i = team * 3 + c;
                LinearLayout column = layout(columns, LinearLayout.VERTICAL);
                names[i] = text(column, prefs.getString("ColName" + (i + 1), ""), 0);
                names[i].setHint(R.string.colname);
                names[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleInputDialog dialog = new SimpleInputDialog();
                        dialog.setArguments(i, 0, names[i].getText().toString());
                        dialog.setTarget(SchieberStrichtafel.this);
                        dialog.show(getActivity().getFragmentManager(), getString(R.string.colname));
                    }
                });
                strokes[i] = text(column, "", 1);
                strokes[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addStroke(i, 1);
                    }
                });
                strokes[i].setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        addStroke(i, -1);
                        return true;
                    }
                });
                addStroke(i, 0);
            }
        }
        return board;
    }

    private LinearLayout layout(ViewGroup parent, int orientation) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(orientation);
        if (parent != null) {
            boolean across = ((LinearLayout) parent).getOrientation() == LinearLayout.HORIZONTAL;
            parent.addView(layout, new LinearLayout.LayoutParams(across ? 0 : -1, across ? -1 : 0, 1));
        }
        return layout;
    }

    private TextView text(ViewGroup parent, String text, float weight) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(weight > 0 ? 28 : 18);
        tv.setPadding(8, 8, 8, 8);
        parent.addView(tv, new LinearLayout.LayoutParams(-1, weight > 0 ? 0 : -2, weight));
        return tv;
    }

    private void addStroke(int i, int add) {
        int n = Math.max(0, prefs.getInt("SStrokes" + (i + 1), 0) + add);
        prefs.edit().putInt("SStrokes" + (i + 1), n).apply();
        StringBuilder s = new StringBuilder();
        for (int k = 1; k <= n; k++)
            s.append(k % 5 == 0 ? "| " : "|");
        strokes[i].setText(s);
    }

    public void setTeamName(int team, String name) {
        if (teamNames[team] != null)
            teamNames[team].setText(name);
    }

    @Override
    public void onFinishDialog(int id, String text) {
        prefs.edit().putString("ColName" + (id + 1), text).apply();
        names[id].setText(text);
    }

    @Override
    public void onFinishDialog(int id, Integer value) {
    }
}
