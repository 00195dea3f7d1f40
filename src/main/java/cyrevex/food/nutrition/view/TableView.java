/*
 * Draws a table with one or two header rows from the attribute arrays, value rows below them,
 * alternating row bands and underlines under the headers. setData stores a TableData and posts a
 * runnable that sets the view's height, measures every column, sets the width and stores all
 * coordinates in a KeyPoint. onDraw paints only once that KeyPoint exists. In partial mode one
 * table is split across two views: one sized to show only the first column, the other shifted left
 * by that column's width to show the rest. The four draw helpers compute the same left shift, so
 * bands, headers, underlines and values stay aligned.
 */
package cyrevex.food.nutrition.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import cyrevex.food.nutrition.R;

public class TableView extends View {

    private Paint mLinePaint;
    private Paint mTextPaint;
    private Context mContext;

    private int oneDP;

    /**
     * Header rows: with two rows, row 0 holds group titles that span several columns and row 1
     * holds one title per column.
     */
    private String[][] mAttrs;
    /**
     * Value rows; every row must have as many cells as the first row, because that row's length
     * sets the column count.
     */
    private String[][] mValues;
    /**
     * Both flags choose a fixed column span for the two group titles; isLipid is checked first
     * when both are set.
     */
    private boolean isLipid;
    private boolean is_2_3;

    /**
     * Two band colors; even value rows use index 0 and odd rows use index 1.
     */
    private int[] mLineColor;

    private int dataTextColor;
    private int titleTextColor;

    /**
     * Stays null until the posted runnable has run, so onDraw draws nothing before that.
     */
    private KeyPoint mPoints;
    /**
     * Height of the measured sample text, in pixels; set by calcTableHeight and used for every row
     * height and baseline.
     */
    private int mTextHeight;
    private int itemHPadding;
    private int itemVPadding;
    private int lineWidth;

    //wait for layout
    private Handler mHandler;
    /**
     * Computes all geometry and requests a redraw; setData posts it instead of calling it
     * directly.
     */
    private Runnable waitLayout = new Runnable() {
        @Override
        public void run() {
            calcKeyPoints();
            invalidate();
        }
    };
    /**
     * Partial mode: mFirstCol true shows only column 0, false shows every column except column 0.
     */
    private boolean mPartial = false;
    private boolean mFirstCol = false;

