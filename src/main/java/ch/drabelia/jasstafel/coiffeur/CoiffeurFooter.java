package ch.drabelia.jasstafel.coiffeur;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import ch.drabelia.jasstafel.R;

/**
 * Bottom row of the board: the sum of each column; a tap opens the summary of these sums.
 */
public class CoiffeurFooter extends CoiffeurRow {

    private Bundle args;

    public CoiffeurFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.coiffeur_footer, this);
        super.initialize();
    }

    public void update(Bundle args) {
        this.args = args;
        int[] pts = args.getIntArray("pts");
        for (int i = 0; i < MAX_TEAMS; i++)
            team[i].setInt(pts[i]);
    }

    public void showPointsSummary() {
        Bundle b = new Bundle(args);
        // on a two-team board the third sum is the difference, not a team
        int[] pts = args.getIntArray("pts").clone();
        if (teams < 3) pts[TEAM_3] = 0;
        b.putIntArray("pts", pts);
        b.putInt("match", match);
        b.putInt("bonus", matchBonus);
        b.putInt("malus", matchMalus);
        b.putFloat("displayFactor", displayFactor);
        CoiffeurSummary summary = new CoiffeurSummary();
        summary.setArguments(b);
        summary.show(((Activity) getContext()).getFragmentManager(), getResources().getString(R.string.statistics));
    }
}
