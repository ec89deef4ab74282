/*
 * Shows one row of a Coiffeur score sheet: a game type with icon, description and multiplier, plus
 * one points cell per team. Tapping a team cell opens a numeric input dialog whose result reaches
 * onFinishDialog. That method adjusts match and negative values, keeps the raw points in pts,
 * saves them under keys ending in the row number, and refreshes the difference column.
 * Long-pressing the type opens a dialog for choosing type, description and factor. Game settings
 * come from the static fields of CoiffeurRow, so restore has to fill them before points are loaded
 * or shown.
 */
package ch.drabelia.jasstafel.coiffeur;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.drabelia.helpers.NumberTextView;
import ch.drabelia.helpers.SimpleInputDialog;
import ch.drabelia.jasstafel.R;

public class CoiffeurRound extends CoiffeurRow implements View.OnClickListener, SimpleInputDialog.SimpleDialogListener {


    private final ImageView icon;
    /**
     * Raw entered points per team; null means not yet played, SCRATCH means scratched.
     */
    private final Integer[] pts = new Integer[MAX_TEAMS];
    private final NumberTextView factor;
    private final int rowNo;

    /**
     * Default type index for each row, looked up with rowNo - 1, so rowNo must lie in 1..12. The
     * value indexes both drawable_trumpf and trumpf_arr.
     */
    private final static int[] defaultTrumpf = new int[]{1, 2, 3, 4, 9, 10, 11, 12, 13, 14, 15, 16};


    public CoiffeurRound(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.coiffeur_round, this);
        super.initialize();

        // The row number comes from the view tag in the layout and must parse as an integer. It
        // keys every preference entry of this row and is encoded into dialog request codes.
        rowNo = Integer.parseInt((String) getTag());
        description = findViewById(R.id.description);
        icon = findViewById(R.id.icon);
        factor = findViewById(R.id.factor);
        team[TEAM_1] = findViewById(R.id.team1);
        team[TEAM_2] = findViewById(R.id.team2);
        team[TEAM_3] = findViewById(R.id.team3);

