/*
 * Draws a radar chart of one or more foods' nutrient values over a circular net, with labels bent
 * along the circle and an optional legend, and on tap flips to a text table of the first food's
 * values. setData stores a RadarData and posts callCalcKeyPoints, which waits until onLayout has
 * recorded a size, then builds ChartPoints and TablePoints through the calc methods in a fixed
 * order. onDraw only reads those cached points. The net's endpoints must exist before value points
 * are scaled along them, so calcRadarNetPoints runs first. Paints, colors and the handler are made
 * once in init.
 */
package cyrevex.food.nutrition.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.display.item.Result;

public class RadarView extends View {
    /**
     * Number of rings in the net: the outer circle plus SPLIT - 1 inner circles, at 1/5, 2/5, 3/5
     * and 4/5 of the radius.
     */
    private final int SPLIT = 5;
    /**
     * Null until the first computation runs, so onDraw draws nothing before data has been set and
     * laid out.
     */
    private ChartPoints mPoints;
    private TablePoints mTablePoints;
    private RadarData mData;

    private Paint mNetPaint;
    private Paint mTextPaint;
    private Paint mValuePaint;
    private Paint mTableText;

    private Path mPath;
    private Context mContext;
    private Handler mHandler;
    private int oneDP;
    /**
     * Flipped by switchView; true shows the table, false the chart.
     */
    private boolean isTableView = false;
    private boolean mShowLegend = false;
    private boolean mIsCompareView = false;

    /**
     * 雷达图形顶端外边距
     */
    private int mRadarPaddingTop;

    /**
     * 雷达图形底部外边距
     */
    private int mRadarPaddingBottom;
    private int mWidth, mHeight;
    private int mPointRadius;
    private int mLineWidth;
    private int mItemPadding;
    private int mLegendTextSize;


    /**
     * Slots 0-19 come from the radar_colors resource: slot i is the line and dot color of food i
     * and slot i + 10 its fill, so at most ten foods get their own colors; slot 20 holds the label
     * text color.
     */
    private int[] mColors=new int[21];

