package ch.drabelia.jasstafel.schieber;
// STUB
import android.graphics.Point;
import ch.drabelia.jasstafel.StatsDialog;
public class SchieberStats extends StatsDialog {
    public void calculateStats(SchieberActivity a) {}
    public Point getCurrentRoundWeis() { return new Point(); }
    public Point getCurrentRoundBergpreis() { return new Point(); }
    public Point getCurrentRoundMatches() { return new Point(); }
}
