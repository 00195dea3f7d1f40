/*
 * Lets the user pick a cooking state for one food, from a dialog whose tags are built from
 * setParam's map of state code to food names. setParam must supply the data and callback.
 * onViewCreated starts polling until mFoods is present, then builds one tag per state and
 * pre-selects the tag that matches mState. Tapping a tag updates mState and the explanation text.
 * OK reports mCode and the chosen mState to the callback after a 200 ms delay, then dismisses.
 */
package cyrevex.food.nutrition.fragment.observe.compare;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.nex3z.flowlayout.FlowLayout;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.fragment.nutrition.TagTextView;

public class DialogState extends DialogFragment {
    /**
     * State codes 0 to 4 are also the keys of mFoods and the locations stored in each TagTextView.
     */
    private static final int state_all = 0;
    private static final int state_fresh = 1;
    private static final int state_raw_dried = 2;
    private static final int state_dried = 3;
    private static final int state_cooked = 4;
    private String mName;
    private int mCode;
    private int mState;
    private SparseArray<String[]> mFoods;
    private TagTextView mSelected;
    private StateChangedCallback mCallback;
    private Handler mHandler = new Handler();
    private View mRootView;
    private TagTextView[] mTags;
    // Polls until setParam has supplied the food data, then builds the tags
    private Runnable waitParam = new Runnable() {
        @Override
        public void run() {
            if (mFoods == null) {
                mHandler.postDelayed(this, 100);
            } else {
                setupView();
            }
        }
    };

    /**
     * code is passed back unchanged to the callback, and state is the state selected when the tags
     * are first built.
     */
    public void setParam(int code, String name, int state, SparseArray<String[]> foods, StateChangedCallback callback) {
        mCode = code;
        mState = state;
        mFoods = foods;
        mName = name;
        mCallback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback and foods come only through setParam, so a dialog that the system makes
        // again without them closes.
        if (savedInstanceState != null) dismiss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_compare_state, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        AppCompatButton ok = view.findViewById(R.id.dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap counts, so the callback runs once.
                v.setOnClickListener(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onStateChanged(mCode, mState);
                        dismissAllowingStateLoss();
                    }
                }, 200);
            }
        });
        mHandler.post(waitParam);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Polling stops when the dialog leaves the screen, and onViewCreated starts it again for a
        // new view.
        mHandler.removeCallbacks(waitParam);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An OK runnable still pending goes with the view.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void setupView() {
        FlowLayout tags = mRootView.findViewById(R.id.dialog_states);
        setupStates(tags);
    }

    private void setupStates(FlowLayout tags) {
        // Key order in the SparseArray is ascending, so the tags appear in state-code order.
        final int size = mFoods.size();
        mTags = new TagTextView[size];
        final TextView contents = mRootView.findViewById(R.id.dialog_contents);
        for (int i = 0; i < size; i++) {
            // state is final so that the click listener below can read it after the loop has moved
            // on.
            final int state = mFoods.keyAt(i);
            String name = getStateName(state);
            int foods = mFoods.get(state).length;
            final TagTextView tag = new TagTextView(getContext(), state);
            // Label is the state name, a tab, and the number of foods for that state.
            tag.setText(name + "\t" + foods);
            tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Drawable sc = getResources().getDrawable(R.drawable.tag_selected);
                    Drawable uc = getResources().getDrawable(R.drawable.tag_background);
                    // Only a different previous tag is reset to teal on the plain background, so
                    // tapping the selected tag again leaves it highlighted.
                    if (mSelected != null && mSelected.getLocation() != tag.getLocation()) {
                        mSelected.setTextColor(0xFF26A69A);
                        mSelected.setBackground(uc);
                    }
                    mSelected = tag;
                    // The tag's location is its state code, so the selection stored here is what
                    // OK will report.
                    mState = tag.getLocation();
                    mSelected.setTextColor(0xFFFFFFFF);
                    mSelected.setBackground(sc);
                    String text = getContents(state);
                    contents.setText(text);
                }
            });
            tags.addView(tag);
            mTags[i] = tag;
        }
        // Clicking the tag that matches the incoming state highlights it and fills the text. If no
        // tag matches, nothing is selected and mState keeps its value.
        for (TagTextView tag : mTags) {
            if (tag.getLocation() == mState) {
                tag.performClick();
            }
        }
    }

    /**
     * Builds the explanation for a state; mFoods must contain the state_all key, or the lookup of
     * the total count fails.
     */
    private String getContents(int state) {
        String order = "";
        String stateName = getStateName(state);
        int all = mFoods.get(state_all).length;
        String[] foods = mFoods.get(state);
        int len = foods.length;
        // At most three names are listed: for 5 foods len3 is 3, and for 2 foods it is 2.
        int len3 = len > 2 ? 3 : len;
        for (int j = 0; j < len3; j++) {
            order += "、" + foods[j];
        }
        // Each name is added with a leading "、", and removing the first one turns "、a、b、c" into
        // "a、b、c".
        order = order.replaceFirst("、", "");
        // The all-states text receives the count of other states, mFoods.size() minus one for the
        // all key. The single-state text receives the state label, up to three names and that
        // state's count.
        return state == state_all
                ? String.format(getString(R.string.dialog_compare_cat_contents_all), mName, all, mFoods.size() - 1)
                : String.format(getString(R.string.dialog_compare_cat_contents), mName, all, stateName, order, len);
    }

    @NonNull
    private String getStateName(int state) {
        String name;
        switch (state) {
            case state_fresh:
                name = "生鲜";
                break;
            case state_raw_dried:
                name = "生干";
                break;
            case state_dried:
                name = "熟干";
                break;
            case state_cooked:
                name = "烹制品";
                break;
            case state_all:
                name = "所有";
                break;
            default:
                name = "";
                break;
        }
        return name;
    }
}
