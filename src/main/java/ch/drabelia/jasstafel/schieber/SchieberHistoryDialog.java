package ch.drabelia.jasstafel.schieber;
// STUB
import ch.drabelia.helpers.SingleDialog;
public class SchieberHistoryDialog extends SingleDialog {}
