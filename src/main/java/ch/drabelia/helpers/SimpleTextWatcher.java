package ch.drabelia.helpers;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reports each change of a number field to its listener under the field's id, and shows the
 * value times factor in a second view.
 */
public class SimpleTextWatcher implements TextWatcher {

    public interface Listener {
        void textChanged(int id, int value);
    }

    private final NumberTextView scaled;
    private final double factor;
    private final Listener listener;
    private final int id;

    public SimpleTextWatcher(NumberTextView scaled, double factor, Listener listener, int id) {
        this.scaled = scaled;
        this.factor = factor;
        this.listener = listener;
        this.id = id;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int value;
        try {
            value = Integer.parseInt(s.toString().trim());
        } catch (NumberFormatException e) {
            value = 0;
        }
        scaled.setInt((int) Math.round(factor * value));
        listener.textChanged(id, value);
    }
}
