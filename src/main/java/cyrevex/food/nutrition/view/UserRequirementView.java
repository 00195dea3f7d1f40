/*
 * Shows a title bar above a grid of attribute/value pairs laid out in as many columns as fit the
 * view's width, with alternately coloured row bands. setData stores the strings and posts a
 * runnable that polls every 100 ms until onLayout has recorded a nonzero width. It then computes
 * the height and text positions into a KeyPoints and invalidates. clearData and detaching cancel
 * the pending runnable, and attaching again restarts it if data is still waiting. onDraw paints
 * nothing while the KeyPoints is null.
 */
package cyrevex.food.nutrition.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import cyrevex.food.nutrition.R;

public class UserRequirementView extends View {

    private Context mContext;

    /**
     * Attribute labels; values must hold at least as many entries, because each label is drawn
     * with the value at the same index.
     */
    private String[] mAttrs;
    private String[] mValues;

    private int[] mLineColors;

    private KeyPoints mPoints;
    // 标题行高用
    private Paint mTitleLinePaint;
    private Paint mLinePaint;
    //标题文字
    private Paint mTitlePaint;

    private Paint mValuePaint;

    //标题
    private String mTitle;

    private int oneDP;

    //wait for layout 等待宽度 赋值
    private Handler mHandler = new Handler();
    /**
     * Width is 0 until the first changed layout, so this reposts itself every 100 ms until then,
     * and computes only once a width is known.
     */
    private Runnable waitLayout = new Runnable() {
        @Override
        public void run() {
            if (mWidth == 0) {
                mHandler.postDelayed(this, 100);
            } else {
                calcPoints();
                invalidate();
            }
        }
    };
    /**
     * Written only in onLayout when the bounds change; everything in calcHeight is sized from it.
     */
    private int mWidth = 0;

    public void setData(String title, String[] attrs, String[] values) {
        // Dropping the old points blanks the view until the new layout has been computed.
        mPoints = null;
        mTitle = title;
        mAttrs = attrs;
        mValues = values;
        mHandler.post(waitLayout);
    }

    /**
     * Removing the callback first keeps a pending run from computing with the arrays that are
     * nulled below.
     */
    public void clearData() {
        mHandler.removeCallbacks(waitLayout);
        mPoints = null;
        mTitle = null;
        mAttrs = null;
        mValues = null;
    }

    public UserRequirementView(Context context) {
        super(context);
        init(context);
    }

    public UserRequirementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserRequirementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UserRequirementView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void calcPoints() {
        mPoints = new KeyPoints();
        // Height and all text positions are computed together, because the row count depends on
        // how many columns fit the width.
        calcHeight();
    }

    /**
     * 计算高度，标题占 8 PX windowheader,标题左侧 15 PX 左边距及标题基线
     * 左侧 attr 标题 基线
     */
    private void calcHeight() {
        Paint.FontMetrics titleMetrics = mTitlePaint.getFontMetrics();
        // Font height is bottom minus top; top is negative, so the sum is the full glyph box
        // height.
        float title_Height = titleMetrics.bottom - titleMetrics.top;
        mPoints.titleLineHeight = title_Height + oneDP * 8;
        mPoints.titleX = oneDP * 15;
        // Subtracting the negative top places the baseline so the glyph box starts 4dp below the
        // bar's top edge, which centres it in the bar's 8dp of extra height.
        mPoints.titleY = oneDP * 4 - titleMetrics.top;

        Paint.FontMetrics fontMetrics = mValuePaint.getFontMetrics();
        float lineHeight = (fontMetrics.bottom - fontMetrics.top) + oneDP * 4;

        mPoints.lineHeight = lineHeight;

        //文字左右padding 10个像素
        String[] attrs = mAttrs;
        float maxAttrWidth = 0;
        for (String attr : attrs) {
            float attrWidth = mValuePaint.measureText(attr);
            if (attrWidth > maxAttrWidth) {
                maxAttrWidth = attrWidth;
            }
        }

        String[] values = mValues;

        float maxValueWidth = 0;
        for (String value : values) {
            float valueWidth = mValuePaint.measureText(value);
            if (valueWidth > maxValueWidth) {
                maxValueWidth = valueWidth;
            }
        }

        // 每个小格子宽度
        float eachItemWidth = oneDP * 10 + maxAttrWidth + oneDP * 5 + maxValueWidth + oneDP * 10;
        // 尽量排列宽一些
        float columns = (float) Math.floor(mWidth / eachItemWidth);
        // Columns are clamped between 1 and the number of attributes. For example, a 1000px width
        // and 300px cells give 3 columns; 7 attributes then need ceil(7/3) = 3 rows.
        if (columns > attrs.length) {
            columns = attrs.length;
        }
        // at least one column, even when the view is narrower than one item
        if (columns < 1) {
            columns = 1;
        }
        int realLines = (int) Math.ceil(attrs.length / columns);

        // The view's height becomes the title bar plus one band per row, rounded up.
        getLayoutParams().height = (int) Math.ceil(mPoints.titleLineHeight + realLines * lineHeight);
        requestLayout();
        //制定 每行高度 顶点 为 titleline 底部
        mPoints.lineYs = new float[realLines];

        float firstLineY = mPoints.titleLineHeight;

        for (int i = 0; i < realLines; i++) {
            mPoints.lineYs[i] = firstLineY + i * lineHeight + lineHeight / (float) 2;
        }

        // Cells then share the full width evenly; the leftover space is split into three equal
        // gaps: before the label, between label and value, and after the value.
        float realItemWidth = mWidth / columns;
        float padding15 = (realItemWidth - maxAttrWidth - maxValueWidth) / (float) 3;

        int shouldDraw = mAttrs.length * 2;
        mPoints.textXs = new float[shouldDraw];
        mPoints.textYs = new float[shouldDraw];
        for (int i = 0; i < mAttrs.length; i++) {
            // Item i goes in column i % columns and row i / columns; with 3 columns, item 4 is
            // column 1, row 1.
            float xieX = i % (int) columns * realItemWidth;
            float x = padding15 + xieX;
            // The baseline sits 2dp below the row's top plus the font's ascent, matching the 4dp
            // of extra row height.
            float y = firstLineY + i / (int) columns * lineHeight + oneDP * 2 - fontMetrics.top;
            // Positions are interleaved: even slots hold labels, odd slots hold values.
            mPoints.textXs[i * 2] = x;
            mPoints.textYs[i * 2] = y;
            mPoints.textXs[i * 2 + 1] = x + maxAttrWidth + padding15;
            mPoints.textYs[i * 2 + 1] = y;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mPoints != null) {
            drawLineBackground(canvas);

            drawTitle(canvas);

            drawValues(canvas);
        }
    }

