package ch.drabelia.jasstafel;
// STUB
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableRow;
public class StatsRow extends TableRow {
    public StatsRow(Context c, AttributeSet a) { super(c, a); }
    public void setValues(String n, String a, String b, String c, String d, String e) {}
    public void hideUnusedColumns(int n) {}
    public void setName(String n) {}
    public void setValue(int id, int v) {}
    public void setFloatValue(int id, float v) {}
}
