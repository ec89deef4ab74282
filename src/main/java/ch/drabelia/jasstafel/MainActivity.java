package ch.drabelia.jasstafel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ch.drabelia.helpers.Utils;
import ch.drabelia.jasstafel.coiffeur.CoiffeurActivity;
import ch.drabelia.jasstafel.runden.RundenActivity;
import ch.drabelia.jasstafel.schieber.SchieberActivity;

/**
 * Start screen: brings old settings up to date, then opens the board that is chosen.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PreferenceConverter.convert(this);
        super.onCreate(savedInstanceState);
        Utils.setCommonPreferences(this);
        setContentView(R.layout.mainactivity);
        findViewById(R.id.schieber).setOnClickListener(this);
        findViewById(R.id.coiffeur).setOnClickListener(this);
        findViewById(R.id.runden).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.schieber:
                startActivity(new Intent(this, SchieberActivity.class));
                break;
            case R.id.coiffeur:
                startActivity(new Intent(this, CoiffeurActivity.class));
                break;
            case R.id.runden:
                startActivity(new Intent(this, RundenActivity.class));
                break;
        }
    }
}
