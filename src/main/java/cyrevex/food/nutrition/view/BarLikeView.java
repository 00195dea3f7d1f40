/*
 * Draws percentages as one horizontal row of adjoining thick bar segments, each with a dot, a
 * short leader line and a formatted label, alternating above and below the bar. setData stores
 * formats and values and posts a poller that waits until onLayout has recorded a nonzero size.
 * calcPoints then pads the values to 100, computes every coordinate into a KeyPoint and
 * invalidates. onDraw paints only when a KeyPoint exists, drawing bars, then lines, then labels,
 * so text lies on top. Attaching reposts a pending computation and detaching cancels it.
 */
package cyrevex.food.nutrition.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cyrevex.food.nutrition.R;

public class BarLikeView extends View {
    private Handler mHandler = new Handler();
    /**
     * Polls every 100 ms because width and height stay zero until the first layout; computing
     * earlier would give empty bars.
     */
    private Runnable waitLayout = new Runnable() {
        @Override
        public void run() {
            if  (mHeight == 0 || mWidth == 0) {
                mHandler.postDelayed(this, 100);
            }
            else {
                calcPoints();
                invalidate();
            }
        }
    };
    private Context mContext;
    private Paint mBarPaint;
    private Paint mLinePaint;
    private Paint mTextPaint;
    private int mHeight = 0;
    private int mWidth = 0;
    /**
     * Percent values, one per segment; adjustValues may append a remainder segment.
     */
    private float[] mValues;
    /**
     * Format strings paired by index with mValues; each receives one float argument.
     */
    private String[] mAttrFormats;
    /**
     * Pixel size of one dp from resources; every offset below is a multiple of it.
     */
    private int oneDP;

    /**
     * Precomputed drawing coordinates with every array indexed by segment; barY is shared by all
     * segments.
     */
    class KeyPoint {
        float[] barStarts;
        float[] barEnds;
        float barY;
        float[] lineStartXs;
        float[] lineStartYs;
        float[] lineEndXs;
        float[] lineEndYs;
        float[] textYs;
        float[] textStartXs;
        String[] texts;

    }

    private KeyPoint mKeyPoint;

    public BarLikeView(Context context) {
        super(context);
        init(context);
    }

    public BarLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BarLikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BarLikeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Clearing mKeyPoint hides the old chart until new coordinates exist. strFormat and values
     * must be the same length, since each label is formatted from its pair.
     */
    public void setData(String[] strFormat, float[] values) {
        mKeyPoint = null;
        mAttrFormats = strFormat;
        mValues = values;
        mHandler.post(waitLayout);
    }

