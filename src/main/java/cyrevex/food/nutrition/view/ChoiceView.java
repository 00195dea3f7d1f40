/*
 * Draws a horizontal row of tappable options as rounded boxes with text, in a filled or an
 * outlined style, and tracks which one is selected (-1 means none). setParams stores the options
 * and posts waitLayout, which polls every 100 ms until onLayout has recorded a width. calcPoints
 * then shrinks or grows the padding and text to fit that width, computes each box and text
 * baseline, and sets the view height. A touch that lifts inside a box changes mCheckedPos, and
 * onDraw paints from the computed boxes.
 */
package cyrevex.food.nutrition.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cyrevex.food.nutrition.R;

public class ChoiceView extends View {
  
  /**
   * FILL paints the selected box solid and the others white with an outline; LINE draws outlines
   * only, thicker for the selected box.
   */
  public enum Style {
    FILL,
    LINE
  }
  
  //控件样式
  // 0 是填充
  // 1 是线条
  private Style mStyle;
  
  //选项
  private String[] mChoices;
  
  //矩形坐标
  private RectF[] mBounds;
  
  //矩形圆角半径
  private float mCornerRadius;
  
  //文本基准X坐标
  private float[] mTextXs;
  
  //文本基准Y坐标
  private float[] mTextYs;
  
  //矩形的横向padding
  private float rectPaddingH;
  
  //矩形的纵向padding
  private float rectPaddingV;
  
  //选项之间的间隔
  private float itemSpace;
  
  //控件左右padding
  private float paddingStart;
  private float paddingEnd;
  
  //控件上下padding
  private float paddingVer;
  
  //当前选中的哪一个
  private int mCheckedPos;
  
  //文本画笔
  private Paint mTextPaint;
  
  //背景画笔
  private Paint mBgPaint;
  
  //1dp、1sp 对应的像素
  private float oneDP;
  private float oneSP;
  
  //是否必须选择一个
  private boolean mForceOne;
  
  private Context mContext;
  /**
   * Bound to the looper of the thread that constructs the view; it only carries waitLayout.
   */
  private Handler mHandler = new Handler();
  /**
   * Set only in onLayout when the bounds change; it stays 0 until the first layout, which is what
   * waitLayout waits for.
   */
  private int mWidth;
  private int mTeal200;
  private int mTeal300;
  private int mTeal400;
  private int mWhite;
  
  /**
   * Geometry is split across mWidth, so nothing is computed until a positive width exists; until
   * then this re-posts itself every 100 ms.
   */
  private Runnable waitLayout = new Runnable() {
    @Override
    public void run() {
      if ( mWidth <= 0 ) {
        mHandler.postDelayed( this , 100 );
      } else {
        calcPoints();
        invalidate();
      }
    }
  };
  
  @Override
  public boolean onTouchEvent( MotionEvent event ) {
    // Selection is decided where the finger lifts, using the up event's coordinates.
    if ( event.getAction() == MotionEvent.ACTION_UP ) {
      float x = event.getX();
      float y = event.getY();
      clickOnItem( x , y );
    }
    // The whole gesture is taken, so the up event that picks an option arrives even when the view
    // is not clickable.
    super.onTouchEvent( event );
    return true;
  }
  
  /**
   * Hit-tests each box in order with strict comparisons, so a touch exactly on an edge misses, and
   * the first hit wins. Tapping the selected option clears it to -1 unless mForceOne keeps it,
   * e.g. selected 2, tap box 2, forceOne false gives -1. A touch before the boxes exist, or
   * outside all of them, changes nothing.
   */
  private void clickOnItem( float x , float y ) {
    if ( mBounds != null ) {
      for ( int i = 0 ; i < mBounds.length ; i++ ) {
        RectF bound = mBounds[ i ];
        if ( x > bound.left && x < bound.right && y > bound.top && y < bound.bottom ) {
          if ( mCheckedPos == i ) {
            mCheckedPos = mForceOne ? i : -1;
          } else {
            mCheckedPos = i;
          }
          invalidate();
          return;
        }
      }
    }
  }
  
  public ChoiceView( Context context ) {
    super( context );
    init( context );
  }
  
  public ChoiceView( Context context , AttributeSet attrs ) {
    super( context , attrs );
    init( context );
  }
  
  public ChoiceView( Context context , AttributeSet attrs , int defStyleAttr ) {
    super( context , attrs , defStyleAttr );
    init( context );
  }
  
  /**
   * The index is stored as given and mForceOne is not consulted; -1, or any index with no option,
   * draws every option unselected.
   */
  public void check( int checkPos ) {
    mCheckedPos = checkPos;
    invalidate();
  }
  
  /**
   * Takes dp. setParams overwrites the radius with its style default, so this must be called after
   * setParams to take effect.
   */
  public void setCornerRadius( int radius ) {
    mCornerRadius = radius * oneDP;
    invalidate();
  }
  
