/*
 * Top row of the Coiffeur sheet, showing up to three team names, the settings and reset buttons,
 * and a round counter with an optional round duration. restore applies the font size, display
 * factor and team names from the "Coiffeur" preferences and writes each name back as it is shown.
 * Tapping a name opens a SimpleInputDialog, and its result returns through onFinishDialog and is
 * saved the same way. Clock calls go to a RoundDuration built on the same preferences file, and
 * setRoundNo reschedules itself every UPDATEINTERVAL seconds so the shown duration stays current.
 */
package ch.drabelia.jasstafel.coiffeur;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ch.drabelia.helpers.NumberTextView;
import ch.drabelia.helpers.SimpleInputDialog;
import ch.drabelia.jasstafel.R;
import ch.drabelia.jasstafel.RoundDuration;

public class CoiffeurHeader extends CoiffeurRow implements SimpleInputDialog.SimpleDialogListener {

	/**
	 * Refresh period of the round label; it is multiplied by 1000 for postDelayed, so 10 gives
	 * 10000 ms.
	 */
	public static int UPDATEINTERVAL = 10; // seconds
	
	private final RoundDuration roundDuration;
	
	/**
	 * Calls setRoundNo with the count held in roundDuration, and setRoundNo posts this runnable
	 * again, which makes the refresh repeat.
	 */
	private final Runnable roundRunnable = new Runnable() {
		@Override	
		public void run() {
			setRoundNo(roundDuration.getRoundNo());
		}
	};
	
	public CoiffeurHeader(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.coiffeur_header, this);
		super.initialize();
		
        SharedPreferences prefs = getContext().getSharedPreferences("Coiffeur", Context.MODE_PRIVATE);
		roundDuration = new RoundDuration(prefs);
	}

	public void startClock() {
		roundDuration.addFirstPoints();
	}
	
	public void resetClock() {
		roundDuration.reset();
	}
	
	public void stopClock(boolean finished) {
		roundDuration.roundFinished(finished);
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener) {
        findViewById(R.id.action_settings).setOnClickListener(listener);
        findViewById(R.id.action_reset).setOnClickListener(listener);
        findViewById(R.id.roundNumberContainer).setOnClickListener(listener);
	}
	
	public void restore(SharedPreferences settings, SharedPreferences sharedPrefs, float fontSize) {
		
		// fontSize is a static field of CoiffeurRow, so this sets it for every row, and it is set
		// before super.restore runs.
		CoiffeurRow.fontSize = fontSize;
        super.restore(settings, sharedPrefs);

        // With "den10" on, displayFactor is 0.1 instead of 1.
        displayFactor = 1.f;
        if (sharedPrefs.getBoolean("den10", false))
        	displayFactor = 0.1f;
		
        for (final NumberTextView x : team) {
			// Team names use 80% of the row font size.
			x.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.8f*fontSize);
		}

        // get tableheader, either from settings or default
        setTeamName(settings.getString("TeamName1", getResources().getString(R.string.defteam1)), 0);
        // setTeamName both shows and stores a name, so a name missing from the settings is saved
        // as its default.
        setTeamName(settings.getString("TeamName2", getResources().getString(R.string.defteam2)), 1);
        
        FrameLayout actionReset = findViewById(R.id.action_reset);
        // Without a third column, or with three teams, the reset button is hidden; only a third
        // column with fewer than three teams shows the reset button and hides the third name view.
        if (!thirdcolumn || teams >= 3) {
            if (thirdcolumn)
                setTeamName(settings.getString("TeamName3", getResources().getString(R.string.defteam3)), 2);
            actionReset.setVisibility(View.GONE);
        } else {        	
            actionReset.setVisibility(View.VISIBLE);
            team[2].setVisibility(View.GONE);
        }
        
        // add an onclick-handler to trigger the alert dialog
        for (int i = 0; i < 3; i++) {
        	// j copies the loop index so that each listener keeps its own team index.
        	final int j = i;
        	team[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDialogSimple(j, team[j].getText().toString());
        		}
        	});
	    }
    	
	}

	public String[] getTeamNames() {
		String[] t;
        // The array has length 3 only when teams is exactly 3; otherwise it holds the first two
        // names.
        if (teams == 3) {
			t = new String[3];
        	t[2] = team[2].getText().toString();
        } else {
			t = new String[2];
        }
        t[0] = team[0].getText().toString();
        t[1] = team[1].getText().toString();
		return t;
	}
	
    private void setTeamName(String s, int team_id) {
        SharedPreferences.Editor editor = settings.edit();
        switch (team_id) {
		case 0:
			editor.putString("TeamName1", s);
	    	this.team[0].setText(s);
			break;
		case 1:
			editor.putString("TeamName2", s);
	    	this.team[1].setText(s);
			break;
		case 2:
			editor.putString("TeamName3", s);
	    	this.team[2].setText(s);
			break;
		}
        editor.apply();
    }
    
    private void showDialogSimple(int team_id, String team_name) {
        // The context must be an Activity for this cast; the dialog reports back to this header
        // with the team index as its first argument.
        FragmentManager fm = ((Activity) getContext()).getFragmentManager();
    	SimpleInputDialog simpleDialog = new SimpleInputDialog();
    	simpleDialog.setTarget(this);
    	simpleDialog.setArguments(team_id, 0, team_name);
        simpleDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        simpleDialog.show(fm, getResources().getString(R.string.enterteamname));
    }

    // result callback from alertbox
    @Override
	public void onFinishDialog(int team, String text) {
		// An empty name falls back to the default for that team index; for any other index the
		// text stays empty and setTeamName stores nothing.
		if (text.equals("")) {
            switch (team) {
			case 0:
				text = getResources().getString(R.string.defteam1);
				break;
			case 1:
				text = getResources().getString(R.string.defteam2);
				break;
			case 2:
	            text = getResources().getString(R.string.defteam3);
				break;
			}
        }
		setTeamName(text, team);
	}
	
	/**
	 * Point results have no meaning for the header and are ignored.
	 */
	@Override
	public void onFinishDialog(int team, Integer points) {
	}

	public int getRoundNo() {
		return roundDuration.getRoundNo();
	}
	
	public void setRoundNo(int x) {
		TextView rn = findViewById(R.id.roundNumber);
		String txt = getResources().getQuantityString(R.plurals.rounds, x, x);
		// Removing the pending callback first keeps a single refresh scheduled, however often
		// setRoundNo is called.
		rn.removeCallbacks(roundRunnable);
		// The duration is appended after a dash and followed by a double-quote mark, but only when
		// roundDuration reports it as reasonable.
		if (roundDuration.isReasonable())
			txt += " - " + roundDuration.getRoundDuration() + "\"";
		rn.setText(txt);
		roundDuration.setRoundNo(x);
		rn.postDelayed(roundRunnable, UPDATEINTERVAL*1000);
	}
}
