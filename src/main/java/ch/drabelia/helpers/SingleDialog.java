package ch.drabelia.helpers;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;

/**
 * A dialog of which only one is shown at a time: show is ignored while another is open, unless
 * that one called switchDialogs to hand over to the next.
 */
public class SingleDialog extends DialogFragment {

    private static SingleDialog current;

    @Override
    public void show(FragmentManager manager, String tag) {
        if (current != null)
            return;
        current = this;
        super.show(manager, tag);
    }

    public void switchDialogs() {
        if (current == this)
            current = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        switchDialogs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        switchDialogs();
    }
}
