/*
 * Buckets a set of values into at most 25 equal-width bars between their minimum and maximum, and
 * records which bar a target value falls into. Both constructors share process; the array form
 * copies into a list first. Empty input leaves bars null and min, max and targetBar at 0.
 */
package cyrevex.food.nutrition.view;

import java.util.ArrayList;
import java.util.Collections;

public class HistogramData {
  //最小值
  private float min;
  
  //最大值
  private float max;
  
  //目标所在柱子
  private int targetBar;
  
  //柱子数量上限
  private final int SPLIT = 25;
  
  //柱子
  private ArrayList< Integer > bars;
  
  public HistogramData( float[] data , float target ) {
    ArrayList< Float > list = new ArrayList<>();
    for ( float f : data ) {
      list.add( f );
    }
    // One bar per value, capped at 25, so 10 values give 10 bars.
    int size = list.size() > SPLIT ? SPLIT : list.size();
    if ( size > 0 ) {
      max = Collections.max( list );
      min = Collections.min( list );
      process( list , size , target );
    }
  }
  
  public HistogramData( ArrayList< Float > list , float target ) {
    int size = list.size() > SPLIT ? SPLIT : list.size();
    if ( size > 0 ) {
      max = Collections.max( list );
      min = Collections.min( list );
      process( list , size , target );
    }
  }
  
  private void process( ArrayList< Float > list , int size , float target ) {
    bars = new ArrayList<>();
    
    // e.g. min 0, max 100, 10 bars give a width of 10, so 35 lands in bar 3.
    float unit = ( max - min ) / ( size );
    for ( int i = 0 ; i < size ; i++ ) {
      bars.add( 0 );
    }
    for ( float f : list ) {
      // A value equal to max gives index size, which is folded into the last bar. When all values
      // are equal the width is 0, 0/0 is NaN, and the int cast of NaN gives 0, so every value
      // lands in bar 0.
      int index = ( int ) ( ( f - min ) / unit );
      index = index >= size ? size - 1 : index;
      int oldValue = bars.get( index );
      int newValue = oldValue + 1;
      bars.set( index , newValue );
    }
    // A target at the maximum or outside the data range marks the nearest end bar.
    targetBar = (int) ((target - min) / unit);
    targetBar = targetBar >= size ? size - 1 : Math.max( targetBar , 0 );
  }
  
  public float getMin() {
    return min;
  }
  
  public float getMax() {
    return max;
  }
  
  public int getTargetBar() {
    return targetBar;
  }
  
  /**
   * Returns the internal list itself, or null when there was no data.
   */
  public ArrayList< Integer > getBars() {
    return bars;
  }
}
