package ch.drabelia.jasstafel.schieber;
// STUB
import android.graphics.Point;
public class SchieberHistory {
    public void addAction(int p1, int p2) {}
    public Point undoLast() { return new Point(); }
    public void clear() {}
    public int getWinner() { return 0; }
    public void setWinner(int w) {}
    public int getBergpreis() { return 0; }
    public void setBergpreis(int b, String[] names) {}
}
