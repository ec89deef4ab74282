package ch.drabelia.jasstafel;
// STUB
import ch.drabelia.helpers.SingleDialog;
public class Whobegins extends SingleDialog {
    public static String[] guessPlayerNames(String[] teamNames) { return teamNames; }
}