        findViewById(R.id.jasstype).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCoiffeurDialog();
                // Returning false leaves the long-click unconsumed.
                return false;
            }
        });

    }

    /**
     * Text shown in a cell in place of a number when the match bonus or malus applies; getPoints
     * and checkMatchBonus test cell text against these markers.
     */
    private static final String MATCHBONUS = "MATCH";
    private static final String MATCHMALUS = "HCTAM";

    private boolean isScratched(int team) {
        // The null check comes first, so an unplayed cell is never unboxed.
        return (pts[team] != null && pts[team] == CoiffeurInputDialog.SCRATCH);
    }

    /**
     * Returns, per team, the factor if the cell is unplayed and null if it is played; slots beyond
     * the team count get 0. Once any team has scratched, teams that did not scratch get -1
     * instead. Example: two teams with team 1 scratched gives {null, -1, 0}.
     */
    public Integer[] isOpen() {
        Integer[] v = new Integer[MAX_TEAMS];
        boolean dontShow = false;
        for (int i = 0; i < MAX_TEAMS; i++) {
            if (isScratched(i)) {
                dontShow = true;
                break;
            }
        }
        for (int i = 0; i < MAX_TEAMS; i++) {
            if (i >= teams) v[i] = 0;
            else {
                if (dontShow == false || isScratched(i)) {
                    if (pts[i] == null) v[i] = factor.getInt();
                    else v[i] = null;
                } else v[i] = -1;
            }
        }
        return v;
    }

    /**
     * Multiplies each cell's shown number by the factor. A bonus marker adds the scaled match
     * score times the factor plus the scaled bonus, and a malus marker adds the scaled malus.
     * Example: factor 4 and a cell showing 120 gives 480.
     */
    public int[] getPoints() {
        int[] calculated = new int[MAX_TEAMS];

        for (int i = 0; i < MAX_TEAMS; i++) {
            calculated[i] = team[i].getInt() * factor.getInt();

            if (team[i].getText() == MATCHBONUS)
                calculated[i] += (Math.round(match * displayFactor) * factor.getInt() + matchBonus * displayFactor);
            if (team[i].getText() == MATCHMALUS)
                calculated[i] += (matchMalus * displayFactor);
            // Columns beyond the team count, such as the difference cell in a two-team game, take
            // the cell value without the factor.
            if (i >= teams) calculated[i] = team[i].getInt();
        }
        return calculated;
    }

    /**
     * Always updates the views. It only saves to this row's preferences and refreshes the
     * difference column when type, factor or description differs from what was shown, or when no
     * type was set yet.
     */
    public void setType(int type, String description, int factor) {
        Integer current_type = (Integer) this.description.getTag();
        Integer current_factor = this.factor.getInt();

        String current_description = this.description.getText().toString();
        TypedArray trumpf = getResources().obtainTypedArray(R.array.drawable_trumpf);
        this.description.setTag(type);
        this.description.setText(description);
        // If the array entry has no resource, getResourceId falls back to -1.
        icon.setImageResource(trumpf.getResourceId(type, -1));
        trumpf.recycle();

        this.factor.setInt(factor);
        super.invalidate();
        if (current_type == null || type != current_type || factor != current_factor || !current_description.equals(description)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("Type" + rowNo, type);
            editor.putInt("Factor" + rowNo, factor);
            editor.putString("Description" + rowNo, this.description.getText().toString());
            editor.apply();
            evaluateThirdColumn();
        }
    }

    public void restore(SharedPreferences coiffeurPrefs) {
        super.restore(coiffeurPrefs, null);
        factor.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * .5f);
        description.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * .6f);
        team[TEAM_1].setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        team[TEAM_2].setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        team[TEAM_3].setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        for (int i = 0; i < MAX_TEAMS; i++) {
            if (i < teams) team[i].setOnClickListener(this);
            else team[i].setOnClickListener(null);
        }

        // restore with defaults must have run first, because settingsMain is read below.
        int type = coiffeurPrefs.getInt("Type" + rowNo, defaultTrumpf[rowNo - 1]);
        // The factor is the row number unless manual factors are enabled, in which case the stored
        // factor is used, with the row number as its default.
        int factor = rowNo;
        if (settingsMain.getBoolean("setFactorManually", false))
            factor = coiffeurPrefs.getInt("Factor" + rowNo, rowNo);
        String[] descriptions = getResources().getStringArray(R.array.trumpf_arr);
        // A stored description overrides the default text from trumpf_arr.
        setType(type, coiffeurPrefs.getString("Description" + rowNo, descriptions[type]), factor);
        for (int i = 0; i < teams; i++) {
            try {
                // Keys look like Points1_5. A missing entry, or the text "null" that backupPoints
                // writes for an unplayed cell, throws NumberFormatException, and the cell is
                // cleared.
                pts[i] = Integer.parseInt(coiffeurPrefs.getString("Points" + (i + 1) + "_" + rowNo, ""));
                // Scratched values are not shown as numbers; checkMatchBonus draws the scratch
                // afterwards.
                if (pts[i] != CoiffeurInputDialog.SCRATCH)
                    team[i].setInt(Math.round(displayFactor * pts[i]));
            } catch (NumberFormatException nfe) {
                pts[i] = null;
                team[i].setText("");
                team[i].setBackgroundColor(0xff000000);
            }
        }
        checkMatchBonus();

        evaluateThirdColumn();
    }

    /**
     * Adjusts stored points after the match settings may have changed. A value equal to the
     * previous match score, above the current one, or shown as the bonus marker counts as a match.
     * It becomes match + 100 when a bonus is set, otherwise match. Example: match 257, bonus on,
     * stored 300 becomes 357 and shows MATCH. Only a changed match value triggers a save.
     */
    private void checkMatchBonus() {
        boolean hasBonus = (matchBonus > 0);
        boolean changed = false;
        for (int i = 0; i < MAX_TEAMS; i++) {
            if (pts[i] != null) {
                // oldmatch is 0 when the match score did not change, which disables that test.
                boolean matchbonus = ((oldmatch > 0 && pts[i] == oldmatch) || pts[i] > match || team[i].getText().equals(MATCHBONUS));
                if (matchbonus) {
                    int oldpts = pts[i];

                    if (hasBonus) pts[i] = match + 100;
                    else pts[i] = match;
                    changed |= (oldpts != pts[i]);
                }
                if (hasBonus && pts[i] > match) team[i].setText(MATCHBONUS);
                else if (pts[i] == CoiffeurInputDialog.SCRATCH) {
                    scratch(i);
                } else if (matchMalus < 0 && pts[i] < 0) {
                    // With a malus set, any negative entry is stored as -100 and shown with the
                    // malus marker.
                    pts[i] = -100;
                    team[i].setText(MATCHMALUS);
                } else team[i].setInt(Math.round(pts[i] * displayFactor));
            }
        }
        if (changed) backupPoints();
    }

    @Override
    public void reset() {
        // Clears all three cells, including slots beyond the team count, and saves the emptied
        // state.
        for (int i = 0; i < MAX_TEAMS; i++) {
            team[i].setText("");
            pts[i] = null;
            team[i].setBackgroundColor(0xff000000);
        }
        backupPoints();
    }

    private void scratch(int team) {
        this.team[team].setText("");
        this.team[team].setBackgroundResource(R.drawable.scratch);
    }

    /**
     * Stores each active team's raw points as text; String.valueOf turns a null into "null", which
     * restore treats as empty. The third team is written only in three-team games.
     */
    private void backupPoints() {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Points" + (TEAM_1 + 1) + "_" + rowNo, String.valueOf(pts[TEAM_1]));
        editor.putString("Points" + (TEAM_2 + 1) + "_" + rowNo, String.valueOf(pts[TEAM_2]));
        if (teams == 3)
            editor.putString("Points" + (TEAM_3 + 1) + "_" + rowNo, String.valueOf(pts[TEAM_3]));

        editor.apply();
        evaluateThirdColumn();
    }

    /**
     * In two-team games the third cell shows team 1 minus team 2 in factored points once both have
     * entries. It stays blank when both scratched or either cell is unplayed. Example: factor 2
     * and cells 100 and 70 give 200 - 140 = 60.
     */
    private void evaluateThirdColumn() {
        if (teams < 3) {
            if (isScratched(TEAM_1) && isScratched(TEAM_2)) team[TEAM_3].setText("");
            else if (pts[TEAM_1] != null && pts[TEAM_2] != null) {
                int[] calculated = getPoints();
                int thirdcol = calculated[TEAM_1] - calculated[TEAM_2];
                team[TEAM_3].setInt(thirdcol);
            } else team[TEAM_3].setText("");
        }
    }

    @Override
    public void onClick(View v) {
        int index;
        switch (v.getId()) {
            case R.id.team1:
                index = TEAM_1;
                break;
            case R.id.team2:
                index = TEAM_2;
                break;
            case R.id.team3:
                index = TEAM_3;
                break;
            default:
                // An unknown view id falls back to team 1.
                index = 0;
        }
        showDialogSimple(index, pts[index] == null ? CoiffeurInputDialog.EMPTY_POINTS : pts[index]);

    }

    private void showDialogSimple(int team, int value) {
        FragmentManager fm = ((Activity) getContext()).getFragmentManager();
        SimpleInputDialog pd = new CoiffeurInputDialog();
        pd.setTarget(this);
        // The request code packs row and team as team + rowNo * 10. Example: row 5, team index 1
        // gives 51, and onFinishDialog recovers the team with % 10. The context must be an
        // Activity.
        pd.setArguments(team + rowNo * 10, InputType.TYPE_CLASS_NUMBER, value);
        pd.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        pd.show(fm, description.getText().toString());
    }

    private void showCoiffeurDialog() {
        FragmentManager fm = ((Activity) getContext()).getFragmentManager();
        CoiffeurDialog cd = new CoiffeurDialog();
        Bundle args = new Bundle();

        // The type index is passed as text, and the factor only when manual factors are enabled.
        args.putString("Selection", description.getTag().toString());
        args.putString("Description", description.getText().toString());
        if (settingsMain.getBoolean("setFactorManually", false))
            args.putInt("Factor", factor.getInt());
        cd.setTarget(this);
        cd.setArguments(args);

        cd.show(fm, Integer.toString(rowNo));
    }

    @Override
    public void onFinishDialog(int requestCode, Integer value) {
        int team = requestCode % 10;
        pts[team] = value;
        String text = "";
        if (value != null) {
            if (value != CoiffeurInputDialog.SCRATCH) {
                text = String.valueOf(Math.round(value * displayFactor));
                if (value > match) {
                    if (matchBonus > 0) {
                        pts[team] = match + 100;
                        text = MATCHBONUS;
                    } else {
                        pts[team] = match;
                        text = String.valueOf(Math.round(match * displayFactor));
                    }
                }
                if (value < 0 && matchMalus < 0) {
                    pts[team] = -100;
                    text = MATCHMALUS;
                }
                this.team[team].setBackgroundColor(0xff000000);
            } else scratch(team);
        } else if (this.team[team].getBackground() != null) {
            pts[team] = null;
            this.team[team].setBackgroundColor(0xff000000);
        }
        this.team[team].setText(text);
        backupPoints();


        ((CoiffeurActivity) getContext()).evaluate();
    }

    @Override
    public void onFinishDialog(int requestCode, String value) {

    }
}
