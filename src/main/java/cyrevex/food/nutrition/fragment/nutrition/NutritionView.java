/*
 * Draws a title and wrapped body text straight onto the FrameLayout's canvas, after its children,
 * and fits that text to the view's height. setParams stores the text and posts waitLayout, which
 * polls until onLayout has recorded a size. calcPoints then runs adjust, which grows or shrinks
 * text sizes and spacing according to the leftover height from calcRemains. It then places the
 * title and wraps each paragraph into lines whose strings and baselines go into a Points object.
 * dispatchDraw reads only that object and draws each body character with one of two paints: one
 * for CJK ideographs and a condensed-typeface one for everything else.
 */
package cyrevex.food.nutrition.fragment.nutrition;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;

import java.util.regex.Pattern;

import cyrevex.food.nutrition.R;

public class NutritionView extends FrameLayout {

    /**
     * Pixel sizes of one sp and one dp taken from resources; every padding, spacing and text-size
     * step below is a multiple of these.
     */
    private float oneSP, oneDP;
    //标题与第一段话之间的间距, 默认为25dp,可调
    private float mMarginTitle;
    //标题行与行间距
    private float mTitleLineSpace;
    //各个文字段落之间的间距
    private float mParagraphSpace;
    //行与行之间的间距
    private float mLineSpace;
    //距离上边界的间距
    private float mPaddingT;
    //距离左边界的间距
    private float mPaddingL;
    //距离右边界的间距;
    private float mPaddingR;
    //底部的保留空间
    private float mPaddingB;
    //中文标题的画笔
    private Paint mTitlePaint;
    //中文正文的画笔
    private Paint mContentsPaint;
    //非中文文字的画笔
    private Paint mNonChnPaint;

    //标题
    private String mTitle;
    //正文内容, 已经按照段落分割
    private String[] mParagraphs;

    //剩余空间的下限值,默认为50px, 可调
    private int threshold = 50;
    //剩余空间占可用高度的比例临界值, 大于此值时,将会自动调整文字大小/段落间距/标题间距,默认为0.2,可调
    private float nullRatio = 0.2f;

    //布局的总高度
    private int mHeight;
    //布局的总宽度
    private int mWidth;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the view, and waitLayout runs on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Drawing reads only this object; it is null until calcPoints has run and again after
     * clearData.
     */
    private Points mPoints;

    /**
     * Body lines and their baselines are stored under the same keys 0..n-1; the title arrays are
     * parallel and hold one or two entries.
     */
    class Points {
        SparseArray<String> mLineStr;
        SparseArray<Float> mLineYs;

        String[] titleStr;
        float[] titleXs, titleYs;
    }

    //for temp
    private Paint tempPaint;

    /**
     * A single newline stays inside its paragraph and forces a line break in calcPoints. Layout
     * waits for waitLayout, so nothing is drawn until the view has a size. Compact mode drops the
     * 30dp bottom reserve, leaving more height for text.
     */
    public void setParams(String title, String paragraphs, boolean compact) {
        mTitle = title;
        mParagraphs = paragraphs.split("\n\n");
        mPaddingB = (compact ? 0 : oneDP * 30);
        mHandler.post(waitLayout);
    }

    public void clearData() {
        // A layout still pending would otherwise run on the cleared title and paragraphs.
        mHandler.removeCallbacks(waitLayout);
        mPoints = null;
        mTitle = null;
        mParagraphs = null;
    }

