package ch.drabelia.jasstafel.runden;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import ch.drabelia.helpers.Utils;
import ch.drabelia.jasstafel.R;

/**
 * Hosts the rounds board; its menu adds a round, sets the number of players and opens the
 * statistics.
 */
public class RundenActivity extends AppCompatActivity {
    private RundenTafel tafel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setCommonPreferences(this);
        FragmentManager fm = getFragmentManager();
        tafel = (RundenTafel) fm.findFragmentById(android.R.id.content);
        if (tafel == null) {
            tafel = new RundenTafel();
            fm.beginTransaction().add(android.R.id.content, tafel).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.runden, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_addround:
                tafel.openRound(-1);
                return true;
            case R.id.action_players:
                tafel.askPlayers();
                return true;
            case R.id.action_statistics:
                tafel.showStats();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
