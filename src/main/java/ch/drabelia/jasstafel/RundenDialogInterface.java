package ch.drabelia.jasstafel;

/**
 * Receives RundenDialog results: new rounds, or an edited round by id.
 */
public interface RundenDialogInterface {

    void addPoints(int[] pts);

    void editPoints(int id, Integer[] pts);
}
