/*
 * Base for the rows of a Coiffeur sheet: it holds the team cells and description, and keeps game
 * settings in static fields shared by all rows. Calling restore with main preferences reloads team
 * count, match score, bonus and malus, and keeps the previous match score in oldmatch. Each
 * restore then shows or hides the third cell and applies font sizes. initialize must run after the
 * subclass has inflated its layout.
 */
package ch.drabelia.jasstafel.coiffeur;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.drabelia.helpers.NumberTextView;
import ch.drabelia.jasstafel.R;

public abstract class CoiffeurRow extends LinearLayout {
    static final int MAX_TEAMS = 3;
    static final int TEAM_1 = 0;
    static final int TEAM_2 = 1;
    static final int TEAM_3 = 2;
    static int teams = 2;
    static boolean thirdcolumn = true;
    static float fontSize;
    static float displayFactor = 1;
    static int match;
    /**
     * The previous match score, or 0 when it did not change.
     */
    static int oldmatch;
    static int matchBonus;
    static int matchMalus;

    static SharedPreferences settings;
    static SharedPreferences settingsMain;
    final NumberTextView[] team = new NumberTextView[MAX_TEAMS];
    TextView description;

    CoiffeurRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void initialize(){
        description = findViewById(R.id.description);
        team[TEAM_1] = findViewById(R.id.team1);
        team[TEAM_2] = findViewById(R.id.team2);
        team[TEAM_3] = findViewById(R.id.team3);
    }

    void restore(SharedPreferences coiffeurPrefs, SharedPreferences defaultPrefs) {
        if(defaultPrefs != null) {
            teams = (defaultPrefs.getBoolean("3teams", false) ? 3 : 2);
            // The third column is always shown with three teams.
            thirdcolumn = defaultPrefs.getBoolean("3rd_column", true) || (teams == 3);
            oldmatch = match;
            // The stored texts must be numeric, or Integer.valueOf throws. The default match score
            // is 257.
            match = Integer.valueOf(defaultPrefs.getString("matchPoints", "257"));
            if (match == oldmatch) oldmatch = 0;
            if (defaultPrefs.getBoolean("matchBonus", false)) {
                matchBonus = Integer.valueOf(defaultPrefs.getString("matchBonusVal", "100"));
                matchMalus = Integer.valueOf(defaultPrefs.getString("matchMalusVal", "-100"));
            } else matchMalus = matchBonus = 0;
            settingsMain = defaultPrefs;
        }

        if(coiffeurPrefs != null) settings = coiffeurPrefs;
        else oldmatch = 0;

        LayoutParams params = (LayoutParams) team[TEAM_2].getLayoutParams();
        if (thirdcolumn) {
            team[TEAM_3].setVisibility(VISIBLE);
            params.rightMargin = 2;
            // In two-team games the third cell is computed, so it takes no input.
            if (teams < 3) team[TEAM_3].setOnClickListener(null);
        } else {
            team[TEAM_3].setVisibility(GONE);
            params.rightMargin = 0;
        }
        team[TEAM_2].setLayoutParams(params);
        if (description != null) description.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * .6f);
        // fontSize must already be set, or the text size becomes 0.
        for (NumberTextView t : team)
            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

    }

    protected void reset() {

        for(NumberTextView t:team) t.setText("");
    }
}