    public TableView(Context context) {
        super(context);
        init(context);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Split-table entry point; mPartial is never cleared again, so a view stays in partial mode
     * for later setData calls.
     */
    public void setData(TableData tableData, boolean firstCol) {
        mPartial = true;
        mFirstCol = firstCol;
        setData(tableData);
    }

    public void setData(TableData tableData) {
        mAttrs = tableData.attrs;
        mValues = tableData.values;
        isLipid = tableData.isLipid;
        is_2_3 = tableData.is_2_3;
        // Geometry is built later on the handler's thread, so drawing before then shows nothing
        // and every setData triggers a full recomputation.
        mHandler.post(waitLayout);
    }

    private void calcKeyPoints() {
        mPoints = new KeyPoint();
        // The height step must run first because it sets mTextHeight, which every y coordinate in
        // calcPoints depends on.
        calcTableHeight();
        calcPoints();
    }

    private void calcPoints() {
        int cols = mValues[0].length;
        float[] widths = new float[cols];

        // Per-column titles come from the last header row, which is row 1 when there are two rows.
        String[] tHeader = mAttrs[mAttrs.length > 1 ? 1 : 0];

        for (int i = 0; i < tHeader.length; i++) {
            String attr = tHeader[i];
            widths[i] = mTextPaint.measureText(attr);
        }
        // A column is as wide as its widest cell or header. For example, header 30px and cells
        // 25px and 42px give 42px.
        for (int col = 0; col < cols; col++) {
            for (String[] t : mValues) {
                String cell = t[col];
                float measureWidth = mTextPaint.measureText(cell);
                float currentMax = widths[col];
                widths[col] = currentMax < measureWidth ? measureWidth : currentMax;
            }
        }
        float maxTotalWidth = 0f;
        for (int col = 0; col < cols; col++) {
            maxTotalWidth += widths[col];
        }
        // Each column gets horizontal padding on both sides, so two 40px columns with 8px padding
        // total 112px.
        maxTotalWidth += cols * 2 * itemHPadding;
        float extra = 0f;
        if (mPartial) {
            if (mFirstCol) {
                // The first-column view is column 0's width plus its padding, and 1px is added
                // after rounding.
                getLayoutParams().width = Math.round(widths[0]) + 1 + itemHPadding * 2;
                requestLayout();
            } else {
                // extra is minus column 0's width plus padding; it shrinks the width and the
                // full-width underline, and the draw helpers shift by the same amount.
                extra = -(widths[0] + itemHPadding * 2);
                float partialWidth = maxTotalWidth + extra + oneDP * 15;
                getLayoutParams().width = Math.round(partialWidth) + 1;
                requestLayout();
            }
        } else {
            getLayoutParams().width = Math.round(maxTotalWidth) + 1;
            requestLayout();
        }
        mPoints.tabStartX = 0f;
        mPoints.tabEndX = 0f + maxTotalWidth;
        int attrAmount = mAttrs.length;
        int valueAmount = mValues.length;
        // A row is the text height with vertical padding above and below; header rows and value
        // rows share this height.
        int lineHeight = itemVPadding * 2 + mTextHeight;

        float attrTotalHeight = attrAmount * lineHeight;
        // Band centers: the bands are drawn as lines as thick as a row, so each centre sits half a
        // row into its value row.
        float firstLineY = attrTotalHeight + itemVPadding + mTextHeight / (float) 2;

        mPoints.lineHeight = lineHeight;
        mPoints.lineYs = new float[valueAmount];

        for (int v = 0; v < valueAmount; v++) {
            float y = firstLineY + v * mPoints.lineHeight;
            mPoints.lineYs[v] = y;
        }

        mPoints.valueXs = new float[cols];
        mPoints.valueYs = new float[valueAmount];

        // Value baselines sit at the bottom of the text box, one padding below the row's top.
        float firstValueY = attrTotalHeight + itemVPadding + mTextHeight;

        for (int v = 0; v < valueAmount; v++) {
            float y = firstValueY + v * lineHeight;
            mPoints.valueYs[v] = y;
        }
        float startX = 0f;
        // Each column's x is its left edge plus padding, so column 1 starts at widths[0] + 3 ×
        // padding.
        for (int col = 0; col < cols; col++) {
            mPoints.valueXs[col] = startX + itemHPadding;
            float maxWidth = widths[col];
            startX += (maxWidth + 2 * itemHPadding);
        }

        float[] tPost = new float[cols];

        float firstTitleY = itemVPadding + mTextHeight;
        float start = 0f;

        // Header text is centred within its column, except column 0, which is left-aligned. For
        // example, a 20px title in a 30px column at start 56 with 8px padding gives x = 56 + 5 + 8
        // = 69.
        for (int col = 0; col < cols; col++) {
            float measureTitleWidth = mTextPaint.measureText(tHeader[col]);
            float titleLength = widths[col];

            float start_tX;
            if (col != 0) {
                start_tX = start + (titleLength - measureTitleWidth) / (float) 2;
            } else {
                start_tX = start;
            }
            tPost[col] = start_tX + itemHPadding;
            start += (titleLength + 2 * itemHPadding);
        }

        // With one header row there is one underline, under that row, running to the visible table
        // width.
        if (attrAmount == 1) {
            mPoints.titleYs = new float[]{firstTitleY};
            mPoints.titleXs = new float[][]{tPost};

            mPoints.underlineYs = new float[]{lineHeight};
            mPoints.underlineStartXs = new float[]{0f};
            mPoints.underlineEndXs = new float[]{maxTotalWidth + extra};

        } else {
            float secondTitleY = lineHeight + itemVPadding + mTextHeight;
            mPoints.titleYs = new float[]{firstTitleY, secondTitleY};

            // With two header rows, group underlines sit below row 0 and the full underline sits
            // below row 1.
            float lineAdd = lineHeight * 2;
            // Lipid tables group columns 1–2 under the first group title and columns 4–6 under the
            // second. Each span is narrowed by 1dp at both ends so adjacent underlines don't
            // touch.
            if (isLipid) {
                String[] twoTitle = mAttrs[0];
                float secondTitleStart = 0f + widths[0] + itemHPadding * 2 + oneDP;
                float secondTitleEnd = secondTitleStart + (widths[1] + widths[2]) + (itemHPadding * 4) - oneDP * 2;
                float secondTitleCenter = (secondTitleEnd - secondTitleStart - mTextPaint.measureText(twoTitle[0])) / (float) 2;

                float thirdTitleStart = 0f + widths[0] + widths[1] + widths[2] + widths[3] + itemHPadding * 8 + oneDP;
                float thirdTitleEnd = thirdTitleStart + (widths[4] + widths[5] + widths[6]) + (itemHPadding * 6) - oneDP * 2;
                // The second title is centred with an additional 2dp subtracted from the free
                // space.
                float thirdTitleCenter = (thirdTitleEnd - thirdTitleStart - mTextPaint.measureText(twoTitle[1]) - oneDP * 2) / 2;
                mPoints.titleXs = new float[][]{{secondTitleStart + secondTitleCenter, thirdTitleStart + thirdTitleCenter}, tPost};

                mPoints.underlineStartXs = new float[]{secondTitleStart, thirdTitleStart, 0f};
                mPoints.underlineEndXs = new float[]{secondTitleEnd, thirdTitleEnd, maxTotalWidth + extra};
                mPoints.underlineYs = new float[]{lineHeight, lineHeight, lineAdd};

            } else if (is_2_3) {
                String[] twoTitle = mAttrs[0];
                float secondTitleStart = 0f + widths[0] + itemHPadding * 2 + oneDP;
                float secondTitleEnd = secondTitleStart + (widths[1] + widths[2]) + (itemHPadding * 4) - oneDP * 2;
                float secondTitleCenter = (secondTitleEnd - secondTitleStart - mTextPaint.measureText(twoTitle[0])) / (float) 2;

                float thirdTitleStart = 0f + widths[0] + widths[1] + widths[2] + itemHPadding * 6 + oneDP;
                float thirdTitleEnd = thirdTitleStart + (widths[3] + widths[4] + widths[5]) + (itemHPadding * 6) - oneDP * 2;
                float thirdTitleCenter = (thirdTitleEnd - thirdTitleStart - mTextPaint.measureText(twoTitle[1]) - oneDP * 2) / 2;
                mPoints.titleXs = new float[][]{{secondTitleStart + secondTitleCenter, thirdTitleStart + thirdTitleCenter}, tPost};

                mPoints.underlineStartXs = new float[]{secondTitleStart, thirdTitleStart, 0f};
                mPoints.underlineEndXs = new float[]{secondTitleEnd, thirdTitleEnd, maxTotalWidth + extra};
                mPoints.underlineYs = new float[]{lineHeight, lineHeight, lineAdd};
            } else {
                // Otherwise the group spans are found from row 1: the first column labelled "男" or
                // "下限" starts group one and the second starts group two. Each group covers that
                // column and the one after it.
                String[] twoTitle = mAttrs[1];
                int menIndex = -1;
                int womenIndex = -1;
                for (int j = 0; j < twoTitle.length; j++) {
                    if (twoTitle[j].equals("男") || twoTitle[j].equals("下限")) {
                        if (menIndex == -1) {
                            menIndex = j;
                        } else {
                            if (womenIndex == -1) {
                                womenIndex = j;
                            }
                        }
                    }
                }
                // A group's start is the sum of the padded widths of all columns to its left, plus
                // 1dp of inset.
                float secondTitleStart = 0f;
                for (int l = 0; l < menIndex; l++) {
                    secondTitleStart += widths[l] + itemHPadding * 2;
                }
                secondTitleStart += oneDP;
                float secondTitleEnd = secondTitleStart + widths[menIndex] + widths[menIndex + 1] + itemHPadding * 4 - oneDP * 2;
                float firstTitleCenter = (secondTitleEnd - secondTitleStart - mTextPaint.measureText(mAttrs[0][0])) / (float) 2;
                float secondTitleCenter = -1;
                float thirdTitleStart = -1;
                float thirdTitleEnd = -1;

                // Group two exists only if a second matching label was found; otherwise -1 stays
                // in secondTitleCenter and only one group title and underline are built.
                if (womenIndex != -1) {
                    float temp3 = 0f;
                    for (int l = 0; l < womenIndex; l++) {
                        temp3 += widths[l] + itemHPadding * 2;
                    }
                    temp3 += oneDP;
                    thirdTitleStart = temp3;
                    thirdTitleEnd = thirdTitleStart + widths[womenIndex] + widths[womenIndex + 1] + itemHPadding * 4 - oneDP * 2;
                    secondTitleCenter = (thirdTitleEnd - thirdTitleStart - mTextPaint.measureText(mAttrs[0][1])) / (float) 2;
                }

                // The -1 sentinel in secondTitleCenter is what selects the one-group arrays below.
                if (secondTitleCenter != -1) {
                    mPoints.titleXs = new float[][]{{secondTitleStart + firstTitleCenter, thirdTitleStart + secondTitleCenter}, tPost};
                    mPoints.underlineStartXs = new float[]{secondTitleStart, thirdTitleStart, 0f};
                    mPoints.underlineEndXs = new float[]{secondTitleEnd, thirdTitleEnd, maxTotalWidth + extra};
                    mPoints.underlineYs = new float[]{lineHeight, lineHeight, lineAdd};
                } else {
                    mPoints.titleXs = new float[][]{{secondTitleStart + firstTitleCenter}, tPost};
                    mPoints.underlineStartXs = new float[]{secondTitleStart, 0f};
                    mPoints.underlineEndXs = new float[]{secondTitleEnd, maxTotalWidth + extra};
                    mPoints.underlineYs = new float[]{lineHeight, lineAdd};
                }
            }
        }
    }

    /**
     * Uses the bounds of a fixed two-character sample as the text height for all rows, then sets
     * the view's height to cover every header row and value row.
     */
    private void calcTableHeight() {
        Rect bounds = new Rect();
        // Measuring the same sample each time keeps the row height independent of the table's
        // contents.
        mTextPaint.getTextBounds("脂类", 0, 2, bounds);
        mTextHeight = bounds.height();

        int lineHeight = itemVPadding * 2 + mTextHeight;

        int totalHeight = lineHeight * (mAttrs.length + mValues.length);

        getLayoutParams().height = totalHeight;
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPoints != null) {
            drawLineBackground(canvas);

            drawTitles(canvas);

            drawUnderline(canvas);

            drawValues(canvas);
        }
    }