    private void calcPoints() {
        mKeyPoint = new KeyPoint();
        // Padding runs first so dataCount includes any remainder segment.
        adjustValues();
        int dataCount = mValues.length;
        mKeyPoint.texts = new String[dataCount];
        mKeyPoint.barStarts = new float[dataCount];
        mKeyPoint.barEnds = new float[dataCount];
        mKeyPoint.lineStartXs = new float[dataCount];
        mKeyPoint.lineStartYs = new float[dataCount];
        mKeyPoint.lineEndXs = new float[dataCount];
        mKeyPoint.lineEndYs = new float[dataCount];
        mKeyPoint.textStartXs = new float[dataCount];
        mKeyPoint.textYs = new float[dataCount];
        int HEIGHT = mHeight;
        int WIDTH = mWidth;
        int oneDP = this.oneDP;
        int WInterval = 2 * oneDP;
        // Each label is its format applied to the value, followed by a percent sign.
        for (int i = 0; i < mAttrFormats.length; i ++)
            mKeyPoint.texts[i] = String.format(mAttrFormats[i], mValues[i]) + "%";
        String tallest = mKeyPoint.texts[dataCount - 1];
        mTextPaint.measureText(tallest);
        float top = mValues[dataCount - 1];
        // Width left for bars: a 5 dp left margin, a 10 dp right margin and a 2 dp gap between
        // neighbours. Example: a 300 dp view with three segments has 300 - 15 - 4 = 281 dp, so a
        // 50% segment is 140.5 dp wide.
        float WAvalible = WIDTH - (oneDP * 5) - (oneDP * 10) - (dataCount - 1) * WInterval;
        // bar sits in the vertical middle of the view
        mKeyPoint.barY = (HEIGHT - oneDP * 30) / 2f + oneDP * 15;
        // Segments are laid end to end from the 5 dp margin; each leader line starts at its
        // segment's centre on the bar.
        for (int i = 0; i < dataCount; i ++) {
            if (i == 0) {
                mKeyPoint.barStarts[i] = (oneDP * 5);
            } else {
                mKeyPoint.barStarts[i] = mKeyPoint.barEnds[i - 1] + WInterval;
            }
            float width = mValues[i] / 100f * WAvalible;
            mKeyPoint.barEnds[i] = mKeyPoint.barStarts[i] + width;
            mKeyPoint.lineStartYs[i] = mKeyPoint.barY;
            mKeyPoint.lineStartXs[i] = mKeyPoint.barStarts[i] + width / 2f;
        }
        Matcher matcher = Pattern.compile("[\\u4e00-\\u9fa5]").matcher("a");
        for (int i = 0; i < dataCount; i ++) {


            // Even indexes point up (negative y on screen) and odd ones down, so neighbouring
            // labels sit on opposite sides; the nearest label on the same side is at i - 2.
            int up = 1;
            if (i % 2 == 0) up = -1;
            mKeyPoint.lineEndXs[i] = mKeyPoint.lineStartXs[i] + (8 * oneDP);
            String toDrawText = mKeyPoint.texts[i];
            float textWidth = mTextPaint.measureText(toDrawText);
            int textMargin = 5 * oneDP;
            // Room between this label's end and the right edge; if it is under the 5 dp margin,
            // the label is pulled left by the shortfall.
            float lineEnd2TextEnd = WIDTH - mKeyPoint.lineEndXs[i] - textWidth;
            if (lineEnd2TextEnd - textMargin < 0) {
                float textShift = 0 - (lineEnd2TextEnd - textMargin);
                // The previous same-side label is pushed left just enough to keep a 5 dp gap from
                // this line's end.
                if (i > 1) {
                    float lastEnd = mKeyPoint.textStartXs[i - 2] + mTextPaint.measureText(mKeyPoint.texts[i - 2]);
                    float lastEndToStart = mKeyPoint.lineEndXs[i] - lastEnd;
                    if (lastEndToStart - textMargin < textShift) {
                        mKeyPoint.textStartXs[i - 2] = mKeyPoint.textStartXs[i - 2] - (textShift - (lastEndToStart - textMargin));
                    }
                }
                mKeyPoint.textStartXs[i] = mKeyPoint.lineEndXs[i] - textShift;
            } else {
                mKeyPoint.textStartXs[i] = mKeyPoint.lineEndXs[i];
            }
            // If the label still starts within 5 dp of the previous same-side label's end, it is
            // moved to start just after it.
            if (i > 1) {
                float lastEnd = mKeyPoint.textStartXs[i - 2] + mTextPaint.measureText(mKeyPoint.texts[i - 2]);
                float lastEndToStart = mKeyPoint.lineEndXs[i] - lastEnd;
                if (lastEndToStart - textMargin < 0) {
                    mKeyPoint.textStartXs[i] = lastEnd + textMargin;
                }
            }
            mKeyPoint.lineEndYs[i] = mKeyPoint.lineStartYs[i] + up * (15 * oneDP);
            String text = mKeyPoint.texts[i];
            boolean hasChinese = matcher.reset(text).find();

            // drawText takes the baseline, so labels below the bar add the text height to clear
            // the line; labels above have their baseline 2 dp beyond the line end.
            if (up > 0) {
                Rect rect = new Rect();
                mTextPaint.getTextBounds(text, 0, text.length(), rect);
                mKeyPoint.textYs[i] = mKeyPoint.lineEndYs[i] + up * (oneDP * 2) + rect.height();
            } else {
                mKeyPoint.textYs[i] = mKeyPoint.lineEndYs[i] + up * (oneDP * 2);
            }
            // Text holding a character from that CJK range is raised by 1 dp.
            if (hasChinese) mKeyPoint.textYs[i] = mKeyPoint.textYs[i] - oneDP;
        }
        //防溢出..
        for (int i = 0; i < dataCount; i++) {
            // When a label has been pulled more than 31 dp left of its line end, the end moves 16
            // dp left, from start + 8 dp to start - 8 dp, so drawLine turns the horizontal tail
            // leftward toward the text.
            float start = mKeyPoint.textStartXs[i];
            if (mKeyPoint.lineEndXs[i] - start > oneDP * 31)
                mKeyPoint.lineEndXs[i] -= (16 * oneDP);

        }


    }
    /**
     * If the values sum to less than 99.9, a remainder segment formatted with "UKN %.1f" is
     * appended. Example: 30 and 45 give a third value of 25. After padding, the sum is about 100,
     * so a later call adds nothing; sums of 99.9 or more are left unchanged.
     */
    private void adjustValues() {
        float[] toAdjust = mValues;
        int count = toAdjust.length;
        float sum = 0;
        for (float f : toAdjust) sum += f;
        float toFill = 100F - sum;
        if (toFill > 0.1F) {
            float[] result = new float[count + 1];
            for (int i = 0; i < count; i ++)
                result[i] = mValues[i];
            result[count] = toFill;
            mValues = new float[count + 1];
            for (int i = 0; i < count + 1; i ++)
                mValues[i] = result[i];

            String[] sResult = new String[count + 1];
            for (int i = 0; i < count; i ++) {
                sResult[i] = mAttrFormats[i];
            }
            sResult[count] = "UKN %.1f";

            mAttrFormats = new String[count + 1];
            for (int i = 0; i < count + 1; i ++)
                mAttrFormats[i] = sResult[i];
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until calcPoints has run for the current data.
        if (mKeyPoint != null) {
            drawBar(canvas);
            drawLine(canvas);
            drawText(canvas);

        }
    }

    private void drawText(Canvas canvas) {
        int dataCount = mKeyPoint.texts.length;
        for (int i = 0; i < dataCount; i++) {
            canvas.drawText(mKeyPoint.texts[i], mKeyPoint.textStartXs[i], mKeyPoint.textYs[i], mTextPaint);
        }

    }

    private void drawLine(Canvas canvas) {
        int count = mKeyPoint.lineStartXs.length;
        for (int i = 0; i < count; i++) {
            float startX = mKeyPoint.lineStartXs[i];
            float startY = mKeyPoint.lineStartYs[i];
            float endX = mKeyPoint.lineEndXs[i];
            float endY = mKeyPoint.lineEndYs[i];
            // A 2 dp dot marks the segment centre; after the slanted line, a 15 dp horizontal tail
            // runs right or left, following the direction of the slant.
            canvas.drawCircle(startX, startY, 2 * oneDP, mLinePaint);
            canvas.drawLine(startX, startY, endX, endY, mLinePaint);
            if (endX > startX)
                canvas.drawLine(endX, endY, endX + (15 * oneDP), endY, mLinePaint);
            else
                canvas.drawLine(endX, endY, endX - (15 * oneDP), endY, mLinePaint);
        }
    }

    private void drawBar(Canvas canvas) {

        int count = mKeyPoint.barStarts.length;
        for (int i = 0; i < count; i++) {
            float startX = mKeyPoint.barStarts[i];
            float endX = mKeyPoint.barEnds[i];
            float barY = mKeyPoint.barY;
            // Bars are lines stroked 12 dp thick, centred on barY.
            canvas.drawLine(startX, barY, endX, barY, mBarPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size is stored only when the bounds change; waitLayout reads it.
        if (changed) {
            mWidth = right - left;
            mHeight = bottom - top;
        }


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Data set while the view was away still waits for its layout, in one wait at a time.
        if (mValues != null && mKeyPoint == null) {
            mHandler.removeCallbacks(waitLayout);
            mHandler.post(waitLayout);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending polls are removed so none runs while the view is detached.
        mHandler.removeCallbacks(waitLayout);
        super.onDetachedFromWindow();
    }

    private void init(Context context) {
        mContext = context;
        // Resolved once here; all layout maths uses this integer pixel value.
        oneDP = mContext.getResources().getDimensionPixelOffset(R.dimen.one_dp);
        int barColor = context.getResources().getColor(R.color.teal_100);
        int lineColor = context.getResources().getColor(R.color.teal_400);
        int textColor = context.getResources().getColor(R.color.teal_300);
        float textSize = context.getResources().getDimensionPixelSize(R.dimen.bar_table_data);

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStrokeWidth(2);
        mLinePaint.setColor(lineColor);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(textColor);
        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Bar thickness comes from this stroke width, since bars are drawn as lines.
        mBarPaint.setStrokeWidth(12 * oneDP);

        mBarPaint.setColor(barColor);


    }

}
