package ch.drabelia.jasstafel.schieber;
// STUB
import androidx.fragment.app.Fragment;
public class SchieberStrichtafel extends Fragment {
    public void setTeamName(int team, String name) {}
}