  /**
   * These overloads default to no selection (-1) and the FILL style.
   */
  public void setParams( String[] choices , boolean forceOne ) {
    setParams( choices , forceOne , -1 , Style.FILL );
  }
  
  public void setParams( String[] choices , boolean forceOne , int checkedPos ) {
    setParams( choices , forceOne , checkedPos , Style.FILL );
  }
  
  public void setParams( String[] choices , boolean forceOne , Style style ) {
    setParams( choices , forceOne , -1 , style );
  }
  
  public void setParams( String[] choices , boolean forceOne , int checkedPos , Style style ) {
    mChoices = choices;
    mCheckedPos = checkedPos;
    mStyle = style;
    mForceOne = forceOne;
    // Resets the radius to 15 dp for FILL or 6 dp for LINE. The smaller LINE paddings stay in
    // place for later FILL calls, because only init sets the larger defaults.
    mCornerRadius = mStyle == Style.FILL ? 15 : 6;
    if ( mStyle == Style.LINE ) {
      rectPaddingV = 4 * oneDP;
      rectPaddingH = 7 * oneDP;
    }
    mCornerRadius *= oneDP;
    // The box positions need the laid-out width, so they are computed later by waitLayout.
    mHandler.post( waitLayout );
  }
  
  public int getCheckedPos() {
    return mCheckedPos;
  }
  
  private void calcPoints() {
    int num = mChoices.length;
    mTextXs = new float[ num ];
    mTextYs = new float[ num ];
    mBounds = new RectF[ num ];
    float calcTextSumWidth = calcTextSumWidth();
    //如果总宽度大于区域宽度
    while ( calcTextSumWidth >= mWidth && rectPaddingH > oneDP * 6 ) {
      rectPaddingH -= oneDP;
      calcTextSumWidth = calcTextSumWidth();
    }
    while ( calcTextSumWidth >= mWidth && mTextPaint.getTextSize() > oneSP * 13 ) {
      mTextPaint.setTextSize( mTextPaint.getTextSize() - oneSP );
      calcTextSumWidth = calcTextSumWidth();
    }
    
    // When there is too much spare room, FILL grows the text by 1 sp if the gaps between boxes
    // would exceed 15 dp. It grows another 1 sp if the gaps, counting both ends, would exceed 35
    // dp. That is at most 2 sp per call.
    if ( mStyle == Style.FILL ) {
      //如果太空了，就放大文本
      float withoutEdge = mWidth - paddingStart - paddingEnd - calcTextSumWidth;
      final float v = withoutEdge / ( num * 1.0f - 1 );
      if ( v > 15 * oneDP ) {
        mTextPaint.setTextSize( mTextPaint.getTextSize() + oneSP );
      }
      calcTextSumWidth = calcTextSumWidth();
      withoutEdge = mWidth - paddingStart - paddingEnd - calcTextSumWidth;
      final float v2 = withoutEdge / ( num * 1.0f + 1 );
      if ( v2 > 35 * oneDP ) {
        mTextPaint.setTextSize( mTextPaint.getTextSize() + oneSP );
      }
    }
    
    Paint.FontMetrics fm = mTextPaint.getFontMetrics();
    // fm.top is negative, so this is the distance from the top of the text to its baseline.
    float baseLineToTop = -fm.top;
    float fontHeight = fm.bottom - fm.top;
  
    calcTextSumWidth = calcTextSumWidth();
    float itemSpace = 0;
    float left;
    // LINE starts at paddingStart and spreads the spare width over num-1 gaps, capped at the 15 dp
    // field, so any extra room is left at the right end; the local itemSpace shadows the field.
    if ( mStyle == Style.LINE ) {
      left = paddingStart;
      itemSpace = ( mWidth - calcTextSumWidth - paddingStart - paddingEnd ) / ( num * 1.0f - 1.0f );
      if ( itemSpace > this.itemSpace ) {
        itemSpace = this.itemSpace;
      }
    } else {
      // FILL splits the spare width into num+1 equal gaps, one before, between and after the
      // boxes, e.g. width 300, boxes 240, 3 options gives 15 px each.
      left = ( mWidth - calcTextSumWidth ) / ( num * 1.0f + 1.0f );
      itemSpace = left;
    }
    float boxHeight = fontHeight + rectPaddingV * 2;
    for ( int i = 0 ; i < num ; i++ ) {
      String text = mChoices[ i ];
      float textWidth = mTextPaint.measureText( text );
      float right = left + textWidth + rectPaddingH * 2;
      float top = paddingVer;
      float bottom = top + boxHeight;
      mBounds[ i ] = new RectF( left , top , right , bottom );
      mTextXs[ i ] = left + rectPaddingH;
      // Centres the full font height in the box, then adds the top-to-baseline distance; e.g. box
      // 30, font 20, baseline offset 16 gives top + 5 + 16.
      mTextYs[ i ] = top + ( boxHeight ) / 2f - ( fontHeight ) / 2f + ( baseLineToTop );
      left = right + itemSpace;
    }
  
    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    // The cast truncates, so the extra pixel keeps the bottom of the boxes inside the view.
    layoutParams.height = ( int ) ( ( paddingVer * 2 + ( boxHeight ) + 1 ) );
  
    requestLayout();
  }
  
