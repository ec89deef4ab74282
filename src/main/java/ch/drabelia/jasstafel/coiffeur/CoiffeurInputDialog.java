/*
 * Point-entry dialog for a Coiffeur cell, built on the toolbar and text field of
 * SimpleInputDialog. Its menu adds an action that turns a typed opponent score into the team's own
 * points as 157 minus that score, and a scratch action that submits a fixed marker value at once.
 * A text watcher swaps the first action's icon between an empty and a filled field, and a marker
 * default opens the field empty.
 */
package ch.drabelia.jasstafel.coiffeur;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;

import ch.drabelia.helpers.SimpleInputDialog;
import ch.drabelia.jasstafel.R;

public class CoiffeurInputDialog extends SimpleInputDialog {
	
	/**
	 * Marker values: SCRATCH is what the scratch action submits, and a default of either marker
	 * shows an empty field instead of the number.
	 */
	public static final int SCRATCH = -3513;
	public final static int EMPTY_POINTS = -3512;	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        toolbar.inflateMenu(R.menu.coiffeurinput);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_157_x:
                        // Empty or non-numeric text counts as -100, so the result is 157 - (-100)
                        // = 257; typing 40 gives 117.
                        Integer opp = -100; 
                        try {
                            opp = Integer.valueOf(editText.getText().toString());
                        } catch (NumberFormatException e) {
                            // if empty or no integer, pretend -100 opponent points
                        }
                        int mepoints = 157 - opp;
                        editText.setText(String.valueOf(mepoints));
                        break;
                    case R.id.action_scratch:
                        // Scratch writes the marker into the field and submits it at once through
                        // the parent dialog's done action.
                        editText.setText(String.valueOf(SCRATCH));
                        onEditorAction(null, EditorInfo.IME_ACTION_DONE, null);
                        break;
                }
                return true;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty field shows the opponent icon and an empty one shows the match icon;
                // the title is the same in both cases.
                if (s.length() > 0) {
                    ActionMenuItemView x = toolbar.findViewById(R.id.action_157_x);
                    x.setIcon(getResources().getDrawable(R.drawable.ic_action_157_x));
                    x.setTitle(getResources().getString(R.string.opponent));
                } else {
                    ActionMenuItemView x = toolbar.findViewById(R.id.action_157_x);
                    x.setIcon(getResources().getDrawable(R.drawable.ic_action_match));
                    x.setTitle(getResources().getString(R.string.opponent));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        String default_string;
        // Either marker as default leaves the field blank; any other value is shown as its number.
        if (defInt == EMPTY_POINTS || defInt == SCRATCH)
            default_string = "";
        else
            default_string = Integer.toString(defInt);
        editText.setText(default_string);
        // The cursor goes to the end of the prefilled text so that typing appends to it.
        editText.setSelection(editText.getText().length());

        return view;
    }
}
