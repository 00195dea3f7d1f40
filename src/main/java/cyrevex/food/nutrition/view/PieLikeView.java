/*
 * Draws one 270-degree ring per value, concentric and outermost first, each partly filled in
 * proportion to its percentage, with a text legend per ring in the empty top-right quarter.
 * setData stores the numbers and posts a Runnable that polls until onLayout has recorded a
 * non-zero size, then invalidates. drawArcs and drawLegends derive the same ring spacing from the
 * shorter side.
 */
package cyrevex.food.nutrition.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import cyrevex.food.nutrition.R;

public class PieLikeView extends View {

    private Paint mBlankPaint, mFillPaint, mTextPaint;
    private Handler mHandler;
    private int mHeight, mWidth, oneDP;
    private float[] mData;
    private String[] mLegends = {"水分 %.1f", "蛋白质 %.1f", "脂肪 %.1f",
            "碳水化合物 %.1f", "灰分 %.1f"};

    public PieLikeView(Context context) {
        super(context);
        init(context);
    }

    public PieLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PieLikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PieLikeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void setData(float[] dataNumbers, String[] dataNames) {
        mData = dataNumbers;
        mLegends = dataNames;
        mHandler.post(waitLayoutData);
    }

    public void setData(float[] dataNumbers) {
        mData = dataNumbers;
        mHandler.post(waitLayoutData);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mWidth > 0 && mHeight > 0 && mData != null) {
            drawArcs(canvas);
            drawLegends(canvas);
        }
    }

    private void drawArcs(Canvas canvas) {
        // Splits the radius into length + 0.5 bands: with 4 values and a 200 px side, arcRadiusMax
        // = 100 and each band is 100 / 4.5 ≈ 22.2 px.
        float lvCount = mData.length + 0.5F;
        float arcRadiusMax = (float) (Math.min(mWidth, mHeight)) / 2.0F;
        float arcRadiusUnit = arcRadiusMax / lvCount;
        // A stroke one dp thinner than the band leaves a one-dp gap between rings.
        mBlankPaint.setStrokeWidth(arcRadiusUnit - oneDP);
        mFillPaint.setStrokeWidth(arcRadiusUnit - oneDP);
        float mTotal = 0;
        for (int i = 0; i < mData.length; i++) {
            // Ring i is centered in band i counted from the outside, around the point
            // (arcRadiusMax, arcRadiusMax).
            float arcRadius = arcRadiusMax - (0.5F + i) * arcRadiusUnit;
            float arcRadiusStart = arcRadiusMax - arcRadius,
                    arcRadiusEnd = arcRadiusMax + arcRadius;
            RectF oval = new RectF(arcRadiusStart, arcRadiusStart,
                    arcRadiusEnd, arcRadiusEnd);
            // Angles run clockwise from three o'clock, so the background ends at twelve o'clock
            // and leaves the top-right quarter for the legends.
            canvas.drawArc(oval, 0F, 270F, false, mBlankPaint);

            // Values are percentages of 270 degrees; each fill ends where the earlier rings' fills
            // began, stacking backward from twelve o'clock. With 60 and 20, ring 0 spans 108 to
            // 270 degrees and ring 1 spans 54 to 108.
            float sweepAngle = mData[i] / 100F * 270F;
            canvas.drawArc(oval, 270F - sweepAngle - mTotal, sweepAngle, false, mFillPaint);
            mTotal += sweepAngle;
        }
    }

    private void drawLegends(Canvas canvas) {

        mBlankPaint.setStrokeWidth(oneDP);

        float lvCount = mLegends.length + 0.5F;
        float arcRadiusMax = (float) (Math.min(mWidth, mHeight)) / 2.0F;
        float arcRadiusUnit = arcRadiusMax / lvCount;
        mTextPaint.setTextSize(arcRadiusUnit - 4 * oneDP);
        int vGap = oneDP * 4;
        float textX = arcRadiusMax + 5 * oneDP, textY = arcRadiusUnit - vGap;
        // lvCount - 1 equals mLegends.length - 0.5, so the loop runs once per legend; mData needs
        // at least that many values, and rows line up with rings only when both arrays are the
        // same length.
        for (int i = 0; i < lvCount - 1; i++) {
            String s = String.format(mLegends[i], mData[i]) + "%";
            canvas.drawText(s, textX, textY + i * arcRadiusUnit, mTextPaint);
            float len = mTextPaint.measureText(s);
            float lineY = (i + 1) * arcRadiusUnit - oneDP;
            canvas.drawLine(arcRadiusMax, lineY, arcRadiusMax + len, lineY, mBlankPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Reserves 10 dp at the bottom: a 400 px tall view at 3 px per dp gives mHeight = 370.
            mHeight = bottom - top - oneDP * 10;
            mWidth = right - left;
        }
    }

    private void init(Context context) {
        mHandler = new Handler();
        Resources res = context.getResources();
        Resources.Theme theme = context.getTheme();
        int color1 = res.getColor(R.color.teal_300);
        int color2 = res.getColor(R.color.teal_100f);
        int color3 = res.getColor(R.color.teal_400);
        oneDP = res.getDimensionPixelOffset(R.dimen.one_dp);

        mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFillPaint.setColor(color1);
        mFillPaint.setStyle(Paint.Style.STROKE);
        mBlankPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBlankPaint.setColor(color2);
        mBlankPaint.setStyle(Paint.Style.STROKE);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(color3);
    }

    private Runnable waitLayoutData = new Runnable() {
        @Override
        public void run() {
            // Polls every 100 ms until the first layout has set both sizes, so a setData call made
            // before layout still leads to a draw.
            if (mHeight != 0 && mWidth != 0) {
                invalidate();
            } else {
                mHandler.postDelayed(this, 100);
            }
        }
    };

}