    /**
     * In partial mode, the first-column view draws columns 0 and 1 of each row, and the other view
     * skips column 0. Column 0 uses the title color.
     */
    private void drawValues(Canvas canvas) {
        int rows = mValues.length;
        float offset = 0;
        // Shifts left by column 0's padded width, so column 1 lands at x = padding.
        if (mPartial && !mFirstCol) {
            offset += -mPoints.valueXs[1] + itemHPadding;
        }
        for (int row = 0; row < rows; row++) {
            String[] rowData = mValues[row];
            int cols = rowData.length;
            float y = mPoints.valueYs[row];
            int start = 0;
            if (mPartial) {
                if (!mFirstCol) {
                    start = 1;
                } else {
                    cols = 2;
                }
            }
            for (int col = start; col < cols; col++) {
                mTextPaint.setColor(col == 0 ? titleTextColor : dataTextColor);
                float x = mPoints.valueXs[col] + offset;
                String text = rowData[col];
                canvas.drawText(text, x, y, mTextPaint);
            }
        }
    }

    private void drawUnderline(Canvas canvas) {
        float offset = 0;
        if (mPartial && !mFirstCol) {
            offset += -mPoints.valueXs[1] + itemHPadding;
        }
        mLinePaint.setStrokeWidth(oneDP);
        mLinePaint.setColor(dataTextColor);
        int lineAmount = mPoints.underlineEndXs.length;
        for (int i = 0; i < lineAmount; i++) {
            float startX = mPoints.underlineStartXs[i];
            float endX = mPoints.underlineEndXs[i];
            float y = mPoints.underlineYs[i];
            // Only the group underlines are shifted; the last, full-width line already starts at 0
            // and ends at the shortened width.
            if (mPartial && !mFirstCol && lineAmount > 1 && i != lineAmount - 1) {
                startX += offset;
                endX += offset;
            }
            canvas.drawLine(startX, y, endX, y, mLinePaint);
        }
    }

