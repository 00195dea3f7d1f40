/*
 * Shows one entry of the why_not_eat_dog string array in this page's text view, picking the entry
 * by the position that the pager adapter passes to setPos. The position may arrive after the view
 * exists, so onViewCreated starts a runnable that re-posts itself every 100 ms until the position
 * is zero or more. onDestroyView removes the pending runnable so it stops polling.
 */
package cyrevex.food.nutrition.display.dog;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import cyrevex.food.nutrition.R;

public class DogFragment extends Fragment {
    private View mRootView;

    private Handler mHandler = new Handler();
    // Polls until a position has been assigned, then shows the text
    private Runnable waitPos = new Runnable() {
        @Override
        public void run() {
            if (mPos<0){
                // Tries again after 100 ms, and keeps doing so until setPos gives a non-negative
                // value.
                mHandler.postDelayed(this, 100);
            }else{
                setupText();
            }
        }
    };

    public void setPos(int pos) {
        this.mPos = pos;
    }

    /**
     * A negative value means no position has been set yet, and the poller waits while it stays
     * below zero.
     */
    private int mPos = -404;


    public DogFragment() {
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dog_fragment, container, false);
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRootView = view;

        mHandler.post(waitPos);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacks(waitPos);
    }


    private void setupText() {
        String []texts = getResources().getStringArray(R.array.why_not_eat_dog);

        // The inflated layout's root must be an AppCompatTextView or this cast throws, and mPos
        // must be a valid index into the array.
        AppCompatTextView textView = (AppCompatTextView)mRootView;
        textView.setText(texts[mPos]);

    }
}
