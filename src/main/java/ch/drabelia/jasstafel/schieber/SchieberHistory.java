package ch.drabelia.jasstafel.schieber;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.widget.Toast;

import ch.drabelia.jasstafel.R;

/**
 * The entries of the current game with their time stamps, its winner and its Bergpreis, kept in
 * "Schieber" under HistorySize, HistoryPts1_i, HistoryPts2_i, History_TSi, Winner and Bergpreis.
 */
public class SchieberHistory {
    private final Context context;
    private final SharedPreferences prefs;

    public SchieberHistory(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("Schieber", 0);
    }

    public int size() {
        return prefs.getInt("HistorySize", 0);
    }

    public Point get(int i) {
        return new Point(prefs.getInt("HistoryPts1_" + i, 0), prefs.getInt("HistoryPts2_" + i, 0));
    }

    public long getTime(int i) {
        return prefs.getLong("History_TS" + i, 0);
    }

    public void addAction(int points1, int points2) {
        int i = size();
        prefs.edit().putInt("HistoryPts1_" + i, points1).putInt("HistoryPts2_" + i, points2)
                .putLong("History_TS" + i, System.currentTimeMillis()).putInt("HistorySize", i + 1).apply();
    }

    /** Removes the last entry and returns it, (0, 0) when there is none. */
    public Point undoLast() {
        int i = size() - 1;
        if (i < 0)
            return new Point(0, 0);
        Point last = get(i);
        SharedPreferences.Editor editor = prefs.edit().remove("HistoryPts1_" + i).remove("HistoryPts2_" + i)
                .remove("History_TS" + i).putInt("HistorySize", i);
        // the Bergpreis won with this entry is taken back with it
        if (prefs.getInt("BergpreisAt", 0) > i)
            editor.putInt("Bergpreis", 0);
        editor.apply();
        return last;
    }

    public void clear() {
        while (size() > 0)
            undoLast();
        prefs.edit().putInt("Winner", 0).putInt("Bergpreis", 0).apply();
    }

    public int getWinner() {
        return prefs.getInt("Winner", 0);
    }

    public void setWinner(int winner) {
        prefs.edit().putInt("Winner", winner).apply();
    }

    /** 1: team 1, 2: team 2, 3: both, 0: not yet won. */
    public int getBergpreis() {
        return prefs.getInt("Bergpreis", 0);
    }

    public void setBergpreis(int bergpreis, String[] teamNames) {
        if (bergpreis == 0)
            return;
        prefs.edit().putInt("Bergpreis", bergpreis).putInt("BergpreisAt", size()).apply();
        String names = bergpreis == 3 ? teamNames[0] + ", " + teamNames[1] : teamNames[bergpreis - 1];
        Toast.makeText(context, context.getString(R.string.bergpreisfor, names), Toast.LENGTH_LONG).show();
    }
}
