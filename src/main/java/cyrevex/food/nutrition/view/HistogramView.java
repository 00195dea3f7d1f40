/*
 * Draws a bar chart of HistogramData's integer bars, marking one target bar with a second color
 * and a vertical line through its center. setData hands the data to a Runnable that polls on the
 * view's Handler until getBars() is non-null, then runs calcKeyPoints and invalidates. onDraw
 * paints only once mPoints exists. calcKeyPoints uses the mWidth and mHeight recorded by onLayout.
 */
package cyrevex.food.nutrition.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import cyrevex.food.nutrition.R;

public class HistogramView extends View {

    private ChartPoints mPoints;
    private HistogramData mData;
    private Paint mBarPaint, mTargetPaint, mBasePaint;
    private int mHeight, mWidth, mBarPaddingTop;
    private Context mContext;
    private Handler mHandler;

    /**
     * Re-posts itself every 100 ms while getBars() is null; once bars exist it queues the geometry
     * recalculation followed by invalidate.
     */
    Runnable waitData = new Runnable() {
        @Override
        public void run() {
            if (mData.getBars() == null) {
                mHandler.postDelayed(this, 100);
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    calcKeyPoints();
                    invalidate();
                }
            });
        }
    };

    public void setData(HistogramData _data) {
        mData = _data;
        mHandler.postDelayed(waitData, 100);
    }

    class ChartPoints {
        float baseX1, baseX2, baseY,
                barX1, barY2, barWidth, barUnit,
                targetX, targetY1, targetY2;
    }

    public HistogramView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public HistogramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void calcKeyPoints() {
        mPoints = new ChartPoints();
        //base line
        mPoints.baseX1 = 0F;
        mPoints.baseX2 = mWidth;
        mPoints.baseY = mHeight;

        //bar parts
        ArrayList<Integer> bars = mData.getBars();
        // Collections.max throws NoSuchElementException on an empty list, so at least one bar is
        // required.
        int dataMax = Collections.max(bars);
        // Leaves three quarters of a bar width empty on each side: for 300 px and 4 bars, barWidth
        // = 300 / 5.5 ≈ 54.5 and barX1 ≈ 40.9.
        mPoints.barWidth = (float) mWidth / (bars.size() + 1.5F);
        mPoints.barX1 = mPoints.barWidth * 0.75F;
        mPoints.barY2 = mHeight;
        // Pixels per unit, chosen so the tallest bar's top sits exactly mBarPaddingTop below the
        // top edge.
        mPoints.barUnit = (float) (mHeight - mBarPaddingTop) / dataMax;

        //target line
        mPoints.targetY1 = 0F;
        mPoints.targetY2 = mHeight;
        // Bar k starts at barX1 + k * barWidth, so adding half a width centers the line on the
        // target bar.
        mPoints.targetX = (mPoints.barX1 + mPoints.barWidth * (mData.getTargetBar() + 0.5F));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mPoints != null) {
            ArrayList<Integer> bars = mData.getBars();
            float lx1 = mPoints.barX1, ly2 = mPoints.barY2;
            int index = 0;
            for (Integer bar : bars) {
                float t, b, l, r;
                t = mHeight - (float) bar * mPoints.barUnit;
                l = lx1;
                // Each bar is one pixel narrower than barWidth and the next starts right after it,
                // so bars step by barWidth with a one-pixel gap.
                r = lx1 + mPoints.barWidth - 1F;
                b = ly2;
                // index is incremented inside the comparison, so it tracks the bar being drawn.
                if (mData.getTargetBar() == index++) {
                    canvas.drawRect(l, t, r, b, mTargetPaint);
                } else {
                    canvas.drawRect(l, t, r, b, mBarPaint);
                }
                lx1 = r + 1F;

            }
            canvas.drawLine(mPoints.targetX, mPoints.targetY1, mPoints.targetX, mPoints.targetY2, mTargetPaint);
        }


    }

    private void init() {
        mHandler = new Handler();

        Resources res = mContext.getResources();
        Resources.Theme theme = mContext.getTheme();

        int baseWidth = res.getDimensionPixelSize(R.dimen.histogram_base);

        int barColor = res.getColor(R.color.teal_200);
        int targetColor = res.getColor(R.color.teal_400);
        int baseColor = res.getColor(R.color.blue_400);

        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarPaint.setColor(barColor);
        mTargetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTargetPaint.setColor(targetColor);
        mTargetPaint.setStrokeWidth(baseWidth * 1.5F);
        mBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBasePaint.setColor(baseColor);
        mBasePaint.setStrokeWidth(baseWidth);

        this.mBarPaddingTop = res.getDimensionPixelSize(R.dimen.histogram_padding_top);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes change only here; points already computed are not recalculated on resize, only
        // when the data callback runs again.
        if (changed) {
            this.mHeight = bottom - top;
            this.mWidth = right - left;
        }
    }
}
