package ch.drabelia.jasstafel.coiffeur;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ch.drabelia.helpers.Utils;
import ch.drabelia.jasstafel.R;

/**
 * Hosts the Coiffeur board; request 2 is the settings screen, whose reset comes back as "Action".
 */
public class CoiffeurActivity extends AppCompatActivity {

    private CoiffeurFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setCommonPreferences(this);
        fragment = (CoiffeurFragment) getFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new CoiffeurFragment();
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    public void evaluate() {
        fragment.evaluate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && data != null && data.getIntExtra("Action", 0) == R.id.action_reset)
            fragment.reset();
    }
}