    /**
     * Polls every 100ms until onLayout has stored a non-zero size and the view is shown. Before
     * that, all widths and heights used by calcPoints are zero. It keeps retrying as long as the
     * view stays hidden, and stops while the view is detached.
     */
    private Runnable waitLayout = new Runnable() {
        @Override
        public void run() {
            if (mHeight != 0 && mWidth != 0 && isShown()) {
                calcPoints();
                invalidate();
            } else {
                mHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Detaching removes the pending poll, so reattaching with text set but no layout yet restarts
     * it; removing first keeps only one copy queued.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mParagraphs != null && mPoints == null) {
            mHandler.removeCallbacks(waitLayout);
            mHandler.post(waitLayout);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(waitLayout);
    }

    public NutritionView(Context context) {
        super(context);
        init(context);
    }

    public NutritionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NutritionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Order matters: adjust fixes sizes and spacing, then the title is placed, and body lines
     * start mMarginTitle below the last title baseline. Each line's baseline adds the fixed line
     * height to the running Y, and the next line starts mLineSpace lower.
     */
    private void calcPoints() {
        mPoints = new Points();
        mPoints.mLineStr = new SparseArray<>();
        mPoints.mLineYs = new SparseArray<>();

        //内容可用宽度
        float textAvailableWidth = mWidth - mPaddingL - mPaddingR;
        float startY;
        adjust();

        //开始计算标题的坐标
        calcTitlePoints();
        int len = mPoints.titleStr.length;
        startY = mPoints.titleYs[len - 1] + mMarginTitle;

        int count = 0;
        //计算正文内容各行的坐标
        for (int pc = 0; pc < mParagraphs.length; pc++) {
            String paragraph = mParagraphs[pc];
            int len2 = paragraph.length();
            int start2;
            int end2 = 0;
            // Greedy wrap, one character at a time, until the line is full, the paragraph ends or
            // a newline is hit. Example: width 100 and characters 30 wide leave 10 after three and
            // -20 after four. The negative remainder steps end2 back, so the line holds three
            // characters and the fourth starts the next line. A remainder of exactly zero keeps
            // the last character.
            while ((start2 = end2) < len2) {
                float maxWidth = textAvailableWidth;
                boolean hasNewLine = false;
                while (true) {
                    String str = paragraph.substring(end2, end2 + 1);
                    if (str.equals("\n")) {
                        hasNewLine = true;
                        break;
                    }
                    maxWidth -= getTextW(mContentsPaint, str);
                    end2++;
                    if (maxWidth <= 0 || end2 >= len2) {
                        break;
                    }
                }
                if (maxWidth < 0) {
                    end2--;
                }
                String lineStr = paragraph.substring(start2, end2);
                // The newline is skipped rather than drawn, and the next line starts after it.
                if (hasNewLine) {
                    end2++;
                }
                // A line with at most one non-space character, such as a lone punctuation mark, is
                // appended to the previous line and gets no Y of its own. The count-- here and the
                // count++ below leave count at the next free key. The first line has no previous
                // line, so it keeps a Y of its own.
                if (count > 0 && lineStr.replaceAll(" ", "").length() <= 1) {
                    //过短的行并入上一行
                    count--;
                    String str = mPoints.mLineStr.get(count);
                    mPoints.mLineStr.put(count, str + lineStr);
                } else {
                    // Measuring a fixed sample string gives every line the same height whatever
                    // its characters; the stored Y is the baseline.
                    startY = startY + getTextH(mContentsPaint, "测l");
                    mPoints.mLineYs.put(count, startY);
                    startY = startY + mLineSpace;
                    mPoints.mLineStr.put(count, lineStr);
                }
                count++;
            }
            // Takes back the line space added after the paragraph's last line and puts the
            // paragraph spacing in its place.
            startY = startY - mLineSpace + mParagraphSpace;
        }
    }

    /**
     * The title starts 5dp inside the left padding and keeps the same margin on the right. It
     * stays on one line even if it overhangs by one CJK-character width; otherwise it is cut into
     * exactly two lines. Its top is pushed down by a quarter of the leftover height measured after
     * adjust.
     */
    private void calcTitlePoints() {
        float titleX = mPaddingL + oneDP * 5;
        float availableWidth = mWidth - titleX * 2;
        float textLen = mTitlePaint.measureText(mTitle);
        float remains = calcRemains();
        float startY = remains / 4 + mPaddingT;
        float textH = getTextH(mTitlePaint, mTitle);
        float c = mTitlePaint.measureText("测");
        if (textLen <= availableWidth + c) {
            //单行标题
            mPoints.titleXs = new float[]{titleX};
            startY += textH;
            mPoints.titleYs = new float[]{startY};
            mPoints.titleStr = new String[]{mTitle};
        } else {
            //多行标题
            String[] ts = new String[2];
            // Character count for the first line, taking every character as wide as one CJK
            // ideograph. For example, 300px with 25px characters gives 12, and the rest, however
            // long, goes to the second line.
            int x = (int) (availableWidth / c);
            ts[0] = mTitle.substring(0, x);
            ts[1] = mTitle.substring(x, mTitle.length());
            mPoints.titleXs = new float[]{titleX, titleX};
            startY += textH;
            mPoints.titleYs = new float[]{startY, startY + mTitleLineSpace + textH};
            mPoints.titleStr = ts;
        }
    }

    /**
     * Makes one pass per calcPoints. With the defaults, 250px left of 1000px is 0.25, at least
     * 0.2, so the content grows. 30px left is 0.03 and under the 50px threshold, so it shrinks,
     * and anything between is left alone. The changes are written into the fields and paints, so a
     * later calcPoints starts from the already adjusted values.
     */
    private void adjust() {
        float availableH = mHeight - mPaddingT - mPaddingB;
        float remains = calcRemains();
        float ratio = remains / availableH;
        if (ratio >= nullRatio) {
            //空白部分过多，需要进行增大文字的操作
            adjustToExpand();
        } else if (remains < threshold) {
            //空白部分过少,需要缩小间距与文字
            adjustToConcrete();
        }
    }

    /**
     * The first three reductions always apply. Each later step runs only while the leftover is
     * still under threshold, and the leftover is recomputed after every step so the next test sees
     * its effect.
     */
    private void adjustToConcrete() {
        mMarginTitle -= oneDP * 5;
        mParagraphSpace -= oneDP * 2;
        mPaddingT -= oneDP * 5;
        float remains = calcRemains();
        if (remains < threshold) {
            float size = mContentsPaint.getTextSize();
            mContentsPaint.setTextSize(size - oneSP);
            mNonChnPaint.setTextSize(size - oneSP);
            remains = calcRemains();
        }
        if (remains < threshold) {
            float size = mTitlePaint.getTextSize();
            mTitlePaint.setTextSize(size - oneSP * 2);
            remains = calcRemains();
        }
        if (remains < threshold) {
            // Less right padding widens the text, which can cut the number of wrapped lines and so
            // the height.
            mPaddingR -= oneDP * 5;
            remains = calcRemains();
        }
        if (remains < threshold) {
            mParagraphSpace -= oneDP * 2;
            remains = calcRemains();
        }
        if (remains < threshold) {
            float size = mContentsPaint.getTextSize();
            mContentsPaint.setTextSize(size - oneSP);
            mNonChnPaint.setTextSize(size - oneSP);
            remains = calcRemains();
        }
        if (remains < threshold) {
            float size = mTitlePaint.getTextSize();
            mTitlePaint.setTextSize(size - oneSP * 2);
            remains = calcRemains();
        }
    }

    /**
     * availableH is read once because these steps leave the top and bottom padding alone. Body
     * text always grows by 1sp; every further step first checks the ratio again against nullRatio.
     */
    private void adjustToExpand() {
        float availableH = mHeight - mPaddingT - mPaddingB;
        float size;
        float remains;
        size = mContentsPaint.getTextSize();
        mContentsPaint.setTextSize(size + oneSP);
        mNonChnPaint.setTextSize(size + oneSP);
        remains = calcRemains();
        if ((remains / availableH) >= nullRatio) {
            mLineSpace = mLineSpace + oneDP * 2;
            remains = calcRemains();
        }
        if ((remains / availableH) >= nullRatio) {
            mLineSpace = mLineSpace + oneDP * 2;
            remains = calcRemains();
        }
        if ((remains / availableH) >= nullRatio) {
            mParagraphSpace = mParagraphSpace + oneDP * 5;
            remains = calcRemains();
        }
        if ((remains / availableH) >= nullRatio) {
            size = mContentsPaint.getTextSize();
            mContentsPaint.setTextSize(size + oneSP);
            mNonChnPaint.setTextSize(size + oneSP);
            remains = calcRemains();
        }
        if ((remains / availableH) >= nullRatio) {
            size = mTitlePaint.getTextSize();
            mTitlePaint.setTextSize(size + oneSP * 2);
            remains = calcRemains();
        }
        if ((remains / availableH) >= nullRatio) {
            mMarginTitle += oneDP * 5;
            remains = calcRemains();
        }
        if ((remains / availableH) >= nullRatio) {
            size = mTitlePaint.getTextSize();
            mTitlePaint.setTextSize(size + oneSP * 2);
            remains = calcRemains();
        }
        if ((remains / availableH) >= nullRatio) {
            size = mContentsPaint.getTextSize();
            mContentsPaint.setTextSize(size + oneSP);
            mNonChnPaint.setTextSize(size + oneSP);
            remains = calcRemains();
        }
        if ((remains / availableH) >= nullRatio) {
            // More left padding narrows the lines, so paragraphs wrap into more lines and take
            // more height.
            mPaddingL += oneDP * 5;
            remains = calcRemains();
        }
        if ((remains / availableH) >= nullRatio) {
            mLineSpace += oneDP;
        }
    }

    /**
     * A negative result means the text overflows. Paragraph spacing is counted between paragraphs
     * but not after the last one.
     */
    private float calcRemains() {
        float resultH = mHeight - mPaddingT - mPaddingB;
        float titleH = getTitleH();
        float textH = 0;
        for (String paragraph : mParagraphs) {
            textH += getParagraphH(paragraph) + mParagraphSpace;
        }
        textH -= mParagraphSpace;
        return resultH - textH - titleH - mMarginTitle;
    }

    /**
     * Must make the same one-line or two-line choice as calcTitlePoints, or the height reserved
     * for the title differs from what is drawn.
     */
    private float getTitleH() {
        float startX = mPaddingL + oneDP * 5;
        float availableWidth = mWidth - startX * 2;
        float textH = getTextH(mTitlePaint, mTitle);
        float textLen = mTitlePaint.measureText(mTitle);
        float c = mTitlePaint.measureText("测");
        if (textLen > availableWidth + c) {
            //多行标题
            return textH * 2 + mTitleLineSpace;
        } else {
            //单行标题
            return textH;
        }
    }

    /**
     * Counts wrapped lines with the same width budget as calcPoints and adds the fixed line height
     * plus line space for each. A one-character segment, including a lone newline, adds nothing.
     * Example: two lines at 20px height with 3px spacing give 46.
     */
    private float getParagraphH(String paragraph) {
        float height = 0;
        //内容可用宽度
        float availableWidth = mWidth - mPaddingL - mPaddingR;
        int len = paragraph.length();
        int start, end = 0;
        while ((start = end) < len) {
            float maxWidth = availableWidth;
            while (++end < len) {
                String str = paragraph.substring(end - 1, end);
                if (str.equals("\n")) {
                    break;
                }
                maxWidth -= getTextW(mContentsPaint, str);
                if (maxWidth <= 0) {
                    break;
                }
            }
            if (end - start > 1) {
                float h = getTextH(mContentsPaint, "测l");
                height += h + mLineSpace;
            }
        }
        return height;
    }

    private String getFirstWord(String str) {
        String s1 = str.substring(0, 1);
        if (s1.equals("「")) {
            int l = 1;
            while (!(str.substring(l, l + 1).equals("」"))) {
                l++;
            }
            return str.substring(0, l + 1);
        } else if (Pattern.matches("[a-zA-Z]", s1)) {
            int l = 1;
            while (Pattern.matches("[a-zA-Z]", str.substring(l, l + 1))) {
                l++;
            }
            return str.substring(0, l);
        } else {
            return s1;
        }
    }

    /**
     * CJK ideographs (U+4E00 to U+9FA5) are measured with the given paint, and other characters
     * with the non-CJK paint at the given paint's size, matching how drawLine draws them. As a
     * side effect, this sets mNonChnPaint's text size.
     */
    private float getTextW(Paint paint, String s) {
        if (Pattern.matches("[\\u4e00-\\u9fa5]", s)) {
            return paint.measureText(s);
        } else {
            if (paint != mTitlePaint) {
                float size = paint.getTextSize();
                mNonChnPaint.setTextSize(size);
                return mNonChnPaint.measureText(s);
            } else {
                return paint.measureText(s);
            }
        }
    }

    /**
     * Height of the glyph bounds that s actually covers, so it varies with the characters passed.
     */
    private float getTextH(Paint paint, String s) {
        Rect bounds = new Rect();
        paint.getTextBounds(s, 0, s.length(), bounds);
        return bounds.bottom - bounds.top;
    }

    /**
     * Text is drawn on top of the children; nothing appears until calcPoints has produced mPoints.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPoints != null) {
            drawTitle(canvas);
            drawParagraphs(canvas);
        }
    }

    private void drawTemp(Canvas canvas) {
        tempPaint.setColor(Color.BLUE);
        Rect bounds = new Rect();
        for (int i = 0; i < mPoints.mLineYs.size(); i++) {
            float textY = mPoints.mLineYs.get(i);
            String line = mPoints.mLineStr.get(i);
            mContentsPaint.getTextBounds(line, 0, line.length(), bounds);
            float h1 = bounds.bottom - bounds.top;
            mNonChnPaint.getTextBounds(line, 0, line.length(), bounds);
            float h2 = bounds.bottom - bounds.top;
            float h = Math.max(h1, h2);
            canvas.drawRect(mPaddingL, textY - h, mWidth - mPaddingR, textY, tempPaint);
        }
        float remains = calcRemains();

        tempPaint.setColor(Color.RED);
        canvas.drawRect(mPaddingL, 1, mWidth - mPaddingR, mHeight - remains, tempPaint);

        tempPaint.setColor(Color.MAGENTA);
        canvas.drawRect(mPaddingL, mPaddingT, mWidth - mPaddingR, mHeight - mPaddingB, tempPaint);
    }

    private void drawTitle(Canvas canvas) {
        int len = mPoints.titleStr.length;
        for (int i = 0; i < len; i++) {
            float x = mPoints.titleXs[i];
            float y = mPoints.titleYs[i];
            canvas.drawText(mPoints.titleStr[i], x, y, mTitlePaint);
        }
    }

    /**
     * Reads keys 0..size-1 in order, relying on calcPoints storing lines under consecutive keys,
     * each with a baseline.
     */
    private void drawParagraphs(Canvas canvas) {
        int len = mPoints.mLineStr.size();
        for (int i = 0; i < len; i++) {
            String str = mPoints.mLineStr.get(i);
            float y = mPoints.mLineYs.get(i);
            drawLine(canvas, mPaddingL, y, str);
        }
    }

    /**
     * Draws one character at a time so each can use its own paint, advancing x by the width that
     * same paint measures.
     */
    private void drawLine(Canvas canvas, float fromX, float fromY, String s) {
        float x = fromX;
        Paint paint;
        int p = 0;
        while (p < s.length()) {
            String str = s.substring(p, p + 1);
            if (Pattern.matches("[\\u4e00-\\u9fa5]", str)) {
                paint = mContentsPaint;
            } else {
                paint = mNonChnPaint;
            }
            canvas.drawText(str, x, fromY, paint);
            x += paint.measureText(str);
            p++;
        }
    }

    /**
     * Size is stored only when the bounds change, and waitLayout reads it; a later change does not
     * by itself rerun calcPoints.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            mHeight = b - t;
            mWidth = r - l;
        }
    }

    /**
     * These defaults are the starting point adjust works from. The condensed typeface from assets
     * is set only on the non-CJK paint.
     */
    private void init(Context context) {
        oneSP = context.getResources().getDimension(R.dimen.one_sp);
        oneDP = context.getResources().getDimension(R.dimen.one_dp);

        int textColor = context.getResources().getColor(R.color.teal_500);
        int titleColor = context.getResources().getColor(R.color.teal_300);

        mMarginTitle = 25 * oneDP;
        mTitleLineSpace = 5 * oneDP;
        mPaddingT = 25 * oneDP;
        mPaddingL = 15 * oneDP;
        mPaddingR = 15 * oneDP;
        mLineSpace = 3 * oneDP;
        mParagraphSpace = 20 * oneDP;

        AssetManager assets = context.getAssets();
        Typeface tf = Typeface.createFromAsset(assets, "condensed_r.ttf");
        mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTitlePaint.setColor(titleColor);
        mTitlePaint.setTextSize(25 * oneSP);
        mContentsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mContentsPaint.setColor(textColor);
        mContentsPaint.setTextSize(15 * oneSP);
        mNonChnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNonChnPaint.setColor(textColor);
        mNonChnPaint.setTextSize(15 * oneSP);
        mNonChnPaint.setTypeface(tf);

        tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tempPaint.setColor(Color.RED);
        tempPaint.setStrokeWidth(1);
        tempPaint.setStyle(Paint.Style.STROKE);
    }
}
