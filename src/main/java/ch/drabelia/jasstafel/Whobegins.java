/*
 * Lists the players in seating order and marks the one who begins the current round. RoundNo is
 * the number of rounds played so far (the rounds board passes its number of rounds), so the
 * players take turns from the one who began the first round, whom a tap sets; that choice is kept
 * in the settings file named by "Preferences".
 */
package ch.drabelia.jasstafel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ch.drabelia.helpers.SingleDialog;

public class Whobegins extends SingleDialog implements View.OnClickListener {
    private static final String FIRST_KEY = "WhoBeganFirst";
    private LinearLayout list;

    /**
     * Two players per team, seated alternately: {"Anna & Bea", "Cla/Dan"} gives Anna, Cla, Bea, Dan.
     */
    public static String[] guessPlayerNames(String[] teamNames) {
        int teams = teamNames.length;
        String[] players = new String[2 * teams];
        for (int t = 0; t < teams; t++) {
            String[] parts = teamNames[t].split("[&/+,]", 2);
            boolean split = parts.length == 2;
            players[t] = split ? parts[0].trim() : teamNames[t] + " 1";
            players[t + teams] = split ? parts[1].trim() : teamNames[t] + " 2";
        }
        return players;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.whobegins, container);
        ((Toolbar) view.findViewById(R.id.toolbar)).setTitle(R.string.whobegins);
        list = view.findViewById(R.id.list);
        fill();
        return view;
    }

    private SharedPreferences preferences() {
        return getActivity().getSharedPreferences(getArguments().getString("Preferences"), Context.MODE_PRIVATE);
    }

    private void fill() {
        String[] names = getArguments().getStringArray("Names");
        int begins = (preferences().getInt(FIRST_KEY, 0) + getArguments().getInt("RoundNo")) % names.length;
        list.removeAllViews();
        for (int i = 0; i < names.length; i++) {
            TextView name = new TextView(getActivity());
            name.setText(i == begins ? getString(R.string.begins, names[i]) : names[i]);
            name.setTypeface(null, i == begins ? Typeface.BOLD : Typeface.NORMAL);
            name.setTextSize(20);
            name.setPadding(32, 16, 32, 16);
            name.setTag(i);
            name.setOnClickListener(this);
            list.addView(name);
        }
    }

    @Override
    public void onClick(View v) {
        preferences().edit().putInt(FIRST_KEY, (Integer) v.getTag()).apply();
        fill();
    }
}
