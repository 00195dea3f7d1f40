/*
 * Draws a two-sided comparison chart. Each row has a centred label, a bar growing left for series
 * 0 and right for series 1 with its length set by a ratio, and the value text at each bar's outer
 * end. setData stores the arrays and posts waitLayout, which polls until onLayout records a width.
 * Then calcKeyPoints fills a fresh Points object by calling calcHeight, calcBarNumber and
 * calcLegend in that order, because each reads results of the one before. onDraw draws values and
 * bars first, then the labels over the centre.
 */
package cyrevex.food.nutrition.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cyrevex.food.nutrition.R;

public class CompareBarView extends View {
  
  private Context mContext;
  private Paint mLegendPaint;
  private Paint mBgPaint;
  private Paint mNumberPaint;
  /**
   * -1 means not laid out yet; waitLayout polls on it, and any real layout, even a zero width,
   * replaces it.
   */
  private int mWidth = -1;
  private int mHeight;
  private String[] mAttrs;
  private String[][] mValues;
  private float[][] mRatios;
  /**
   * Whole pixels, since getDimensionPixelOffset truncates.
   */
  private int oneDP;
  private Handler mHandler = new Handler();
  private Paint mCornerPaint;
  
  private int teal_300;
  private int white_50;
  /**
   * Stays null until calcKeyPoints runs, and again after clearData; onDraw draws nothing while it
   * is null.
   */
  private Points mPoints;
  
  private Runnable waitLayout = new Runnable() {
    @Override
    public void run() {
      if ( mWidth == -1 ) {
        mHandler.postDelayed( this , 100 );
      } else {
        calcKeyPoints();
        invalidate();
      }
    }
  };
  
  public CompareBarView( Context context ) {
    super( context );
    init( context );
  }
  
  public CompareBarView( Context context , AttributeSet attrs ) {
    super( context , attrs );
    init( context );
  }
  
  public CompareBarView( Context context , AttributeSet attrs , int defStyleAttr ) {
    super( context , attrs , defStyleAttr );
    init( context );
  }
  
  public CompareBarView( Context context , AttributeSet attrs , int defStyleAttr , int defStyleRes ) {
    super( context , attrs , defStyleAttr , defStyleRes );
    init( context );
  }
  
  @Override
  public int hashCode() {
    // The hash follows the view id, so views without an id all share one hash.
    return getId();
  }
  
  /**
   * Removing the pending runnable stops calcKeyPoints from running on the nulled arrays. There is
   * no invalidate, so the old picture stays until the view is next redrawn.
   */
  public void clearData() {
    mHandler.removeCallbacks( waitLayout );
    mAttrs = null;
    mValues = null;
    mRatios = null;
    mPoints = null;
  }
  
  /**
   * values and ratios need two rows, 0 for the left side and 1 for the right, each with one entry
   * per attribute. A ratio of 1 extends a bar by the full half content width past the label block.
   */
  public void setData( String[] attrs , String[][] values , float[][] ratios ) {
    mAttrs = attrs;
    mValues = values;
    mRatios = ratios;
    mHandler.post( waitLayout );
  }
  
  /**
   * barYs are row centre lines, numberYs are the tops of the value text (shared by both sides),
   * numberXs are the left edges of the value text, and maxAttrW is the widest label plus padding.
   */
  private class Points {
    float maxAttrW;
    float legendH;
    float radius;
    int vSpace;
    int textHPadding;
    int textVPadding;
    RectF[] legendRects;
    float[] numberYs;
    float[][] numberXs;
    float[] barYs;
    float[][] barStartXs;
    float[][] barEndXs;
  }
  
  private void calcKeyPoints() {
    mPoints = new Points();
    calcHeight();
    calcBarNumber();
    calcLegend();
  }
  
  /**
   * Each label box has its own text width, is centred horizontally, and is centred vertically on
   * its row's bar line with height legendH; it needs barYs from calcBarNumber.
   */
  private void calcLegend() {
    int num = mAttrs.length;
    mPoints.radius = oneDP * 4;
    mPoints.legendRects = new RectF[ num ];
    for ( int i = 0 ; i < num ; i++ ) {
      String attr = mAttrs[ i ];
      float attrWidth = mLegendPaint.measureText( attr );
      float bottom = mPoints.barYs[ i ];
      float left = mWidth / 2f - attrWidth / 2;
      bottom = bottom + mPoints.legendH / 2f;
      float top = bottom - mPoints.legendH;
      float right = left + attrWidth;
      mPoints.legendRects[ i ] = new RectF( left , top , right , bottom );
    }
  }
  
