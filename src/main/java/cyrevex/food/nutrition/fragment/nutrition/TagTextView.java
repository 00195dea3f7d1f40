/*
 * Builds small single-line tag labels styled in code, with the look chosen by the constructor
 * used. The context and XML constructors give a compact style that keeps the existing text size.
 * The location constructors give a 15sp style, and the enable flag switches between teal-on-tag
 * and white-on-disabled looks. The stored location is returned by getLocation and also used as the
 * hash code.
 */
package cyrevex.food.nutrition.fragment.nutrition;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import cyrevex.food.nutrition.R;

public class TagTextView extends AppCompatTextView {

    /**
     * Set only by the location constructors; otherwise 0.
     */
    private int mLocation;
    /**
     * Stays true unless the three-argument constructor passes false.
     */
    private boolean mEnable = true;


    public TagTextView(Context context) {
        super(context);
        setupPartialStyle(context);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPartialStyle(context);
    }

    public TagTextView(Context context, int location) {
        super(context);
        mLocation = location;
        setupStyle(context);
    }

    public TagTextView(Context context, int location, boolean enable) {
        super(context);
        mLocation = location;
        mEnable = enable;
        setupStyle(context, enable);
    }

    private void setupStyle(Context context, boolean enable) {
        // Pixel offset of one dp, truncated to an int before it is multiplied; for example 2.625px
        // becomes 2, so 5dp margins become 10px.
        int oneDp = context.getResources().getDimensionPixelOffset(R.dimen.one_dp);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMarginStart(5 * oneDp);
        lp.setMarginEnd(5 * oneDp);
        setLayoutParams(lp);
        // Enabled tags use teal text on the tag background; disabled ones use white text on the
        // disabled background.
        int textColor = enable ? 0xff26a69a : 0xffffffff;
        Drawable background = enable ?
                context.getResources().getDrawable(R.drawable.tag_background) :
                context.getResources().getDrawable(R.drawable.tab_disabled);
        setPadding(10 * oneDp, 5 * oneDp, 10 * oneDp, 5 * oneDp);
        setTextColor(textColor);
        setBackground(background);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setGravity(Gravity.CENTER);
        setLines(1);
    }

    /**
     * Sets no text size, so the size from XML or the default stays. Its padding of 8dp by 4dp is
     * smaller than in the other two styles.
     */
    private void setupPartialStyle(Context context) {
        int oneDp = context.getResources().getDimensionPixelOffset(R.dimen.one_dp);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMarginStart(5 * oneDp);
        lp.setMarginEnd(5 * oneDp);
        setLayoutParams(lp);
        setPadding(8 * oneDp, 4 * oneDp, 8 * oneDp, 4 * oneDp);
        setTextColor(0xff4db6a4);
        setBackground(context.getResources().getDrawable(R.drawable.tag_per_gram_background));
        setGravity(Gravity.CENTER);
        setLines(1);
    }

    private void setupStyle(Context context) {
        int oneDp = context.getResources().getDimensionPixelOffset(R.dimen.one_dp);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMarginStart(3 * oneDp);
        lp.setMarginEnd(3 * oneDp);
        setLayoutParams(lp);
        setPadding(10 * oneDp, 5 * oneDp, 10 * oneDp, 5 * oneDp);
        setTextColor(0xff26a69a);
        setBackground(context.getResources().getDrawable(R.drawable.tag_background));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setGravity(Gravity.CENTER);
        setLines(1);
    }

    public int getLocation() {
        return mLocation;
    }

    public boolean enable(){
        return mEnable;
    }

    /**
     * Tags hash by location only, so two tags with the same location share a hash code.
     */
    @Override
    public int hashCode() {
        return getLocation();
    }
}
