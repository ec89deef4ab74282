package ch.drabelia.jasstafel.schieber;
// STUB
public class SchiebertafelTeamData {
    public void addPoints(int p) {}
    public int getTotalPoints() { return 0; }
    public void reset() {}
    public void restore() {}
}