    /**
     * Runs on mHandler; while either size is still zero it reposts itself every 100 ms, so data
     * set before layout is computed once onLayout has recorded the size. Width and height are read
     * only through this path, so a later resize alone does not recompute points.
     */
    private Runnable callCalcKeyPoints=new Runnable() {
        @Override
        public void run() {
            if (mHeight==0||mWidth==0){
                mHandler.postDelayed(this,100);
                return;
            }
            calcKeyPoints();
            invalidate();
            //对比视图没有表格数据，不开启点击切换
            if (mIsCompareView) {
                // A listener left from earlier data is dropped, and the chart is shown.
                setOnClickListener(null);
                isTableView = false;
                return;
            }
            // The listener is installed each time data is set and replaces any earlier one.
            // Compare views have none, so they always stay on the chart.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle happens 200 ms after the tap.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switchView();
                        }
                    }, 200);
                }
            });
        }
    };

    /**
     * Public so callers can flip between chart and table directly; it only redraws and relies on
     * points already computed.
     */
    public void switchView() {
        isTableView = !isTableView;
        invalidate();
    }

    /**
     * Cached chart geometry, rebuilt on every setData. itemAngles holds each axis angle in degrees
     * and itemNameArcs half the arc, in degrees, that each label takes on the circle.
     */
    class ChartPoints {
        Point[] radarEnds;
        float radarCenterX, radarCenterY;
        float radarRadius;
        HashMap<String, Point[]> pointMap;
        /**
         * 关键点所构成区域（正圆）的外矩形
         */
        RectF radarArea;

        float[] itemNameArcs;
        double[] itemAngles;
        float legendW, legendH;
        float legendTextHeight;
        float legendX, legendY;
        float legendMargin;

    }

    /**
     * Cached table layout: row texts, x positions of the three columns, row spacing and the first
     * baseline.
     */
    class TablePoints {
        String[] tableNames;
        String[] tableValues;
        float unitStartX;
        float nameStartX;
        float valueStartX;
        float textHeight;
        float itemWidth;
        float itemHeight;
        float initY;
    }

    class Point {
        float x, y;

        Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    public RadarView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public void setData(RadarData data) {
        setData(data, false, false);
    }

    public void setData(RadarData data, boolean show_legend) {
        setData(data, show_legend, false);
    }

    /**
     * @param data           雷达图数据
     * @param show_legend    是否显示图例
     * @param is_compare_view 是否为对比视图，若是则不开启表视图的点击动作
     */
    public void setData(RadarData data, boolean show_legend, boolean is_compare_view) {
        mData = data;
        mHandler.post(callCalcKeyPoints);
        // The flags are assigned after posting but are still seen by the runnable when setData
        // runs on the handler's thread, since the posted run starts only after the current message
        // ends.
        mShowLegend = show_legend;
        mIsCompareView = is_compare_view;
    }


    /**
     * Each call replaces both point holders. Compare views skip the table and leave mTablePoints
     * empty; their click toggle is removed, so the table is never shown for them.
     */
    private void calcKeyPoints() {
        mPoints = new ChartPoints();
        mTablePoints = new TablePoints();
        calcRadarNetPoints();
        calcFoodValuePoints();
        calcItemNamePoints();
        calcLegendPoints();
        if (!mIsCompareView) {
            calcTablePoints();
        }
    }

    /**
     * 计算工作半径与所有锚点（外围端点）坐标
     */
    private void calcRadarNetPoints() {
        // Example with oneDP = 1 and mHeight = 300: padding 15 + 20 leaves 265, so the radius is
        // 132.5 and the center sits at (147.5, 147.5). The center x reuses the top padding, so the
        // circle is inset from the left edge by the same 15dp as from the top.
        float net_radius = (mHeight - mRadarPaddingTop - mRadarPaddingBottom) / 2f;
        mPoints.radarRadius = net_radius;
        mPoints.radarCenterX = mRadarPaddingTop + mPoints.radarRadius;
        mPoints.radarCenterY = mRadarPaddingTop + mPoints.radarRadius;
        int item_count = mData.getKeys().length;
        mPoints.radarEnds = new Point[item_count];
        mPoints.itemAngles=new double[item_count];
        for (int i = 0; i < item_count; i++) {
            // Axis i starts at -90 degrees, straight up, and steps clockwise on screen since y
            // grows downward; with four keys the axes point up, right, down and left (-90, 0, 90,
            // 180 degrees).
            double angle = ((float) i / (float) item_count) * Math.PI * 2 - Math.PI / 2f;
            // Kept in degrees because Path.addArc in drawItemNames takes degrees.
            mPoints.itemAngles[i]=angle/2/Math.PI*360;
            float endX = mPoints.radarCenterX + (float) Math.cos(angle) * mPoints.radarRadius;
            float endY = mPoints.radarCenterY + (float) Math.sin(angle) * mPoints.radarRadius;
            mPoints.radarEnds[i] = new Point(endX, endY);
        }

    }

    /**
     * 计算各个食物所有项的值的坐标
     */
    private void calcFoodValuePoints() {
        mPoints.pointMap = new HashMap<>();
        float center_x = mPoints.radarCenterX, center_y = mPoints.radarCenterY;
        String[] names = mData.getMasterNames();
        HashMap<String, float[]> value_map = mData.getChartValue();

        for (String name : names) {
            float[] values = value_map.get(name);
            int ends_count = mData.getKeys().length;
            Point[] food_item_points = new Point[ends_count];
            for (int i = 0; i < ends_count; i++) {
                // Values are fractions of the radius: 0 lands on the center, 1 on the axis end.
                // With center (147.5, 147.5), end (147.5, 15) and value 0.5, the point's y is
                // 147.5 + 0.5 × (15 − 147.5) = 81.25. Each value array must hold at least one
                // entry per key.
                float value = values[i];
                Point end = mPoints.radarEnds[i];
                float pointX = center_x + value * (end.x - center_x);
                float pointY = center_y + value * (end.y - center_y);
                food_item_points[i] = new Point(pointX, pointY);
            }
            mPoints.pointMap.put(name, food_item_points);
        }
    }

    /**
     * 计算各个项标签所对应的画笔边界，用以在点轴循环绘制项标签
     */
    private void calcItemNamePoints() {
        float center_x = mPoints.radarCenterX, center_y = mPoints.radarCenterY;
        float net_radius = mPoints.radarRadius;
        // Label count comes from getAttrNames while angles came from getKeys; drawItemNames pairs
        // them by index, so both arrays are expected to be the same length.
        int item_count = mData.getAttrNames().length;
        mPoints.itemNameArcs = new float[item_count];
        mPoints.radarArea = new RectF(center_x - net_radius, center_y - net_radius, center_x + net_radius, center_y + net_radius);
        float perimiter = (float) (Math.PI * 2 * net_radius);
        int i = 0;
        String[] names = mData.getAttrNames();
        for (String name : names) {
            // The 10% margin widens each label's arc. Example: a label 60 px wide on a radius of
            // 132.5 (perimeter about 832.5) gives 66 / 832.5 × 360 ≈ 28.5 degrees, stored halved
            // as about 14.3. mTextPaint is shared with drawLegends, which changes its text size,
            // so the measurement uses whatever size the paint holds at that moment.
            float name_length = mTextPaint.measureText(name) * 1.1f;
            float arc = name_length / perimiter * 360;
            //在当前标签的可绘制区域的中间绘制
            float start_angle = arc / 2;
            mPoints.itemNameArcs[i] = start_angle;
            i++;
        }
    }

    /**
     * 计算实例（如60g）的图例区域（矩形），位置在数据右下角
     */
    private void calcLegendPoints() {
        // Twice the center x is the circle's right edge plus the 15dp padding, so the legend
        // starts just right of the net; legendY is the bottom of the net area, and boxes stack
        // upward from there.
        mPoints.legendX = (mRadarPaddingTop + mPoints.radarRadius) * 2;
        mPoints.legendY = mHeight - mRadarPaddingBottom;
        mPoints.legendMargin = 5 * mLineWidth;
        Rect bounds = new Rect();
        String[] names = mData.getMasterNames();
        float longest = 0;
        for (String name : names) {
            float length = mTextPaint.measureText(name);
            if (longest < length) {
                longest = length;
            }
        }

        // The height of one sample string gives every box the same height and is used to center
        // each name vertically.
        mTextPaint.getTextBounds("test", 0, 4, bounds);
        mPoints.legendTextHeight = bounds.height();
        //宽度等于文字宽度加12dp
        mPoints.legendW = longest + oneDP * 12;
        //高度等于文字高度加10dp
        mPoints.legendH = mPoints.legendTextHeight + oneDP * 10;
    }

    private void calcTablePoints() {
        int margin_top = 15 * oneDP;
        int margin_bottom = 20 * oneDP;
        int margin_h = margin_top + margin_bottom;
        int margin_v = 30 * oneDP;
        // margin_h is the sum of the vertical margins and margin_v the horizontal one.
        int available_height = mHeight - margin_h;
        int available_width = mWidth - margin_v;
        // Only the first food's original data fills the table.
        HashMap<String, Result> original = mData.getOriginalData()[0];

        HashMap<String, String> units_map = mData.getUnits();
        String[] keys = mData.getKeys();

        mTablePoints.tableNames = mData.getAttrNames();
        mTablePoints.tableValues = new String[mTablePoints.tableNames.length];
        int n = 0;
        for (String key : keys) {
            Result result = original.get(key);
            float value = result.getSelfValue();
            // A negative self value falls back to the estimated value.
            if (value < 0) {
                value = result.getEstimatedFloat();
            }
            // One decimal, with a trailing space before the unit column.
            mTablePoints.tableValues[n] = String.format("%.1f ", value);
            n++;
        }
        int item_count = mTablePoints.tableNames.length;
        String[] names = mTablePoints.tableNames;
        float nameLength = 0;
        for (String name : names) {
            float length = mTableText.measureText(name);
            if (nameLength < length) {
                nameLength = length;
            }
        }
        String[] values = mTablePoints.tableValues;
        float valueLength = 0;
        for (String value : values) {
            float length = mTableText.measureText(value);
            if (valueLength < length) {
                valueLength = length;
            }
        }
        float unitsLength = 0;
        //遍历单位名字 得到最长的长度
        for (String key : keys) {
            String units = units_map.get(key);
            float length = mTableText.measureText(units);
            if (unitsLength < length) {
                unitsLength = length;
            }
        }
        int initY = margin_bottom;

        // Rows split the available height evenly from the first baseline initY. With mHeight 300
        // and oneDP 1, 265 px over 10 rows gives 26.5 each, so baselines run 20, 46.5, … 258.5.
        mTablePoints.itemHeight = (available_height / (item_count * 1.f));
        mTablePoints.initY = initY;
        mTablePoints.itemWidth = nameLength + (oneDP * 10) + valueLength + oneDP + unitsLength;
        // Adding 15dp to half the leftover of a width already reduced by 30dp centers the row in
        // the full view. Example: width 400 and itemWidth 200 give 15 + (370 − 200) / 2 = 100, so
        // the row spans 100 to 300.
        mTablePoints.nameStartX = margin_top + (available_width - mTablePoints.itemWidth) / 2;
        mTablePoints.valueStartX = mTablePoints.nameStartX + nameLength + (oneDP * 10);
        mTablePoints.unitStartX = mTablePoints.valueStartX + valueLength + oneDP;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Table and chart are exclusive; each branch draws only once its points exist.
        if (isTableView) {
            if (mTablePoints!=null) {
                drawDataTable(canvas);
            }
        } else {
            if (mPoints!=null) {
                //绘制雷达网
                drawRadarNet(canvas);
                //绘制食物数据
                drawValues(canvas);
                //绘制项名称
                drawItemNames(canvas);
                //绘制图例
                if (mShowLegend) {
                    drawLegends(canvas);
                }
            }
        }

    }

    /**
     * 绘制数值表格
     */
    private void drawDataTable(Canvas canvas) {
        String[] attr = mTablePoints.tableNames;
        String[] value = mTablePoints.tableValues;
        String[] keys = mData.getKeys();
        HashMap<String, String> units_map = mData.getUnits();
        for (int i = 0; i < attr.length; i++) {
            String attr_text = attr[i];
            String value_text = value[i];
            String unit_text = units_map.get(keys[i]);
            float attrX = mTablePoints.nameStartX;
            float valueX = mTablePoints.valueStartX;
            float unitX = mTablePoints.unitStartX;
            float Y = mTablePoints.initY +mTablePoints.itemHeight * i;
            canvas.drawText(attr_text, attrX, Y, mTableText);
            canvas.drawText(value_text, valueX, Y, mTableText);
            canvas.drawText(unit_text, unitX, Y, mTableText);
            // Underlines each row 2dp below its baseline, reaching 2dp past both ends of the row
            // width.
            canvas.drawLine(attrX- 2 * oneDP, Y + (2 * oneDP), attrX + mTablePoints.itemWidth + (2 * oneDP), Y + (oneDP * 2), mTableText);
        }
    }

    /**
     * 绘制雷达图背景网（中心到各端点的连线与同心圆）
     */
    private void drawRadarNet(Canvas canvas) {
        //绘制中心点和每个外部点的线
        float center_x = mPoints.radarCenterX, center_y = mPoints.radarCenterY;
        canvas.drawPoint(center_x, center_y, mNetPaint);
        for (Point end : mPoints.radarEnds) {
            canvas.drawLine(center_x, center_y, end.x, end.y, mNetPaint);
        }
        //绘制外圆
        canvas.drawCircle(center_x, center_y, mPoints.radarRadius, mNetPaint);
        //绘制内小圆
        for (int i = 1; i < SPLIT; i++) {
            canvas.drawCircle(center_x, center_y, mPoints.radarRadius / (float) SPLIT * i, mNetPaint);
        }
    }

    /**
     * 绘制食物数值轴及其点与填充颜色
     */
    private void drawValues(Canvas canvas) {
        String[] names = mData.getMasterNames();
        int name_count = names.length;
        for (int i = 0; i < name_count; i++) {
            // Food i uses color slot i for lines and dots and slot i + 10 for its fill.
            int point_line_color = mColors[i];
            int fill_color = mColors[i + 10];
            Point[] points = mPoints.pointMap.get(names[i]);
            float center_x = mPoints.radarCenterX, center_y = mPoints.radarCenterY;
            int point_count = points.length;
            for (int k = 0; k < point_count; k++) {
                Point point1 = points[k];
                // The modulo wraps the last corner back to the first to close the polygon.
                Point point2 = points[(k + 1) % point_count];
                    //填充内部
                    mValuePaint.setColor(fill_color);
                    mValuePaint.setStyle(Paint.Style.FILL);
                    mPath.reset();
                    mPath.moveTo(point1.x, point1.y);
                    mPath.lineTo(point2.x, point2.y);
                    //连接中心与点2
                    mPath.lineTo(center_x, center_y);
                    mPath.close();
                    canvas.drawPath(mPath, mValuePaint);
                // Style, color and width are reset for each edge because the fill above changes
                // the same paint.
                mValuePaint.setStyle(Paint.Style.STROKE);
                //设置线颜色
                mValuePaint.setColor(point_line_color);
                //线宽
                mValuePaint.setStrokeWidth(2 * mLineWidth);
                //绘制
                canvas.drawLine(point1.x, point1.y, point2.x, point2.y, mValuePaint);
                mValuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                // A dot at point1 only, so over the loop each corner gets exactly one dot.
                canvas.drawCircle(point1.x, point1.y, mPointRadius, mValuePaint);
            }
        }
    }


    private void drawItemNames(Canvas canvas) {
        String[] names = mData.getAttrNames();
        // Slot 20 is the label text color set in init.
        mTextPaint.setColor(mColors[20]);
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            mPath.reset();
            double start_angel = mPoints.itemAngles[i];
            double sweep_angel = mPoints.itemNameArcs[i] * 2;
            // The arc is centered on the axis: it starts at the axis angle minus half the sweep,
            // the sweep being the full label arc. The negative vertical offset moves the text off
            // the circle by mItemPadding, outward, since addArc runs clockwise.
            mPath.addArc(mPoints.radarArea, (float) (start_angel - sweep_angel / 2), (float) sweep_angel);
            canvas.drawTextOnPath(name, mPath, 0, 0 - mItemPadding, mTextPaint);
        }

    }

    /**
     * 绘制图例
     */
    private void drawLegends(Canvas canvas) {
        // Sets the shared text paint to the legend size and fill-and-stroke; these changes persist
        // into later label drawing.
        mTextPaint.setTextSize(mLegendTextSize);
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        String[] names = mData.getMasterNames();
        float left = mPoints.legendX, bottom = mPoints.legendY;
        String text = null;
        for (int i = 0; i < names.length; i++) {
            // Subtracting 0x5F000000 lowers only the alpha byte, turning an opaque 0xFF alpha into
            // 0xA0, so the boxes are semi-transparent.
            mTextPaint.setColor(mColors[i] - 0x5F000000);
            RectF rect = new RectF(left, bottom - mPoints.legendH, left + mPoints.legendW, bottom);
            canvas.drawRect(rect, mTextPaint);
            // The next box sits one box height plus legendMargin higher.
            bottom = bottom - mPoints.legendMargin - mPoints.legendH;
            mTextPaint.setColor(Color.WHITE);
            text = names[i];
            float textWidth = mTextPaint.measureText(text);
            // Centers the name horizontally in the box; the baseline sits half the sample text
            // height below the box center.
            canvas.drawText(text, rect.centerX() - textWidth / 2, rect.centerY() + mPoints.legendTextHeight / 2, mTextPaint);
        }
    }

    private void init() {
        // The handler binds to the thread that builds the view; callCalcKeyPoints and the delayed
        // toggle run there.
        mHandler = new Handler();
        Resources res = mContext.getResources();
        Resources.Theme theme = mContext.getTheme();
        int net_color = res.getColor(R.color.teal_300);
        int text_color = res.getColor(R.color.teal_300);
        int netWidth = res.getDimensionPixelSize(R.dimen.radar_net_width);
        oneDP = res.getDimensionPixelOffset(R.dimen.one_dp);
        mRadarPaddingTop = oneDP * 15;
        mRadarPaddingBottom = oneDP * 20;
        mPointRadius = res.getDimensionPixelSize(R.dimen.radar_point_r);
        int nameTextSize = res.getDimensionPixelSize(R.dimen.radar_item_name);
        mLineWidth = res.getDimensionPixelSize(R.dimen.radar_net_width);
        mItemPadding = res.getDimensionPixelSize(R.dimen.radar_item_padding);
        mLegendTextSize = res.getDimensionPixelSize(R.dimen.radar_legend);
        //网画笔
        mNetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNetPaint.setStyle(Paint.Style.STROKE);
        mNetPaint.setColor(net_color);
        mNetPaint.setStrokeWidth(netWidth);
        //值画笔
        mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //线路
        mPath = new Path();
        //数据点颜色
        TypedArray colors = res.obtainTypedArray(R.array.radar_colors);
        for (int i = 0; i < 20; i++) {
            // Entries missing from the resource come back as 0, fully transparent.
            int color = colors.getColor(i, 0);
            mColors[i]=color;
        }
        mColors[20]=text_color;
        colors.recycle();
        //文字画笔
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(nameTextSize);
        //表格文字画笔
        mTableText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTableText.setTextSize(getResources().getDimensionPixelSize(R.dimen.radar_table_data));
        mTableText.setColor(text_color);
        mTableText.setStrokeWidth(1);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Size is stored only when the layout changes; callCalcKeyPoints polls these values.
            mHeight = bottom - top;
            mWidth = right - left;
        }
    }
}
