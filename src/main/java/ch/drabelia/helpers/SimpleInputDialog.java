package ch.drabelia.helpers;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ch.drabelia.jasstafel.R;

/**
 * Asks for one value, titled with its tag. Type 0 asks for text; any other type for a whole
 * number with an optional sign, and an empty number reaches the listener as null.
 */
public class SimpleInputDialog extends SingleDialog implements TextView.OnEditorActionListener {

    public interface SimpleDialogListener {
        void onFinishDialog(int id, String text);

        void onFinishDialog(int id, Integer value);
    }

    protected Toolbar toolbar;
    protected EditText editText;
    protected int defInt;
    private SimpleDialogListener target;

    public void setTarget(SimpleDialogListener target) {
        this.target = target;
    }

    public void setArguments(int id, int type, int defaultValue) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("type", type);
        args.putInt("default", defaultValue);
        setArguments(args);
    }

    public void setArguments(int id, int type, String defaultText) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("type", type);
        args.putString("default", defaultText);
        setArguments(args);
    }

    private boolean isText() {
        return getArguments().getInt("type") == 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simpleinputdialog, container);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getTag());
        editText = view.findViewById(R.id.edit);
        editText.setOnEditorActionListener(this);
        defInt = getArguments().getInt("default");
        if (isText()) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setText(getArguments().getString("default", ""));
        } else {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            editText.setText(String.valueOf(defInt));
        }
        editText.setSelection(editText.getText().length());
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditorAction(editText, EditorInfo.IME_ACTION_DONE, null);
            }
        });
        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE)
            return false;
        String text = editText.getText().toString().trim();
        int id = getArguments().getInt("id");
        // the listener may open the next dialog, e.g. to ask again
        switchDialogs();
        if (isText()) {
            target.onFinishDialog(id, text);
        } else {
            Integer value = null;
            try {
                value = Integer.valueOf(text);
            } catch (NumberFormatException e) {
                // empty or no number: null
            }
            target.onFinishDialog(id, value);
        }
        dismiss();
        return true;
    }
}
