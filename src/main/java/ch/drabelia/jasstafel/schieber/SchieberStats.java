package ch.drabelia.jasstafel.schieber;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import ch.drabelia.jasstafel.R;
import ch.drabelia.jasstafel.StatsDialog;

/**
 * This game's points, Weis, matches and Bergpreis per team with the wins of all stored games; the
 * text gives this game's duration and the totals of the stored games.
 */
public class SchieberStats extends StatsDialog {
    private final Point points = new Point();
    private Point weis, bergpreis, matches;
    private int rounds;

    public void calculateStats(SchieberActivity activity) {
        SchieberHistory history = activity.getHistory();
        String perRound = PreferenceManager.getDefaultSharedPreferences(activity).getString("PointsPerRound", "157");
        SchieberHistoryHelper helper = new SchieberHistoryHelper(Integer.parseInt(perRound));
        for (int i = 0; i < history.size(); i++) {
            Point p = history.get(i);
            points.offset(p.x, p.y);
        }
        weis = helper.weis(history);
        matches = helper.matches(history);
        rounds = SchieberHistoryHelper.rounds(history);
        int b = history.getBergpreis();
        bergpreis = new Point(b & 1, b >> 1);
    }

    public Point getCurrentRoundWeis() {
        return weis;
    }

    public Point getCurrentRoundBergpreis() {
        return bergpreis;
    }

    public Point getCurrentRoundMatches() {
        return matches;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SchieberActivity activity = (SchieberActivity) getActivity();
        calculateStats(activity);
        SharedPreferences prefs = activity.getSharedPreferences("Schieber", 0);
        Bundle args = getArguments();
        SchieberTafel tafel = activity.getSchieberTafel();
        args.putStringArray(Names_Key, new String[]{tafel.getTeamName(0), tafel.getTeamName(1)});
        args.putStringArray(Head_Key, new String[]{getString(R.string.points), getString(R.string.weis),
                getString(R.string.matches), getString(R.string.bergpreis), getString(R.string.wins)});
        args.putIntArray(Col1_Key, new int[]{points.x, points.y});
        args.putIntArray(Col2_Key, new int[]{weis.x, weis.y});
        args.putIntArray(Col3_Key, new int[]{matches.x, matches.y});
        args.putIntArray(Col4_Key, new int[]{bergpreis.x, bergpreis.y});
        args.putIntArray(Col5_Key, new int[]{prefs.getInt("Wins1", 0), prefs.getInt("Wins2", 0)});
        args.putString(Text_Key, getString(R.string.statstext, args.getInt("Duration"), prefs.getInt("Duration", 0),
                prefs.getInt("Pts1", 0), prefs.getInt("Pts2", 0), prefs.getInt("Weis1", 0), prefs.getInt("Weis2", 0),
                prefs.getInt("Matches1", 0), prefs.getInt("Matches2", 0),
                prefs.getInt("Bergpreis1", 0), prefs.getInt("Bergpreis2", 0)));
        args.putInt(RoundNo_Key, rounds);
        args.putString("Preferences", "Schieber");
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