  /**
   * Sums each text width plus both horizontal paddings, which are the box widths; gaps and view
   * padding are not included.
   */
  private float calcTextSumWidth() {
    float calcTextSumWidth = 0;
    for ( String str : mChoices ) {
      float textWidth = mTextPaint.measureText( str );
      calcTextSumWidth += textWidth + rectPaddingH * 2;
    }
    return calcTextSumWidth;
  }
  
  @Override
  protected void onDraw( Canvas canvas ) {
    super.onDraw( canvas );
    // Nothing is drawn until calcPoints has built the boxes.
    if ( mBounds != null ) {
      drawRects( canvas );
      drawText( canvas );
    }
  }
  
  /**
   * In LINE, the selected outline is 2 dp in teal 300 and the others are 1.3 dp in teal 200. FILL
   * outlines use the paint's stroke width, which only init sets, to 1 dp.
   */
  private void drawRects( Canvas canvas ) {
    int num = mBounds.length;
    for ( int i = 0 ; i < num ; i++ ) {
      if ( mStyle == Style.LINE ) {
        mBgPaint.setStyle( Paint.Style.STROKE );
        if ( i == mCheckedPos ) {
          mBgPaint.setColor( mTeal300 );
          mBgPaint.setStrokeWidth( oneDP * 2f );
          canvas.drawRoundRect( mBounds[ i ] , mCornerRadius , mCornerRadius , mBgPaint );
        } else {
          mBgPaint.setColor( mTeal200 );
          mBgPaint.setStrokeWidth( oneDP * 1.3f );
          canvas.drawRoundRect( mBounds[ i ] , mCornerRadius , mCornerRadius , mBgPaint );
        }
      } else {
        if ( i == mCheckedPos ) {
          mBgPaint.setColor( mTeal300 );
          mBgPaint.setStyle( Paint.Style.FILL_AND_STROKE );
          canvas.drawRoundRect( mBounds[ i ] , mCornerRadius , mCornerRadius , mBgPaint );
        } else {
          // The white fill goes first so that the teal outline drawn next stays visible on top of
          // it.
          mBgPaint.setColor( mWhite );
          mBgPaint.setStyle( Paint.Style.FILL_AND_STROKE );
          canvas.drawRoundRect( mBounds[ i ] , mCornerRadius , mCornerRadius , mBgPaint );
          mBgPaint.setColor( mTeal300 );
          mBgPaint.setStyle( Paint.Style.STROKE );
          canvas.drawRoundRect( mBounds[ i ] , mCornerRadius , mCornerRadius , mBgPaint );
        }
      }
    }
  }
  
  private void drawText( Canvas canvas ) {
    int num = mChoices.length;
    for ( int i = 0 ; i < num ; i++ ) {
      String text = mChoices[ i ];
      // LINE: teal 400 when selected, teal 200 otherwise; FILL: white on the solid selected box,
      // teal 400 otherwise.
      final int textColor = ( mStyle == Style.LINE ? ( i == mCheckedPos ? mTeal400 : mTeal200 ) : i == mCheckedPos ? mWhite : mTeal400 );
      boolean isBold = ( i == mCheckedPos );
      // The paint is shared, so bold must be switched off again for each unselected option.
      mTextPaint.setFakeBoldText(isBold);
      mTextPaint.setColor( textColor );
      canvas.drawText( text , mTextXs[ i ] , mTextYs[ i ] , mTextPaint );
    }
  }
  
  @Override
  protected void onLayout( boolean changed , int left , int top , int right , int bottom ) {
    super.onLayout( changed , left , top , right , bottom );
    if ( changed ) {
      mWidth = right - left;
    }
  }
  
  private void init( Context context ) {
    mContext = context;
    mTeal200 = context.getResources().getColor( R.color.teal_200 );
    mTeal300 = context.getResources().getColor( R.color.teal_300 );
    mTeal400 = context.getResources().getColor( R.color.teal_400 );
    mWhite = context.getResources().getColor( R.color.white );
    
    // One dp and one sp are read as float pixel sizes, and every length below is a multiple of
    // them.
    oneDP = context.getResources().getDimension( R.dimen.one_dp );
    oneSP = context.getResources().getDimension( R.dimen.one_sp );
    
    mTextPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    mTextPaint.setTextSize( oneSP * 15 );
    mBgPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    mBgPaint.setStrokeWidth( oneDP );
    
    rectPaddingH = oneDP * 10;
    paddingStart = oneDP * 5;
    paddingEnd = oneDP * 5;
    itemSpace = oneDP * 15;
    
    paddingVer = oneDP * 3;
    rectPaddingV = oneDP * 5;
  }
  
}
