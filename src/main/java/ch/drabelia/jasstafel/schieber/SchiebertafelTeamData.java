package ch.drabelia.jasstafel.schieber;

import android.content.SharedPreferences;
import android.view.View;

import java.util.Arrays;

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
        // points add their own strokes, largest first (a touch on the 20 line adds one 20; 157 adds
        // 100, 50 and 7x1), five 100s make a 500 and twenty 1s a 20; taking points away lays the
        // rest out again from the largest stroke down
        int rest = points;
        if (points < 0) {
            rest += getTotalPoints();
            Arrays.fill(count, 0);
        }
        for (int i = 0; i < VALUES.length; i++) {
            count[i] += rest / VALUES[i];
            rest %= VALUES[i];
        }
        count[0] += count[1] / 5;
        count[1] %= 5;
        count[3] += count[4] / 20;
        count[4] %= 20;
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < VALUES.length; i++)
            editor.putInt("Points" + team + "_" + VALUES[i], count[i]);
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
