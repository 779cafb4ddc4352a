/*
 * Draws a water fill whose top edge is a sine curve, and redraws it whenever the level, the wave
 * shift or the border changes. On every draw, onDraw rebuilds the filled shape from the current
 * ratios into one reused Path. It then draws an optional rectangular border on top.
 */
package src.filter.eFlow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water filled up to the level ratio (0 empty, 1 full) with a sine wave on its surface. The wave
 * moves sideways as the shift ratio runs from 0 to 1, which WaveHelper animates.
 */
public class WaveView extends View {
    private float mWaterLevelRatio = 0.5f;
    private float mWaveShiftRatio = 0f;
    private final Paint mWaterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWaterPaint.setColor(Color.parseColor("#1E88E5"));
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorder(int width, int color) {
        mBorderPaint.setStrokeWidth(width);
        mBorderPaint.setColor(color);
        invalidate();
    }

    public float getWaterLevelRatio() {
        return mWaterLevelRatio;
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        mWaterLevelRatio = waterLevelRatio;
        invalidate();
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        mWaveShiftRatio = waveShiftRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        // y grows downward, so with height 200 and level 0.6 the surface is at y = 80.
        float surface = h * (1 - mWaterLevelRatio);
        // The wave rises and falls by 3% of the view height around the surface, for example 6 px
        // in a 200 px view.
        float amplitude = h * 0.03f;
        mPath.reset();
        mPath.moveTo(0, h);
        // One period spans the full width. The shift ratio moves the phase, so shifts 0 and 1 give
        // the same curve and WaveHelper's repeating 0 to 1 animation shows no jump. Points are
        // placed every 4 px; when w is not a multiple of 4, lineTo(w, h) closes the remaining gap.
        for (int x = 0; x <= w; x += 4) {
            mPath.lineTo(x, surface + amplitude * (float) Math.sin(2 * Math.PI * ((float) x / w + mWaveShiftRatio)));
        }
        mPath.lineTo(w, h);
        mPath.close();
        canvas.drawPath(mPath, mWaterPaint);
        // The border is drawn only after setBorder gives a positive width. It is inset by half the
        // stroke so that the whole line stays inside the view.
        if (mBorderPaint.getStrokeWidth() > 0) {
            float half = mBorderPaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, w - half, h - half, mBorderPaint);
        }
    }
}
