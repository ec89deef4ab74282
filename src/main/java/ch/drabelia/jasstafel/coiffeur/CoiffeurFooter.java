package ch.drabelia.jasstafel.coiffeur;
// STUB
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
public class CoiffeurFooter extends CoiffeurRow {
    public CoiffeurFooter(Context c, AttributeSet a) { super(c, a); }
    public void update(Bundle args) {}
    public void showPointsSummary() {}
}
