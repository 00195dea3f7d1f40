/*
 * Shows a dialog of explanation topics, using two string-array resource ids from setContents:
 * titles first, then explanations at matching positions. Once the view exists, a handler polls
 * every 100 ms until the ids are set, then lists each title as a tag. Tapping a tag highlights it
 * and, after 150 ms, replaces the tags with that explanation. The close button steps back from an
 * explanation to the list, and from the list it dismisses after 300 ms. The ids are kept across
 * re-creation through the saved state.
 */
package cyrevex.food.nutrition.display.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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

public class DialogDisplayExplain extends DialogFragment {
    private View mRootView;
    private TextView mTitle;
    private TextView mContents;
    private FlowLayout mTags;
    /**
     * Index 0 holds the titles array and index 1 the explanations. The two arrays need the same
     * order, with at least as many explanations as titles.
     */
    private int[] mArrayRes;
    private Handler mHandler = new Handler();
    /**
     * Reposts itself every 100 ms while mArrayRes is null, so setContents may come after the
     * dialog is shown.
     */
    private Runnable waitData = new Runnable() {
        @Override
        public void run() {
            if (mArrayRes == null) mHandler.postDelayed(this, 100);
            else setupViews();
        }
    };

    // 界面状态（用于返回按钮）
    private int mState = 0;
    private final int STATE_TITLE = 0; // 显示第一级项目
    private final int STATE_EXPLAIN = 1; // 显示解释

    public void setContents(int[] arrayRes) {
        mArrayRes = arrayRes;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog the system re-creates gets back the arrays that setContents gave it.
        if (savedInstanceState != null) mArrayRes = savedInstanceState.getIntArray("arrayRes");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntArray("arrayRes", mArrayRes);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Android requires a window feature to be requested before content is added, so this comes
        // before inflating.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_display_explain, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mRootView = view;
        // Views are looked up only in setupViews, after the data has arrived.
        mHandler.post(waitData);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the polling is stopped here. Close and explanation runnables are left for
        // onDestroyView to clear.
        mHandler.removeCallbacks(waitData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A second close or a tag's explanation still pending when the dialog goes is dropped.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void setupViews() {
        mTitle = mRootView.findViewById(R.id.dialog_title);
        mTags = mRootView.findViewById(R.id.dialog_tags);
        mContents = mRootView.findViewById(R.id.dialog_contents);
        // 初始化第一级项目
        setupGeneral();
        // 关闭按钮
        AppCompatButton button = mRootView.findViewById(R.id.dialog_back);
        // 点击CLOSE键
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single-title dialog also stays in STATE_TITLE, so there the button closes it
                // instead of going back.
                if (mState == STATE_TITLE) {
                    // 是第一级的节点，关闭对话框
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getDialog().dismiss();
                        }
                    }, 300);
                } else if (mState == STATE_EXPLAIN) {
                    // 是显示解释内容，返回
                    setupGeneral();
                }
            }
        });
    }

    /**
     * Moving to STATE_EXPLAIN makes the next close press return to the tag list.
     */
    private void setupExplain(String title, String explain) {
        mState = STATE_EXPLAIN;
        String titleS = getString(R.string.dialog_display_title) + title;
        mTitle.setText(titleS);
        mTags.setVisibility(View.GONE);
        mContents.setVisibility(View.VISIBLE);
        mContents.setText(explain);
    }

    /**
     * Rebuilds the tag list on every call. removeAllViews comes first because otherwise returning
     * from an explanation would add the tags a second time.
     */
    private void setupGeneral() {
        mState = STATE_TITLE;
        String titleS = getString(R.string.dialog_display_title);
        mTitle.setText(titleS);
        mTags.removeAllViews();
        mTags.setVisibility(View.VISIBLE);
        mContents.setVisibility(View.GONE);
        Context context = getContext();
        String[] title_S = context.getResources().getStringArray(mArrayRes[0]);
        String[] explains = context.getResources().getStringArray(mArrayRes[1]);

        if (title_S.length == 1) {
            // Special: only has one title, will show the content directly
            String title = getString(R.string.dialog_display_title) + title_S[0];
            mTitle.setText(title);
            mTags.setVisibility(View.GONE);
            mContents.setVisibility(View.VISIBLE);
            mContents.setText(explains[0]);
        } else {
            int index = 0;
            for (String subject :
                    title_S) {
                TagTextView tag = new TagTextView(context, index);
                // index keeps changing in the loop, so the listener captures this per-tag copy to
                // find the explanation at the same position.
                int thisIdx = index;
                // make relationships between tag and explanation
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped tag stays highlighted until setupGeneral rebuilds the list.
                        tag.setBackground(getResources().getDrawable(R.drawable.tag_selected));
                        tag.setTextColor(Color.WHITE);
                        // 延迟显示
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setupExplain(subject, explains[thisIdx]);
                            }
                        }, 150);
                    }
                });
                tag.setText(subject);
                mTags.addView(tag);
                index++;
            }
        }
    }
}