  private void calcBarNumber() {
    final int num = mAttrs.length;
    
    float maxValueWidth = 0;
    // Finds the widest value in both series, so each side reserves an equal column for its
    // numbers.
    for ( String[] arr : mValues ) {
      for ( String value : arr ) {
        float valueWidth = mNumberPaint.measureText( value );
        if ( maxValueWidth > valueWidth ) {
          continue;
        }
        maxValueWidth = valueWidth;
      }
    }
    float valueBlockWidth = maxValueWidth + mPoints.textHPadding * 2;
    
    float maxAttrWidth = 0;
    for ( String str : mAttrs ) {
      float attrWidth = mLegendPaint.measureText( str );
      if ( maxAttrWidth > attrWidth ) {
        continue;
      }
      maxAttrWidth = attrWidth;
    }
    float attrBlockWidth = maxAttrWidth + mPoints.textHPadding * 2;
    mPoints.maxAttrW = attrBlockWidth;
    
    // The content width is what remains after two value columns and the label column, and each bar
    // gets half of it. For example, width 400, value column 50 and label block 100 give 100 per
    // side. Ratio 0.5 then gives a bar 50 + 50 = 100 long from the centre at 200.
    float contentWidth = mWidth - valueBlockWidth * 2 - attrBlockWidth;
    float barMaxWidth = contentWidth / 2;
    
    mPoints.barStartXs = new float[ 2 ][];
    mPoints.barEndXs = new float[ 2 ][];
    
    mPoints.barYs = new float[ num ];
    for ( int i = 0 ; i < num ; i++ ) {
      float rowHeight = mPoints.legendH + mPoints.textVPadding * 2;
      // Rows have height legendH + 2*textVPadding with vSpace gaps, and barY is the row centre;
      // e.g. legendH 20, padding 2 and gap 2 give row 0 at 12 and row 1 at 12 + 2 + 24 = 38.
      float barY = rowHeight / 2 + mPoints.vSpace * i + rowHeight * i;
      mPoints.barYs[ i ] = barY;
    }
    for ( int i = 0 ; i < 2 ; i++ ) {
      mPoints.barStartXs[ i ] = new float[ num ];
      mPoints.barEndXs[ i ] = new float[ num ];
      // Left bars end at the centre and right bars start there. Both include half the label block,
      // so even a zero ratio reaches the label block's edge under the label.
      if ( i == 0 ) {
        float startX = mWidth / 2f;
        for ( int j = 0 ; j < num ; j++ ) {
          mPoints.barEndXs[ i ][ j ] = startX;
          float barW = attrBlockWidth / 2 + mRatios[ i ][ j ] * barMaxWidth;
          mPoints.barStartXs[ i ][ j ] = startX - barW;
        }
      } else {
        float startX = mWidth / 2f;
        for ( int j = 0 ; j < num ; j++ ) {
          mPoints.barStartXs[ i ][ j ] = startX;
          float barW = attrBlockWidth / 2 + mRatios[ i ][ j ] * barMaxWidth;
          mPoints.barEndXs[ i ][ j ] = startX + barW;
        }
      }
    }
    mPoints.numberXs = new float[ 2 ][];
    mPoints.numberYs = new float[ num ];
    Paint.FontMetrics fm = mNumberPaint.getFontMetrics();
    float fontHeight = fm.bottom - fm.top;
    for ( int i = 0 ; i < 2 ; i++ ) {
      mPoints.numberXs[ i ] = new float[ num ];
      if ( i == 0 ) {
        for ( int j = 0 ; j < num ; j++ ) {
          String value = mValues[ i ][ j ];
          float valueWidth = mNumberPaint.measureText( value );
          
          // Left values end textHPadding before the bar start, and their y is the text top;
          // drawNumbers adds the ascent to get the baseline. numberYs are only filled in this pass
          // and reused for the right side.
          float valueX = mPoints.barStartXs[ i ][ j ] - mPoints.textHPadding - valueWidth;
          float valueY = mPoints.barYs[ j ] - fontHeight / 2;
          mPoints.numberXs[ i ][ j ] = valueX;
          mPoints.numberYs[ j ] = valueY;
        }
      } else {
        for ( int j = 0 ; j < num ; j++ ) {
          // Right values start textHPadding past the bar end.
          float valueX = mPoints.barEndXs[ i ][ j ] + mPoints.textHPadding;
          mPoints.numberXs[ i ][ j ] = valueX;
        }
      }
    }
  }
  
  /**
   * Must run first: it sets the paddings and legendH that the later steps read. The height is num
   * rows of the truncated row height plus num-1 gaps, e.g. legendH 20.5 and padding 2 give 24 per
   * row, so 3 rows give 76.
   */
  private void calcHeight() {
    mPoints.vSpace = oneDP * 2;
    mPoints.textHPadding = oneDP * 5;
    mPoints.textVPadding = oneDP * 2;
    final int num = mAttrs.length;
    Paint.FontMetrics fm = mLegendPaint.getFontMetrics();
    mPoints.legendH = fm.bottom - fm.top;
    int newHeight = ( int ) ( mPoints.textVPadding * 2 + mPoints.legendH );
    final int totalH = newHeight * num + mPoints.vSpace * ( num - 1 );
    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    layoutParams.height = totalH;
    requestLayout();
  }
  
