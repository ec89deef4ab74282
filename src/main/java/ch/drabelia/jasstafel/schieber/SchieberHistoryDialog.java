package ch.drabelia.jasstafel.schieber;

import android.graphics.Point;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ch.drabelia.helpers.SingleDialog;
import ch.drabelia.jasstafel.R;

/**
 * The entries of the game (time, team 1, team 2); the undo item takes back the last one.
 */
public class SchieberHistoryDialog extends SingleDialog {
    private TableLayout table;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schieberhistory, container);
        table = view.findViewById(R.id.table);
        final SchieberActivity activity = (SchieberActivity) getActivity();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.history);
        toolbar.inflateMenu(R.menu.schieberhistory);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_undo) {
                    SchieberHistory history = activity.getHistory();
                    activity.getSchieberTafel().undo(history, history.undoLast());
                    fill(activity);
                } else
                    dismiss();
                return true;
            }
        });
        fill(activity);
        return view;
    }

    private void fill(SchieberActivity activity) {
        table.removeAllViews();
        SchieberTafel tafel = activity.getSchieberTafel();
        addRow("", tafel.getTeamName(0), tafel.getTeamName(1));
        SchieberHistory history = activity.getHistory();
        for (int i = 0; i < history.size(); i++) {
            Point p = history.get(i);
            addRow(DateFormat.format("HH:mm", history.getTime(i)), String.valueOf(p.x), String.valueOf(p.y));
        }
    }

    private void addRow(CharSequence... texts) {
        TableRow row = new TableRow(getActivity());
        for (CharSequence text : texts) {
            TextView tv = new TextView(getActivity());
            tv.setText(text);
            tv.setPadding(8, 4, 8, 4);
            row.addView(tv);
        }
        table.addView(row);
    }
}
