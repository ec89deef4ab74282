package ch.drabelia.jasstafel.schieber;
// STUB
import ch.drabelia.helpers.SingleDialog;
public class SchieberDialog extends SingleDialog {
    public void setTarget(SchieberTafel t) {}
}
