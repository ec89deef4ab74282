/*
 * Computes and shows, for up to three players, each one's current score, the lowest and highest
 * totals still reachable with the open factors, and text hints about what each needs to win or
 * lead. getResult reads the argument Bundle into the static Data and a CoiffeurSummaryResult.
 * calculate finds the leading values across the players and collects getHint's hints for each one.
 * onCreateView renders the numbers, bolds the leaders and turns the hint list into text. getResult
 * must run before calculate, and calculate before the bolding and the hint helpers that read its
 * highest* fields.
 */
package ch.drabelia.jasstafel.coiffeur;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ch.drabelia.helpers.NumberTextView;
import ch.drabelia.helpers.SingleDialog;
import ch.drabelia.jasstafel.R;

import java.util.ArrayList;

public class CoiffeurSummary extends SingleDialog {

    /**
     * Static, so every instance shares it and the last getResult call decides what the point and
     * hint methods see.
     */
    private static final Data data = new Data();
    private final String TAG = "Summary";
    /**
     * Set by calculate and read by getHint, pointsToWin, calcPointsToLead and the bolding in
     * onCreateView; a tie leaves several players equal to the same value.
     */
    private int highestMin, highestMax, secondHighestMax, highestPts;

    /**
     * Point values are multiplied by displayFactor once in getResult, so all later arithmetic and
     * hint numbers are in display units.
     */
    private static class Data {
        float displayFactor;
        String[] names;
        int match;
        int bonus;
        int malus;
        int noMatch;
        /**
         * One list of open factors per player, index 0 to 2.
         */
        ArrayList<Integer>[] factors;
    }

    public CoiffeurSummary() {
    }

    /**
     * Expects at most three names, since the result arrays have fixed length three, and pts plus
     * factors1 to factors3 for each named player.
     */
    public static CoiffeurSummaryResult getResult(Bundle b) {
        data.names = b.getStringArray("names");
        data.displayFactor = b.getFloat("displayFactor", 1f);
        data.match = Math.round(b.getInt("match") * data.displayFactor);
        data.bonus = Math.round(b.getInt("bonus") * data.displayFactor);
        data.malus = Math.round(b.getInt("malus") * data.displayFactor);
        // The no-match value is 157/257 of the match points, never under 157, then
        // scaled by displayFactor.
        data.noMatch = Math.round(data.displayFactor * Math.max(Math.round(b.getInt("match") * (157 / 257.0)),157)) ;
        // factors1 to factors3 map to player indices 0 to 2.
        data.factors = new ArrayList[3];
        data.factors[0] = b.getIntegerArrayList("factors1");
        data.factors[1] = b.getIntegerArrayList("factors2");
        data.factors[2] = b.getIntegerArrayList("factors3");

        CoiffeurSummaryResult r = new CoiffeurSummaryResult();

        r.pts = b.getIntArray("pts");
        r.min = new int[3];
        r.max = new int[3];
        for (int i = 0; i < data.names.length; i++) {
            r.min[i] = getMinPossiblePoints(r.pts[i], data.factors[i]);
            r.max[i] = getMaxPossiblePoints(r.pts[i], data.factors[i]);
        }
        return r;
    }

    private static int accumulateFactors(ArrayList<Integer> factors) {
        int f = 0;
        for (int factor : factors) {
            f += factor;
        }
        return f;
    }

    private static int getMaxPossiblePoints(int pts, ArrayList<Integer> factors) {
        // Assumes every open factor is played with a match and earns the bonus: pts 500, factors
        // [2,3], match 257, bonus 0 gives 500 + 5*257 = 1785.
        return pts + accumulateFactors(factors) * data.match + factors.size() * data.bonus;
    }

    private static int getMinPossiblePoints(int pts, ArrayList<Integer> factors) {
        // Takes the match minus no-match difference for every factor point and adds one malus per
        // open factor: match 257 gives noMatch 157, so pts 500, factors [2,3], malus 0 gives 500 -
        // 5*100 = 500 - 500 = 0.
        return pts - accumulateFactors(factors) * (data.match - data.noMatch) + factors.size() * data.malus;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.coiffeursummary, container);
        getDialog().getWindow().setWindowAnimations(R.style.DialogAnimationFlip);
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setTitle(getTag());

        // Re-reads the arguments, which also refreshes the static Data before calculate fills the
        // highest* fields used for bolding below.
        CoiffeurSummaryResult result = getResult(getArguments());
        ArrayList<Hint> hint = calculate(result);

        String s = convertHintList(hint);

        int[] playernames = new int[]{R.id.player0, R.id.player1, R.id.player2};
        int[] pts = new int[]{R.id.sum0, R.id.sum1, R.id.sum2};
        int[] min = new int[]{R.id.min0, R.id.min1, R.id.min2};
        int[] max = new int[]{R.id.max0, R.id.max1, R.id.max2};
        for (int i = 0; i < data.names.length; i++) {
            ((TextView) v.findViewById(playernames[i])).setText(data.names[i]);
            ((NumberTextView) v.findViewById(pts[i])).setInt(result.pts[i]);
            // Every player equal to the highest value is bolded, so ties bold several cells.
            if(result.pts[i]== highestPts) ((NumberTextView) v.findViewById(pts[i])).setTypeface(null, Typeface.BOLD);
            ((NumberTextView) v.findViewById(min[i])).setInt(result.min[i]);
            if(result.min[i]==highestMin)((NumberTextView) v.findViewById(min[i])).setTypeface(null, Typeface.BOLD);
            ((NumberTextView) v.findViewById(max[i])).setInt(result.max[i]);
            if(result.max[i]==highestMax) ((NumberTextView) v.findViewById(max[i])).setTypeface(null, Typeface.BOLD);
        }