    private void drawValues(Canvas canvas) {
        float[] xs = mPoints.textXs;
        float[] ys = mPoints.textYs;
        for (int i = 0; i < xs.length; i += 2) {
            String attr = mAttrs[i / 2];
            String value = mValues[i / 2];
            float x = xs[i];
            float y = ys[i];
            canvas.drawText(attr, x, y, mValuePaint);
            canvas.drawText(value, xs[i + 1], ys[i + 1], mValuePaint);
        }
    }

    private void drawTitle(Canvas canvas) {
        float x = mPoints.titleX;
        float y = mPoints.titleY;
        canvas.drawText(mTitle, x, y, mTitlePaint);
    }

    private void drawLineBackground(Canvas canvas) {

        // The title bar is drawn as a line as thick as the bar, centred halfway down it, across
        // the full width.
        float firstY = mPoints.titleLineHeight / (float) 2;
        mTitleLinePaint.setStrokeWidth(mPoints.titleLineHeight);
        canvas.drawLine(0, firstY, mWidth, firstY, mTitleLinePaint);

        float[] lineYs = mPoints.lineYs;
        mLinePaint.setStrokeWidth(mPoints.lineHeight);
        for (int i = 0; i < lineYs.length; i++) {
            // Row bands alternate colours by row parity.
            int index = i % 2;
            mLinePaint.setColor(index == 0 ? mLineColors[0] : mLineColors[1]);
            float y = lineYs[i];
            canvas.drawLine(0, y, mWidth, y, mLinePaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Data set while the view was away still waits for its layout, in one wait at a time.
        if (mAttrs != null && mPoints == null) {
            mHandler.removeCallbacks(waitLayout);
            mHandler.post(waitLayout);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the polling loop from running against a view that is no longer attached.
        mHandler.removeCallbacks(waitLayout);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Unchanged layouts keep the earlier width.
        if (changed) {
            mWidth = right - left;
        }
    }

    private void init(Context context) {

        mContext = context;

        int titleBg = mContext.getResources().getColor(R.color.white);
        int titleTextColor = mContext.getResources().getColor(R.color.teal_200);
        int valueTextColor = mContext.getResources().getColor(R.color.teal_400);
        mLineColors = new int[]{mContext.getResources().getColor(R.color.teal_40), mContext.getResources().getColor(R.color.teal_50)};

        // All spacing in this view is a multiple of this one-dp pixel size.
        oneDP = mContext.getResources().getDimensionPixelSize(R.dimen.one_dp);

        float titleSize = mContext.getResources().getDimensionPixelSize(R.dimen.user_title);
        float valueTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.user_value);

        mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTitlePaint.setColor(titleBg);
        mTitlePaint.setTextSize(titleSize);
        mTitlePaint.setFakeBoldText(true);

        mTitleLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTitleLinePaint.setColor(titleTextColor);

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValuePaint.setTextSize(valueTextSize);
        mValuePaint.setTypeface(Typeface.SANS_SERIF);
        mValuePaint.setColor(valueTextColor);
    }

    /**
     * Text positions are stored in pairs per attribute: label, then value.
     */
    private class KeyPoints {
        // title
        float titleLineHeight;
        float titleX;
        float titleY;
        //data bg line
        float[] lineYs;
        float lineHeight;

        float[] textXs;
        float[] textYs;
    }
}
