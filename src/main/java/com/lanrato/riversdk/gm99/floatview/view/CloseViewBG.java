/*
 * Draws a translucent black disc with a faint white outline at a given centre and radius, used as
 * the backdrop behind the close button. The centre can be moved later, and the disc is then
 * redrawn.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class CloseViewBG extends View {
    public static final String TAG = "CloseViewBG";

    private float mCenterX = 0;
    private float mCenterY = 0;
    private float mRadius = 0;

    private Paint mPaint;

    /**
     * The radius is fixed at construction, and only the centre can change later.
     */
    public CloseViewBG(Context context, float radius, float centerX, float centerY) {
        super(context);
        mRadius = radius;
        mCenterX = centerX;
        mCenterY = centerY;
        init(context);
    }

    public void init(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Anti-aliasing and bitmap filtering are set together, which replaces any flags set
        // before.
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Drawing goes into an offscreen layer the size of the canvas, which restoreToCount then
        // merges back.
        int saveArea = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(),
                null, Canvas.ALL_SAVE_FLAG);

        drawInsideCircle(canvas);

        canvas.restoreToCount(saveArea);
    }

    private void drawInsideCircle(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.BLACK);
        // Alpha 0xB2 (178 of 255) makes the fill mostly opaque, and the later 0x0A (10 of 255)
        // makes the outline barely visible. Both circles use the radius plus one pixel.
        mPaint.setAlpha(0XB2);
        canvas.drawCircle(mCenterX, mCenterY, mRadius + 1, mPaint);
        canvas.restore();

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(0X0A);
        canvas.drawCircle(mCenterX, mCenterY, mRadius + 1, mPaint);
    }

    /**
     * Changes only the centre, and invalidate schedules onDraw so the disc is redrawn at the new
     * point.
     */
    public void updatePisition(float centerX, float centerY) {
        mCenterX = centerX;
        mCenterY = centerY;
        invalidate();
    }

}
