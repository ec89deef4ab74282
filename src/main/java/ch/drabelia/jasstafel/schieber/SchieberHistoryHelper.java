package ch.drabelia.jasstafel.schieber;

import android.graphics.Point;

/**
 * Sorts the history entries: a round is an entry whose sum is a multiple of the points per round,
 * or a match (points per round + 100 for one team, 0 for the other); all other entries are Weis.
 */
public class SchieberHistoryHelper {
    /** Set by each new helper; the static rounds() counts with it. */
    private static int pointsPerRound = 157;

    public SchieberHistoryHelper(int pointsPerRound) {
        SchieberHistoryHelper.pointsPerRound = pointsPerRound;
    }

    private static boolean isMatch(Point p) {
        return (p.x == 0 || p.y == 0) && p.x + p.y > 0 && (p.x + p.y) % (pointsPerRound + 100) == 0;
    }

    private static boolean isRound(Point p) {
        return (p.x + p.y != 0 && (p.x + p.y) % pointsPerRound == 0) || isMatch(p);
    }

    public static int rounds(SchieberHistory history) {
        int rounds = 0;
        for (int i = 0; i < history.size(); i++)
            if (isRound(history.get(i)))
                rounds++;
        return rounds;
    }

    /** The Weis of each team: the sum of the entries that are not rounds. */
    public Point weis(SchieberHistory history) {
        Point weis = new Point();
        for (int i = 0; i < history.size(); i++) {
            Point p = history.get(i);
            if (!isRound(p))
                weis.offset(p.x, p.y);
        }
        return weis;
    }

    public Point matches(SchieberHistory history) {
        Point matches = new Point();
        for (int i = 0; i < history.size(); i++) {
            Point p = history.get(i);
            if (isMatch(p))
                matches.offset(p.x > 0 ? 1 : 0, p.y > 0 ? 1 : 0);
        }
        return matches;
    }
}
