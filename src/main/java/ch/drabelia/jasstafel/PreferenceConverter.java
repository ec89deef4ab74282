/*
 * Migrates stored settings to preference version 2. If the default preferences report a version
 * below 2, it moves Schieber and Coiffeur keys out of the default, team, history and statistics
 * files into the "Schieber" and "Coiffeur" files. It then clears "WhoBegins", drops three old
 * default keys, and always records version 2. The update overloads copy one key into whatever the
 * static target currently is, so each *_v2 method must set target before its own update calls.
 * convert must run first because it sets defaultPreferences, which both migrations read.
 */
package ch.drabelia.jasstafel;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

class PreferenceConverter {
    /**
     * Set only by convert; schieber_v2 and coiffeur_v2 read it as a source.
     */
    private static SharedPreferences defaultPreferences;
    /**
     * Destination of every update call, reassigned at the start of each *_v2 method.
     */
    private static SharedPreferences target;

    public static void convert(Context context) {
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing "Version" counts as 1, so a store that was never written also goes through the
        // migration once; update skips absent keys, so nothing moves there.
        int version = defaultPreferences.getInt("Version", 1);
        if (version < 2) {
            schieber_v2(context);
            coiffeur_v2(context);
            SharedPreferences preference = context.getSharedPreferences("WhoBegins", 0);
            preference.edit().clear().apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove("reset").remove("history").remove("stats").apply();
        }
        // Written on every call, so later calls skip the migration block.
        defaultPreferences.edit().putInt("Version", 2).apply();
    }

    private static void update(SharedPreferences source, String key) {
        update(source, key, key);
    }

    /**
     * Copies key to newKey in target with its stored type, then removes key from source; a key
     * that is not present is left alone.
     */
    private static void update(SharedPreferences source, String key, String newKey) {
        if (source.contains(key)) {
            // The runtime class of the stored value picks the typed getter and putter; for
            // example, an Integer under "GoalPoints" is written with putInt.
            Class clazz = source.getAll().get(key).getClass();
            if (clazz.equals(String.class)) {
                target.edit().putString(newKey, source.getString(key, "")).apply();
            } else if (clazz.equals(Integer.class)) {
                target.edit().putInt(newKey, source.getInt(key, 0)).apply();
            } else if (clazz.equals(Long.class)) {
                target.edit().putLong(newKey, source.getLong(key, 0)).apply();
            } else if (clazz.equals(Boolean.class)) {
                target.edit().putBoolean(newKey, source.getBoolean(key, false)).apply();
            }
            // Removal happens even when the value's type matched none of the four branches above,
            // in which case nothing is written to target.
            source.edit().remove(key).apply();
        }
    }

    private static void schieber_v2(Context context) {
        target = context.getSharedPreferences("Schieber", 0);
        SharedPreferences team1 = context.getSharedPreferences("SchieberTeam1", 0);
        SharedPreferences team2 = context.getSharedPreferences("SchieberTeam2", 0);
        SharedPreferences history = context.getSharedPreferences("SchieberHistory", 0);
        SharedPreferences stats = context.getSharedPreferences("Statistics", 0);
        update(defaultPreferences, "GoalPoints");
        update(defaultPreferences, "GoalPoints1");
        update(defaultPreferences, "ColName1");
        update(defaultPreferences, "ColName2");
        update(defaultPreferences, "ColName3");
        update(defaultPreferences, "ColName4");
        update(defaultPreferences, "ColName5");
        update(defaultPreferences, "ColName6");
        update(defaultPreferences, "SStrokes1");
        update(defaultPreferences, "SStrokes2");
        update(defaultPreferences, "SStrokes3");
        update(defaultPreferences, "SStrokes4");
        update(defaultPreferences, "SStrokes5");
        update(defaultPreferences, "SStrokes6");
        update(defaultPreferences, "SStrokes6");
        update(defaultPreferences, "SStrokes6");
        update(defaultPreferences, "TeamName1");
        update(defaultPreferences, "TeamName2");

        update(history, "StartTime");
        update(history, "EndTime");
        update(history, "Bergpreis");
        // HistorySize is read before it is moved at the end of this block, because the loop needs
        // it from the old file; for example, 3 moves Pts10..Pts12 to HistoryPts1_0..HistoryPts1_2.
        int historySize = history.getInt("HistorySize", 0);
        for (int i = 0; i < historySize; ++i) {
            update(history, "Pts1" + i, "HistoryPts1_" + i);
            update(history, "Pts2" + i, "HistoryPts2_" + i);
            update(history, "TS" + i, "History_TS" + i);
        }
        update(history, "HistorySize");
        // The two team files hold identically named keys, so the team number is folded into the
        // new key: team1's Points20 becomes Points1_20.
        update(team1, "Points1", "Points1_1");
        update(team1, "Points20", "Points1_20");
        update(team1, "Points50", "Points1_50");
        update(team1, "Points100", "Points1_100");
        update(team1, "Points500", "Points1_500");
        update(team2, "Points1", "Points2_1");
        update(team2, "Points20", "Points2_20");
        update(team2, "Points50", "Points2_50");
        update(team2, "Points100", "Points2_100");
        update(team2, "Points500", "Points2_500");
        update(stats, "Duration");
        update(stats, "Bergpreis1");
        update(stats, "Bergpreis2");
        update(stats, "Matches1");
        update(stats, "Matches2");
        update(stats, "Weis1");
        update(stats, "Weis2");
        update(stats, "Pts1");
        update(stats, "Pts2");
        update(stats, "Wins1");
        update(stats, "Wins2");
    }

    private static void coiffeur_v2(Context context) {
        // From here on, every update writes into Coiffeur.
        target = context.getSharedPreferences("Coiffeur", 0);
        SharedPreferences history = context.getSharedPreferences("CoiffeurDuration", 0);

        // Team names lose their C prefix now that they live in their own file.
        update(defaultPreferences, "CTeamName1", "TeamName1");
        update(defaultPreferences, "CTeamName2", "TeamName2");
        update(defaultPreferences, "CTeamName3","TeamName3");
        for (int p = 1; p <= 3; p++) {
            for (int t = 1; t <= 12; t++) {
                // Source and target are the same file here, so this renames in place; for p=2 and
                // t=11, Points211 becomes Points2_11.
                update(target, "Points" + p + t, "Points" + p + "_" + t);
            }
        }
        // Start and end times move from CoiffeurDuration into Coiffeur.
        update(history, "StartTime");
        update(history, "EndTime");
    }
}
