/*
 * Holds per-player totals produced by getResult, indexed like the player names.
 */
package ch.drabelia.jasstafel.coiffeur;

public class CoiffeurSummaryResult{
    int[] max;
    int[] min;
    int[] pts;
}
