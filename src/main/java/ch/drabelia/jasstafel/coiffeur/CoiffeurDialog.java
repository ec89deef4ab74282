package ch.drabelia.jasstafel.coiffeur;
// STUB
import ch.drabelia.helpers.SingleDialog;
public class CoiffeurDialog extends SingleDialog {
    public void setTarget(CoiffeurRound round) {}
}