        ((TextView) v.findViewById(R.id.hint)).setText(s);

        // Without a bonus the info line shows only the match value; otherwise the bonus is passed
        // to the format as well.
        if(data.bonus == 0){
            ((TextView) v.findViewById(R.id.matchinfo)).setText(String.format(getString(R.string.matchinfo), data.match));
        }
        else {
            ((TextView) v.findViewById(R.id.matchinfo)).setText(String.format(getString(R.string.matchinfoBonus), data.match, data.bonus));
        }
        return v;
    }

    private String convertHintList(ArrayList<Hint> hint) {
        StringBuilder b = new StringBuilder();
        b.append("\n");
        // Starting with the first hint's name means no extra blank line appears before the first
        // player's block.
        String lastPString = hint.size() > 0 ? hint.get(0).name : "";
        for (Hint h : hint) {
            String s = "";
            switch (h.type) {
                case lost:
                    s = String.format(getString(R.string.hintlost), h.name, h.par2);
                    break;
                case winPoints:
                    s = String.format(getString(R.string.hint2win), h.name, h.par2);
                    break;
                case winWithMatch:
                    s = String.format(getString(R.string.hint2winmatches), h.name, h.par2);
                    break;
                case winPointsSingle:
                    s = String.format(getString(R.string.hint2winspecial), h.name, h.par2, h.par3);
                    break;
                case pointsNotLose:
                    s = String.format(getString(R.string.hint2lead), h.name, h.par2);
                    break;
                case matchNotLose:
                    s = String.format(getString(R.string.hint2losematches), h.name, h.par2);
                    break;
                case pointsNotLoseOther:
                    s = String.format(getString(R.string.hint2loseother), h.name, h.par2);
                    break;
                case counterMatch:
                    s = String.format(getString(R.string.hintCountermatch), h.name);
                    break;
            }

            if(! h.name.equals(lastPString)){
                //Add a newline when a new player is mentioned
                b.append("\n");
                lastPString = h.name;
            }

            b.append(s);
            b.append("\n");
        }
        return b.toString();
    }

    /**
     * Parses the Bundle first, so calling this alone is enough to set both Data and the highest*
     * fields.
     */
    public ArrayList<Hint> calculate(Bundle b) {
        return calculate(getResult(b));
    }

    public ArrayList<Hint> calculate(CoiffeurSummaryResult result) {
        highestMin = Math.max(Math.max(result.min[0], result.min[1]), result.min[2]);
        highestPts = Math.max(Math.max(result.pts[0], result.pts[1]), result.pts[2]);
        highestMax = Math.max(Math.max(result.max[0], result.max[1]), result.max[2]);

        // secondHighestMax is the best max among the other players; if two players tie for the
        // highest max it equals highestMax.
        for (int i = 0; i < data.names.length; i++) {
            if (highestMax == result.max[i]) {
                secondHighestMax = Math.max(result.max[(i + 1) % 3], result.max[(i + 2) % 3]);
            }
        }

        ArrayList<Hint> hintlist = new ArrayList<>();
        for (int i = 0; i < data.names.length; i++) {
            hintlist.addAll(getHint(data.names[i], result.min[i], result.pts[i], result.max[i], data.factors[i]));
        }
        return hintlist;
    }

    private ArrayList<Hint> getHint(String name, int min, int pts, int max, ArrayList<Integer> factors) {
        int factorSum = accumulateFactors(factors);
        ArrayList<Hint> hint = new ArrayList<Hint>();
        // highMax: this player can still reach the best guaranteed minimum. winner: holds the
        // highest max and still has open factors. counterWin: another player can still pass this
        // player's minimum.
        boolean highMax = max >= highestMin;
        boolean winner = max == highestMax && factors.size() > 0;
        boolean counterWin = min < secondHighestMax;
        boolean winningPoints = pts == highestPts;

        if (highMax && max < highestPts) {
            hint.add(new Hint(HintType.counterMatch, name, 0));
        }

        // No open factors: nothing to play for, and dividing by factorSum below would fail.
        if (factorSum == 0) {
            return hint;
        }

        if (!highMax) {
            Log.d(TAG, "lost, can not win anymore");
            // Integer division truncates: highestMin 2000, pts 1500, factors summing to 5, bonus 0
            // gives (2000 - 1500) / 5 = 100.
            int lostPts = (highestMin - pts - factors.size() * data.bonus) / factorSum;
            hint.add(new Hint(HintType.lost, name, lostPts));
        } else if (winner && counterWin) {
            Log.d(TAG, "leading, calculate points to win");
            int pToWin = pointsToWin(pts, factorSum);
            // With one open factor the hint names that factor instead of an average per factor;
            // more than the no-match value takes a match.
            if (factors.size() == 1) {
                if (pToWin > data.noMatch) {
                    hint.add(new Hint(HintType.winWithMatch, name, factors.get(0)));
                } else {
                    hint.add(new Hint(HintType.winPointsSingle, name, factors.get(0), pToWin));
                }
            } else if (pToWin > data.match && data.bonus > 0) {
                calcPointsToLead(hint,pts,name,factors);
            } else {
                hint.add(new Hint(HintType.winPoints, name, pToWin));

                for (int i : factors) {
                    // Measured from the player's minimum, so each per-factor hint holds even if
                    // the other factors end badly.
                    int p3 = pointsToWin(min, i);
                    if (p3 < data.noMatch) {
                        hint.add(new Hint(HintType.winPointsSingle, name, i, p3));
                    } else if (data.match * i + data.bonus > secondHighestMax - pts ) {
                        hint.add(new Hint(HintType.winWithMatch, name, i));
                    }
                }
            }
        } else if (!winningPoints) {
            Log.d(TAG, "trailing, calculate points to lead");
            calcPointsToLead(hint,pts,name,factors);
        }
        return hint;
    }

    private int pointsToWin(int pts, int factor) {
        // Average points per factor needed to reach the second highest max, clamped at 0: 1000 and
        // 700 with factor 4 gives ceil(300 / 4) = 75.
        return (int) Math.max(Math.ceil((secondHighestMax - pts) / (double) factor), 0);
    }

    private void calcPointsToLead(ArrayList<Hint> hintList, int pts, String name, ArrayList<Integer> factors) {
        int factorSum = accumulateFactors(factors);

        // Calculate a basic amount to reach the highest score
        int basicpoints = (int) Math.ceil((highestPts - pts) / (double) factorSum);
        ArrayList<Integer> remainingFactors = new ArrayList<>(factors);

        // Reduce the factor as long as the match is not covered
        int matchFactor = matchRequired(basicpoints, factorSum, remainingFactors);
        boolean hasMatchFactor = matchFactor != 0; // To distinguish between 'need Match' and 'need Match in one'
        // Each round removes one factor from remainingFactors and credits it as a full match plus
        // bonus, then recomputes the average for the rest; matchRequired returning 0 ends the
        // loop.
        while (matchFactor != 0) {
            Log.d(TAG, "require a match in " + matchFactor);
            hintList.add(new Hint(HintType.matchNotLose, name, matchFactor));
            factorSum -= matchFactor;
            pts += (matchFactor * data.match + data.bonus);
            basicpoints = (int) Math.ceil((highestPts - pts) / (double) factorSum);
            matchFactor = matchRequired(basicpoints, factorSum, remainingFactors);
        }

        // No points hint once every factor has been taken by a required match.
        if (remainingFactors.size() > 0) {
            if (hasMatchFactor) {
                hintList.add(new Hint(HintType.pointsNotLoseOther, name, basicpoints));
            } else {
                hintList.add(new Hint(HintType.pointsNotLose, name, basicpoints));
            }
        }
    }

    /**
     * Returns 0 when the average is within the no-match value or no factors remain; otherwise
     * removes and returns one factor from remainingFactors. The first factor in list order that
     * passes the threshold test is chosen, its last occurrence is removed, and if none passes the
     * last element is removed.
     */
    private int matchRequired(int basicPoints, int factorSum, ArrayList<Integer> remainingFactors) {
        if (basicPoints > data.noMatch && remainingFactors.size() != 0) {
            int point_thresh = basicPoints * factorSum;
            int noMatch_level_points = factorSum * data.noMatch;

            Log.d(TAG, "matchRequired diff:" + point_thresh + " " + remainingFactors);

            for (int i : remainingFactors) {
                // The ternary binds before subtraction, so a nonzero bonus is subtracted once, not
                // per factor point.
                if (point_thresh - (data.bonus!=0?data.bonus:(data.match - data.noMatch) * i) <= noMatch_level_points) {
                    int pos = remainingFactors.lastIndexOf(i);
                    Log.d(TAG, "matchRequired in " + i);
                    return remainingFactors.remove(pos);
                }
            }
            Log.d(TAG, "requires hightest possible match");
            return remainingFactors.remove(remainingFactors.size() - 1); // return the last factor
        }
        return 0;
    }

    /**
     * Inner class, so instances exist only through a CoiffeurSummary; par2 and par3 are the values
     * passed to the hint's format string, and par3 stays 0 unless given.
     */
    public class Hint {
        public final HintType type;
        public final String name;
        public final int par2, par3;

        private Hint(HintType type, String name, int par2, int par3) {
            this.type = type;
            this.name = name;
            this.par2 = par2;
            this.par3 = par3;
        }

        private Hint(HintType type, String name, int par2) {
            this(type, name, par2, 0);
        }
    }

    enum HintType {
        lost, winPoints, winWithMatch, winPointsSingle, pointsNotLose, matchNotLose, pointsNotLoseOther, counterMatch
    }
}
