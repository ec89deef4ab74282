package ch.drabelia.jasstafel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Locale;

/**
 * One row of the statistics table: a name and the value columns valA to valE.
 */
public class StatsRow extends TableRow {

    private static final int[] COLUMNS = {R.id.valA, R.id.valB, R.id.valC, R.id.valD, R.id.valE};

    public StatsRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.statsrow, this);
    }

    public void setValues(String name, String a, String b, String c, String d, String e) {
        setName(name);
        String[] values = {a, b, c, d, e};
        for (int i = 0; i < COLUMNS.length; i++)
            ((TextView) findViewById(COLUMNS[i])).setText(values[i]);
    }

    public void hideUnusedColumns(int numberColumns) {
        for (int i = 0; i < COLUMNS.length; i++)
            findViewById(COLUMNS[i]).setVisibility(i < numberColumns ? View.VISIBLE : View.GONE);
    }

    public void setName(String name) {
        ((TextView) findViewById(R.id.name)).setText(name);
    }

    public void setValue(int id, int value) {
        ((TextView) findViewById(id)).setText(String.valueOf(value));
    }

    public void setFloatValue(int id, float value) {
        ((TextView) findViewById(id)).setText(String.format(Locale.getDefault(), "%.1f", value));
    }
}