    /**
     * Row i of mAttrs is drawn at titleXs[i], so row 0 must have no more entries than there are
     * group positions.
     */
    private void drawTitles(Canvas canvas) {
        int rows = mAttrs.length;
        mTextPaint.setColor(titleTextColor);
        float offset = 0;
        if (mPartial && !mFirstCol) {
            offset += -mPoints.valueXs[1] + itemHPadding;
        }
        for (int row = 0; row < rows; row++) {
            String[] row_d = mAttrs[row];
            float[] xs = mPoints.titleXs[row];
            float y = mPoints.titleYs[row];
            int cols = row_d.length;
            for (int col = 0; col < cols; col++) {
                String text = row_d[col];
                // partial 模式下，绘制 分量 标题时，仅不绘制 第一个“项目”
                if (mPartial && !mFirstCol && rows > 1 && row == 1 && col == 0) {
                    continue;
                }
                canvas.drawText(text, xs[col] + offset, y, mTextPaint);
            }
        }
    }

    private void drawLineBackground(Canvas canvas) {
        float offset = 0;
        if (mPartial && !mFirstCol) {
            offset += -mPoints.valueXs[1] + itemHPadding;
        }
        mLinePaint.setStrokeWidth(mPoints.lineHeight);
        int rows = mValues.length;
        for (int row = 0; row < rows; row++) {
            // Alternates band colors by value row parity; header rows get no band.
            int index = row % 2;
            mLinePaint.setColor(index == 0 ? mLineColor[0] : mLineColor[1]);
            float startX = mPoints.tabStartX;
            // The band end moves left by the partial shift, so it still matches the visible width.
            float stopX = mPoints.tabEndX + offset;
            float y = mPoints.lineYs[row];
            canvas.drawLine(startX, y, stopX, y, mLinePaint);
        }
    }