  @Override
  protected void onDraw( Canvas canvas ) {
    super.onDraw( canvas );
    if ( mPoints != null ) {
      // Bars come first so that the label backgrounds drawn afterwards cover their centres.
      drawNumbers( canvas );
      drawLegends( canvas );
    }
  }
  
  private void drawNumbers( Canvas canvas ) {
    final int num = mAttrs.length;
    Paint.FontMetrics fm = mNumberPaint.getFontMetrics();
    float baselineToTop = -fm.top;
    for ( int i = 0 ; i < 2 ; i++ ) {
      for ( int j = 0 ; j < num ; j++ ) {
        String value = mValues[ i ][ j ];
        float valueX = mPoints.numberXs[ i ][ j ];
        float valueY = mPoints.numberYs[ j ] + baselineToTop;
        canvas.drawText( value , valueX , valueY , mNumberPaint );
        float barStartX = mPoints.barStartXs[ i ][ j ];
        float barEndX = mPoints.barEndXs[ i ][ j ];
        float barY = mPoints.barYs[ j ];
        // Bars are lines drawn with the number paint, so they are 10 dp thick, centred on barY,
        // and share the text colour.
        canvas.drawLine( barStartX , barY , barEndX , barY , mNumberPaint );
      }
    }
  }
  
  /**
   * For each row, a line drawn with stroke width legendH fills a band as wide as the widest label
   * block and as tall as the row's label box. Pie-slice quarter circles of radius r are then
   * painted at its four corners, with angles running clockwise from the positive x-axis. Finally
   * the label text is drawn from its own box's left edge, at the baseline below the box top.
   */
  private void drawLegends( Canvas canvas ) {
    int length = mAttrs.length;
    float r = mPoints.radius;
    Paint.FontMetrics fm = mLegendPaint.getFontMetrics();
    float baseLine2Top = -fm.top;
    for ( int i = 0 ; i < length ; i++ ) {
      
      RectF legendRect = mPoints.legendRects[ i ];
      float centerX = mWidth / 2f;
      float centerY = legendRect.centerY();
      float left = centerX - mPoints.maxAttrW / 2;
      float right = centerX + mPoints.maxAttrW / 2;
      mBgPaint.setStrokeWidth( mPoints.legendH );
      canvas.drawLine( left , centerY , right , centerY , mBgPaint );
      float lx = legendRect.left;
      float rx = legendRect.right;
      float ty = legendRect.top;
      float by = legendRect.bottom;
      RectF topLeft = new RectF( left , ty , left + 2 * r , ty + 2 * r );
      RectF bottomLeft = new RectF( left , by - 2 * r , left + 2 * r , by );
      
      RectF topRight = new RectF( right - 2 * r , ty , right , ty + 2 * r );
      RectF bottomRight = new RectF( right - 2 * r , by - 2 * r , right , by );
      
      canvas.drawArc( topLeft , 180 , 90 , true , mCornerPaint );
      canvas.drawArc( topRight , 270 , 90 , true , mCornerPaint );
      canvas.drawArc( bottomRight , 0 , 90 , true , mCornerPaint );
      canvas.drawArc( bottomLeft , 90 , 90 , true , mCornerPaint );
      
      canvas.drawText( mAttrs[ i ] , legendRect.left , legendRect.top + baseLine2Top , mLegendPaint );
    }
  }
  
  @Override
  protected void onLayout( boolean changed , int left , int top , int right , int bottom ) {
    super.onLayout( changed , left , top , right , bottom );
    if ( changed ) {
      mWidth = right - left;
      mHeight = bottom - top;
    }
  }
  
  private void init( Context context ) {
    mContext = context;
    // The paints take their sizes and colours from resources; the number paint's 10 dp stroke sets
    // the bar thickness.
    oneDP = context.getResources().getDimensionPixelOffset( R.dimen.one_dp );
    mLegendPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    mLegendPaint.setTextSize( mContext.getResources().getDimensionPixelSize( R.dimen.compare_legend ) );
    mLegendPaint.setTypeface( Typeface.create( Typeface.SANS_SERIF , Typeface.BOLD ) );
    mLegendPaint.setColor( mContext.getResources().getColor( R.color.teal_300 ) );
    mLegendPaint.setStrokeWidth( oneDP );
    mBgPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    white_50 = mContext.getResources().getColor( R.color.white_50 );
    mBgPaint.setColor( white_50 );
    mBgPaint.setStyle( Paint.Style.FILL_AND_STROKE );
    mNumberPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    mNumberPaint.setTypeface( Typeface.SANS_SERIF );
    mNumberPaint.setTextSize( mContext.getResources().getDimensionPixelSize( R.dimen.compare_number ) );
    mNumberPaint.setStrokeWidth( oneDP * 10 );
    teal_300 = mContext.getResources().getColor( R.color.teal_300 );
    mNumberPaint.setColor( teal_300 );
    mCornerPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    int teal_200 = mContext.getResources().getColor( R.color.teal_200 );
    mCornerPaint.setColor( teal_200 );
  }
}
