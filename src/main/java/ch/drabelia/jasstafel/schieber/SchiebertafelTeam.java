package ch.drabelia.jasstafel.schieber;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import ch.drabelia.jasstafel.R;

/**
 * One team's half of the board: a Z whose upper line holds the 100s, the diagonal the 50s and the
 * lower line the 20s, with crosses for 500 above and single strokes for the 1s below. It is drawn
 * in the team's frame, where (1, 1) is the far corner; the upper team's half is turned around.
 */
public class SchiebertafelTeam extends View {
    private static final float TOP = 0.3f, BOTTOM = 0.7f, LEFT = 0.05f, RIGHT = 0.95f;
    public boolean isUpperTeam;
    private SchiebertafelTeamData data;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Canvas canvas;

    public SchiebertafelTeam(Context context, AttributeSet attrs) {
        super(context, attrs);
        isUpperTeam = getId() == R.id.upperTeam;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setData(SchiebertafelTeamData data, SchieberTafel tafel) {
        this.data = data;
        data.setData(isUpperTeam ? 1 : 2, tafel, this);
    }

    private static float diagonal(float x) {
        return TOP + (RIGHT - x) * (BOTTOM - TOP) / (RIGHT - LEFT);
    }

    /** The points of the line of the Z nearest to pos: 100 upper, 50 diagonal, 20 lower. */
    public int onTouch(PointF pos) {
        float top = Math.abs(pos.y - TOP), bottom = Math.abs(pos.y - BOTTOM), diag = Math.abs(pos.y - diagonal(pos.x));
        if (diag <= top && diag <= bottom)
            return 50;
        return top < bottom ? 100 : 20;
    }

    private void line(float x1, float y1, float x2, float y2) {
        canvas.drawLine(x1 * getWidth(), y1 * getHeight(), x2 * getWidth(), y2 * getHeight(), paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null)
            return;
        this.canvas = canvas;
        if (isUpperTeam)
            canvas.rotate(180, getWidth() / 2f, getHeight() / 2f);
        paint.setStrokeWidth(getWidth() / 150f);
        line(LEFT, TOP, RIGHT, TOP);
        line(RIGHT, TOP, LEFT, BOTTOM);
        line(LEFT, BOTTOM, RIGHT, BOTTOM);
        canvas.drawCircle(0.85f * getWidth(), 0.85f * getHeight(), getWidth() / 30f, paint);
        int[] n = data.count;
        for (int i = 0; i < n[0]; i++) {
            float x = LEFT + 0.08f * i;
            line(x, 0.06f, x + 0.05f, 0.18f);
            line(x + 0.05f, 0.06f, x, 0.18f);
        }
        for (int i = 0; i < n[1]; i++)
            stroke(0.1f + 0.04f * i, TOP);
        for (int i = 0; i < n[2]; i++) {
            float x = 0.6f - 0.04f * i;
            stroke(x, diagonal(x));
        }
        for (int i = 0; i < n[3]; i++)
            stroke(0.1f + 0.04f * i, BOTTOM);
        for (int i = 0; i < n[4]; i++)
            line(LEFT + 0.03f * i, 0.8f, LEFT + 0.03f * i, 0.9f);
    }

    private void stroke(float x, float y) {
        line(x - 0.01f, y - 0.06f, x + 0.01f, y + 0.06f);
    }
}