    private void init(Context context) {
        // The Handler is bound to the looper of the thread that builds the view, so waitLayout
        // runs on that thread.
        mHandler = new Handler();
        mContext = context;
        oneDP = mContext.getResources().getDimensionPixelOffset(R.dimen.one_dp);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float textSize = context.getResources().getDimensionPixelSize(R.dimen.table_data);
        dataTextColor = mContext.getResources().getColor(R.color.teal_300);
        titleTextColor = mContext.getResources().getColor(R.color.teal_500);
        mTextPaint.setTextSize(textSize);

        mLineColor = new int[]{mContext.getResources().getColor(R.color.teal_50), mContext.getResources().getColor(R.color.teal_10)};

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Padding is 8dp horizontally and 5dp vertically, derived from the one-dp resource.
        itemHPadding = oneDP * 8;
        itemVPadding = oneDP * 5;
        lineWidth = oneDP;
    }

    /**
     * Precomputed drawing coordinates; titleXs is indexed by header row, then by entry.
     */
    class KeyPoint {
        //bg line
        float lineHeight;
        float[] lineYs;

        //bg tab
        float tabStartX;
        float tabEndX;

        float[][] titleXs;
        float[] titleYs;

        float[] valueXs;
        float[] valueYs;

        float[] underlineStartXs;
        float[] underlineEndXs;
        float[] underlineYs;
    }
}
