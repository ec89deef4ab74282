package ch.drabelia.jasstafel.schieber;
// STUB
import android.preference.PreferenceFragment;
import ch.drabelia.jasstafel.PreferencesActivity;
public class SchieberPreferences extends PreferencesActivity {
    protected PreferenceFragment createFragment() { return new PreferenceFragment() {}; }
}
