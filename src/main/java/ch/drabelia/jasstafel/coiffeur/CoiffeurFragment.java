/*
 * Shows a Coiffeur score sheet made of a header row, twelve round rows and a footer, and keeps the
 * totals current. On resume, getPreferences reads the row count and restores every row from the
 * "Coiffeur" preferences file. evaluate then sums the points of the visible rows, hands the totals
 * and open factors to the footer, and pushes the count of unfilled cells to the header's round
 * counter and clock. Header buttons are handled in onClick, and dialog results come back through
 * the two onFinishDialog overloads, which forward them to a round or to the header.
 */
package ch.drabelia.jasstafel.coiffeur;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import ch.drabelia.helpers.ScreenPct;
import ch.drabelia.helpers.SimpleInputDialog;
import ch.drabelia.jasstafel.R;
import ch.drabelia.jasstafel.Whobegins;

import java.util.ArrayList;

public class CoiffeurFragment extends Fragment
        implements View.OnClickListener, SimpleInputDialog.SimpleDialogListener {

	/**
	 * Fixed number of round views in the layout; the "rows" preference only hides the extra ones,
	 * so the array always holds this many.
	 */
	private static final int MAX_ROWS = 12;

	private CoiffeurHeader header;
	private CoiffeurFooter footer;
	private CoiffeurRound[] rounds;
	private int rows;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    
	    View rootView = inflater.inflate(R.layout.coiffeurfragment, container, false);

	    header = rootView.findViewById(R.id.header);
	    footer = rootView.findViewById(R.id.footer);
	    header.setOnClickListener(this);
	    footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				footer.showPointsSummary();
			}
		});
	 		    
	    // get references to Rounds
	    rounds = new CoiffeurRound[MAX_ROWS];
	    // Rounds come from child indices 1 to MAX_ROWS of the root layout, so the first child is
	    // skipped and the next twelve children must be CoiffeurRound views or the cast fails.
	    for (int i = 0; i < MAX_ROWS; i++)
	    	rounds[i] = (CoiffeurRound) ((ViewGroup) rootView).getChildAt(i+1);
	    
	    return rootView;
	}

	@Override
	public final void onResume() {
		super.onResume();
        getPreferences();
        evaluate();
	}
	
    /**
     * Text size scales with the ScreenPct percentage: 2.5 of it in landscape, 3.5 otherwise.
     */
    private float getFontSize() {
    	ScreenPct sc = new ScreenPct(getActivity().getWindowManager().getDefaultDisplay());
    	int orientation = getResources().getConfiguration().orientation;
    	if (orientation == Configuration.ORIENTATION_LANDSCAPE)
    		return 2.5f*sc.getPct();
    	else
    		return 3.5f*sc.getPct();
    }
    
	private void getPreferences() {
        Log.d("CoifFrag", "getPreferences");
		// get preferences
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// "rows" is stored as a string and parsed here; a value above MAX_ROWS leaves all twelve
		// rows visible, since the loop below only compares i with rows.
		rows = Integer.parseInt(sharedPrefs.getString("rows", "11"));
        
		// load values from shared preferences
        SharedPreferences settings = getActivity().getSharedPreferences("Coiffeur", Context.MODE_PRIVATE);
        header.restore(settings, sharedPrefs, getFontSize());

		// Every round is restored whether or not it is shown; only rows with an index below rows
		// become visible.
		for (int i = 0; i < MAX_ROWS; i++) {
			rounds[i].restore(settings);
			if (i < rows)
				rounds[i].setVisibility(View.VISIBLE);
			else
				rounds[i].setVisibility(View.GONE);
		}
		
		footer.restore(null, null);
        // recalculate header
		evaluate();
	}

	// header buttons
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_reset:
			reset();
			break;
		// Request code 2 goes through the activity, so the result reaches the activity rather than
		// this fragment; onResume reloads the preferences when the fragment returns.
		case R.id.action_settings:
			// wait for preferences only
			getActivity().startActivityForResult(new Intent(getActivity(),
					CoiffeurPreferences.class), 2);
			break;
		case R.id.roundNumberContainer:
			whoBegins();
		}
	}

	private void whoBegins() {
		FragmentManager fm = getFragmentManager();
		Whobegins dialog = new Whobegins();
		// Names are guessed from the current team names, and the dialog also gets the header's
		// round number and the preferences file name "Coiffeur".
		String[] names = Whobegins.guessPlayerNames(header.getTeamNames());
		Bundle args = new Bundle();
		args.putStringArray("Names", names);
		args.putInt("RoundNo", header.getRoundNo());
		args.putString("Preferences", "Coiffeur");
		dialog.setArguments(args);
		dialog.show(fm, "whoBegins");
	}
	
	public void evaluate() {
		// Index j in pointSum and openFactors is the column of team j; all three are filled even
		// when only two teams play.
		int[] pointSum = new int[3];
		ArrayList<Integer>[] openFactors = (ArrayList<Integer>[]) new ArrayList[3];
		openFactors[0] = new ArrayList<Integer>();
		openFactors[1] = new ArrayList<Integer>();
		openFactors[2] = new ArrayList<Integer>();
		// psize starts as the number of cells in the visible rows, three per row, e.g. rows 11
		// gives 33.
		int psize = 3*rows;

		for (CoiffeurRound m : rounds) {
			if (m.getVisibility() == View.VISIBLE) {
				int[] p = m.getPoints();
				Integer[] o = m.isOpen();
				for (int j = 0; j < 3; j++) {
					pointSum[j] += p[j];
					// A null entry is skipped; -1 only lowers psize, and any other value is
					// collected as an open factor of that column and subtracted after the loop.
					if (o[j] != null) {
						if (o[j] == -1)
							psize -= 1;
						else
							openFactors[j].add(o[j]);
					}
				}
			}
		}

		Bundle args = new Bundle();
		args.putStringArray("names", header.getTeamNames());
		args.putIntArray("pts", pointSum);
		args.putIntegerArrayList("factors1", openFactors[0]);
		args.putIntegerArrayList("factors2", openFactors[1]);
		args.putIntegerArrayList("factors3", openFactors[2]);
		footer.update(args);

		// Example: 33 cells with 5 entries of -1 and 20 open factors leave 33 - 5 - 20 = 8, which
		// the header shows as its round count; startClock is called only when this reaches 0.
		psize = psize - openFactors[0].size() - openFactors[1].size() - openFactors[2].size();
		header.setRoundNo(psize);
		if (psize == 0)
			header.startClock();
		// The third column's open factors count only when the header reports three team names;
		// with none open in the counted columns the clock is stopped with true, otherwise with
		// false.
		if (openFactors[0].size() + openFactors[1].size() + (header.getTeamNames().length == 3 ? openFactors[2].size() : 0) == 0)
			header.stopClock(true);
		else
			header.stopClock(false);
	}

	public void reset() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(R.string.reset);
		alert.setMessage(getString(R.string.resetConfirm));

		alert.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// All twelve rounds are cleared, hidden ones included, then the footer and
						// clock; evaluate then rebuilds the totals from the cleared rows.
						for (CoiffeurRound m : rounds)
							m.reset();
						footer.reset();
						header.resetClock();
						evaluate();
			}
        });
        
        alert.setNegativeButton(android.R.string.no,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
                // Do nothing.
			}
		});
		alert.show();
	}

	// result callback from alertbox
	public void onFinishDialog(int team, Integer value) {
		// The round index comes from the tens: 23 gives 23/10 - 1 = 1, so rounds[1] receives the
		// result together with the full code.
		int i = team/10-1;
		rounds[i].onFinishDialog(team, value);
	}

	@Override
	// team name dialog
	public void onFinishDialog(int which, String text) {
		// Team-name results go to the header, which owns the name views.
		header.onFinishDialog(which, text);
	}
	
}
