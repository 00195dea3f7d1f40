/*
 * Shows a title and a body from a two-string array in a no-title dialog, and shrinks the body text
 * when it would fill too much of the screen. The array can arrive after the view exists.
 * onViewCreated starts a 100 ms poll on the shared Handler, which calls setupViews once
 * setContents has supplied the array, and onStop cancels that poll. setupViews keeps the body
 * invisible while a global-layout listener steps its font down, then shows it once it fits. The
 * array is also saved in the instance state, so a re-created dialog gets it back.
 */
package cyrevex.food.nutrition.fragment.nutrition;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import cyrevex.food.nutrition.R;

/**
 * 一个轻量级的展示对话框:有背景阴影，一个标题，一个内容，一个按钮(关闭)。
 * 可以根据内容缩小字体以适应窗口
 */
public class DialogMore extends DialogFragment {

    private View mRootView;
    /**
     * Index 0 is the title and index 1 the body. setupViews reads both, so the array needs at
     * least two entries.
     */
    private String[] mContents;
    private Handler mHandler = new Handler();
    /**
     * Display height in pixels, read in setupViews, against which the listener measures the body.
     */
    private float totalHeight;

    public void setContents(String[] contents){
        this.mContents = contents;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog re-created by the system gets no setContents call.
        if (savedInstanceState != null) mContents = savedInstanceState.getStringArray("contents");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("contents", mContents);
    }



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must be requested before the dialog window's content is set, so it runs here before the
        // layout is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.dialog_more_info,container,false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mRootView = view;
        mHandler.post(waitData);
    }

    /**
     * Re-posts itself every 100 ms while mContents is null, so the views are filled only once data
     * exists.
     */
    private Runnable waitData = new Runnable() {
        @Override
        public void run() {
            if(mContents == null){
                mHandler.postDelayed(this,100);
            }else {
                setupViews();
            }
        }
    };


    @Override
    public void onStop() {
        super.onStop();
        mHandler.removeCallbacks(waitData);
    }

    private void setupViews() {
        Display v = getActivity().getWindowManager().getDefaultDisplay();
        Point p = new Point();
        v.getSize(p);
        totalHeight = 1.0f*p.y;

        TextView title = mRootView.findViewById(R.id.dialog_title);
        TextView contents = mRootView.findViewById(R.id.dialog_contents);
        AppCompatButton ok = mRootView.findViewById(R.id.dialog_ok);
        // Hidden but not gone, so the body still takes part in layout and is measured while its
        // font shrinks; the listener makes it visible when done.
        contents.setVisibility(View.INVISIBLE);
        title.setText(mContents[0]);
        contents.setText(mContents[1]);
        contents.getViewTreeObserver().addOnGlobalLayoutListener(new ViewLayoutListener());
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses 300 ms after the tap, through the same Handler.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 300);
            }
        });
    }

    /**
     * Each setTextSize call causes a new layout pass and so another call here. This lowers the
     * body by 1 sp per pass until it is under 65% of the display height or reaches 13 sp. For
     * example, on a 2000 px display a 1400 px body gives 0.7, so 16 sp becomes 15 sp. Once the
     * body measures 1200 px, 0.6 fails the test and the body is shown.
     */
    private class ViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
        @Override
        public void onGlobalLayout() {
            TextView contents = mRootView.findViewById(R.id.dialog_contents);
            float screenScale = (1.0f*contents.getMeasuredHeight())/(1.0f*totalHeight);
            // Converts the pixel size back to sp and truncates it, e.g. 48 px at a scaled density
            // of 3.0 gives 16.
            int textSize = (int) (contents.getTextSize()/getResources().getDisplayMetrics().scaledDensity);

            if(screenScale >= 0.65f //内容占屏幕高度65%及以上时缩小字体
                    && textSize > 13) {
                textSize--;
                contents.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
            }else {
                contents.setVisibility(View.VISIBLE);
            }
        }
    }

}
