package ch.drabelia.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView holding a whole number; text that is empty or not a number reads as 0.
 */
public class NumberTextView extends TextView {

    public NumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getInt() {
        try {
            return Integer.parseInt(getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setInt(int value) {
        setText(String.valueOf(value));
    }
}
