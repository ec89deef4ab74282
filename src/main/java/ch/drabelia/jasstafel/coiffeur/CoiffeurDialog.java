package ch.drabelia.jasstafel.coiffeur;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ch.drabelia.helpers.SingleDialog;
import ch.drabelia.jasstafel.R;

/**
 * Chooses a row's game type, its description and, with "Factor" given, its factor; the tag is the
 * row number, the factor otherwise.
 */
public class CoiffeurDialog extends SingleDialog {

    private CoiffeurRound round;
    private int type;

    public void setTarget(CoiffeurRound round) {
        this.round = round;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.coiffeurdialog, container);
        ((Toolbar) v.findViewById(R.id.toolbar)).setTitle(getArguments().getString("Description"));
        final String[] names = getResources().getStringArray(R.array.trumpf_arr);
        final TypedArray icons = getResources().obtainTypedArray(R.array.drawable_trumpf);
        final EditText description = v.findViewById(R.id.description);
        final EditText factor = v.findViewById(R.id.factor);
        type = Integer.parseInt(getArguments().getString("Selection"));
        description.setText(getArguments().getString("Description"));
        if (getArguments().containsKey("Factor"))
            factor.setText(String.valueOf(getArguments().getInt("Factor")));
        else
            factor.setVisibility(View.GONE);

        ListView list = v.findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView t = (TextView) super.getView(position, convertView, parent);
                t.setCompoundDrawablesWithIntrinsicBounds(icons.getResourceId(position, 0), 0, 0, 0);
                return t;
            }
        });
        list.setItemChecked(type, true);
        list.setSelection(type);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                type = position;
                description.setText(names[position]);
            }
        });

        v.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int f = getArguments().getInt("Factor", Integer.parseInt(getTag()));
                try {
                    f = Integer.parseInt(factor.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // hidden or empty: the given factor, else the row number
                }
                round.setType(type, description.getText().toString(), f);
                ((CoiffeurActivity) getActivity()).evaluate();
                dismiss();
            }
        });
        return v;
    }
}
