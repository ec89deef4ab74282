package ch.drabelia.jasstafel.schieber;
// STUB
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
public class SchiebertafelTeam extends View {
    public boolean isUpperTeam;
    public SchiebertafelTeam(Context c, AttributeSet a) { super(c, a); }
    public void setData(SchiebertafelTeamData data, SchieberTafel tafel) {}
    public int onTouch(PointF pos) { return 0; }
}
