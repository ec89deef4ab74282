package ch.drabelia.jasstafel.schieber;

import android.content.SharedPreferences;
import android.view.View;

/**
 * The points of one team as strokes: counts of 500, 100, 50, 20 and 1, kept in "Schieber" under
 * Points<team>_<value>. Every change stores the counts, redraws the team and updates the board.
 */
public class SchiebertafelTeamData {
    static final int[] VALUES = {500, 100, 50, 20, 1};
    final int[] count = new int[VALUES.length];
    private int team;
    private SharedPreferences prefs;
    private SchieberTafel tafel;
    private View view;

    void setData(int team, SchieberTafel tafel, View view) {
        this.team = team;
        this.tafel = tafel;
        this.view = view;
        prefs = tafel.getContext().getSharedPreferences("Schieber", 0);
        load();
    }

    private void load() {
        for (int i = 0; i < VALUES.length; i++)
            count[i] = prefs.getInt("Points" + team + "_" + VALUES[i], 0);
    }

    public void addPoints(int points) {
        // the total is laid out again from the largest stroke down: 1270 = 2x500, 2x100, 1x50, 1x20
        int rest = getTotalPoints() + points;
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < VALUES.length; i++) {
            count[i] = rest / VALUES[i];
            rest -= count[i] * VALUES[i];
            editor.putInt("Points" + team + "_" + VALUES[i], count[i]);
        }
        editor.apply();
        changed();
    }

    public int getTotalPoints() {
        int total = 0;
        for (int i = 0; i < VALUES.length; i++)
            total += count[i] * VALUES[i];
        return total;
    }

    public void reset() {
        addPoints(-getTotalPoints());
    }

    public void restore() {
        load();
        changed();
    }

    private void changed() {
        view.invalidate();
        tafel.updatePoints();
    }
}
