package ch.drabelia.helpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Yes/no question titled with its tag; yes runs the callback.
 */
public class SimpleAlertDialog extends SingleDialog {

    private String message;
    private DialogInterface.OnClickListener callback;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCallback(DialogInterface.OnClickListener callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getTag())
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, callback)
                .setNegativeButton(android.R.string.no, null)
                .create();
    }
}
