/*
 * Makes the horizontal ViewPager page vertically. Each touch event is remapped so that vertical
 * finger travel drives the pager's horizontal paging logic. The page transformer set in init
 * cancels each page's sideways slide and moves it vertically instead. Intercept handling swaps the
 * coordinates back before returning, so child views see the real touch position.
 */
package cyrevex.food.nutrition.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * @apiNote<i>谨慎使用</i>模拟竖向的ViewPager
 */
public class VerticalViewPager extends ViewPager {
    private final String TAG = "VerticalViewPager";
    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept =  super.onInterceptTouchEvent(swapXY(ev));
        // Applying swapXY twice restores the original coordinates; without this step the children
        // would receive the remapped event.
        swapXY(ev);
        return intercept;
    }

    /**
     * Scales each axis onto the other in proportion to the view's size and changes ev in place.
     * Example: in a 1000 by 2000 view, a touch at (200, 500) becomes (250, 400).
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    private void init() {
        setPageTransformer(true, new VerticalPagerTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public class VerticalPagerTransformer implements PageTransformer {
        /**
         * @param view     要变换的页面
         * @param position 页面相对当前位置的偏移，0.0表示当前显示在屏幕上
         */
        @Override
        public void transformPage(View view, float position) {
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setVisibility(INVISIBLE);
            } else if (position <= 1) { // [-1,1]

                view.setVisibility(VISIBLE);
                // The X translation cancels the pager's own sideways offset, and the Y translation
                // moves the page by its height times position. At position 0.5 the page is pulled
                // back by half its width and pushed down by half its height.
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(position * view.getHeight());
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * This method and canScrollVertically report no scrolling in any direction, so callers that
     * ask before scrolling treat the pager as unscrollable.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        //Disable scroll horizontally
        return false;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }
}
