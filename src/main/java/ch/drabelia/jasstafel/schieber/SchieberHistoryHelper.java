package ch.drabelia.jasstafel.schieber;
// STUB
public class SchieberHistoryHelper {
    public SchieberHistoryHelper(int pointsPerRound) {}
    public static int rounds(SchieberHistory h) { return 0; }
}
