package ch.drabelia.jasstafel.schieber;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import ch.drabelia.helpers.SimpleInputDialog;
import ch.drabelia.jasstafel.R;

/**
 * The points of one round for the team "dialogID" (0 upper, 1 lower); the other team gets the
 * rest of PointsPerRound. The match item gives the team PointsPerRound + 100 and the other 0.
 */
public class SchieberDialog extends SimpleInputDialog {
    private SchieberTafel tafel;
    private int team;
    private int pointsPerRound;

    public void setTarget(SchieberTafel tafel) {
        this.tafel = tafel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArguments().putInt("type", 1);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        team = getArguments().getInt("dialogID");
        pointsPerRound = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("PointsPerRound", "157"));
        toolbar.setTitle(tafel.getTeamName(team));
        toolbar.inflateMenu(R.menu.schieberdialog);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                enter(pointsPerRound + 100, 0);
                return true;
            }
        });
        editText.setText("");
        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE)
            return false;
        try {
            int points = Integer.parseInt(editText.getText().toString().trim());
            enter(points, Math.max(0, pointsPerRound - points));
        } catch (NumberFormatException e) {
            dismiss();
        }
        return true;
    }

    private void enter(int points, int otherPoints) {
        switchDialogs();
        if (team == 0)
            tafel.addPoints(points, otherPoints);
        else
            tafel.addPoints(otherPoints, points);
        dismiss();
    }
}
