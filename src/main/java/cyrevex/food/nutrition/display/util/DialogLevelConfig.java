/*
 * Lets the user switch a nutrient table between all items, the item's main category and its sub
 * category. setData passes in the callback, the table key, the current level and the two category
 * names. After the view is created, a handler polls every 100 ms until the level is set, then
 * builds three tags with the current one highlighted. A tap highlights its tag, and 200 ms later
 * calls changeTo with the table key and "top", "main" or "sub", shows a toast and dismisses. A
 * dialog re-created from saved state closes at once.
 */
package cyrevex.food.nutrition.display.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.nex3z.flowlayout.FlowLayout;

import io.github.muddz.styleabletoast.StyleableToast;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.fragment.nutrition.TagTextView;

public class DialogLevelConfig extends DialogFragment{
    private View mRootView;
    private LevelChangeCallback mCallback;
    private String mTableName;
    private String mLevel;
    private String mMainLevel;
    private String mSubLevel;
    // the pick that a tapped tag reports after 200 ms
    private Runnable mPending;

    /**
     * The view stays empty until level is non-null. tableName chooses the title and is passed back
     * unchanged to changeTo.
     */
    public void setData(LevelChangeCallback callback, String tableName, String level, String mainLevel, String subLevel) {
        mCallback = callback;
        mTableName = tableName;
        mLevel = level;
        mMainLevel = mainLevel;
        mSubLevel = subLevel;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_display_level, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        // A dialog the system re-creates has lost its callback and data, so it closes instead.
        if (savedInstanceState != null) dismiss();
        else mHandler.post(waitData);
    }

    @Override
    public void onStop() {
        super.onStop();
        mHandler.removeCallbacks(waitData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A pick still pending when the dialog goes is dropped with it.
        mHandler.removeCallbacks(mPending);
    }

    private Handler mHandler = new Handler();
    /**
     * Reposts itself every 100 ms until setData has supplied a level. Only mLevel is checked, and
     * setData assigns every field in the same call.
     */
    private Runnable waitData = new Runnable() {
        @Override
        public void run() {
            if (mLevel == null) mHandler.postDelayed(this, 100);
            else setupViews();
        }
    };

    /**
     * Builds the three tags in the order all, main, sub, and their positions 0, 1 and 2 line up
     * with tagsName and tagsCode.
     */
    private void setupViews() {
        // level
        int selected = 0;
        // An unknown level leaves tag 0, all items, highlighted.
        switch (mLevel) {
            case "top":
                selected = 0;
                break;
            case "main":
                selected = 1;
                break;
            case "sub":
                selected = 2;
                break;
        }
        // title
        String tableTitle = "";
        // An unknown table key leaves the title empty, so only the brackets appear.
        switch (mTableName) {
            case "item_basics":
                tableTitle = getString(R.string.display_component_title);
                break;
            case "item_protein":
                tableTitle = getString(R.string.protein_title);
                break;
            case "item_fat":
                tableTitle = getString(R.string.lipid_title);
                break;
            case "item_vitamin":
                tableTitle = getString(R.string.vitamin_title);
                break;
            case "item_mineral":
                tableTitle = getString(R.string.mineral_title);
                break;
        }
        tableTitle = "「" + tableTitle + "」";
        // finalTitle serves as the format string for the toast, with the tapped tag's name as its
        // argument.
        String finalTitle = tableTitle + getString(R.string.dialog_switch);
        // tag backgrounds
        Drawable selectedBg = getResources().getDrawable(R.drawable.tag_selected);
        Drawable unselectedBg = getResources().getDrawable(R.drawable.tag_background);
        // 全部、主、次
        TagTextView all = new TagTextView(getContext(), 0);
        all.setText(R.string.component_all);
        TagTextView main = new TagTextView(getContext(), 1);
        main.setText(mMainLevel);
        TagTextView sub = new TagTextView(getContext(), 2);
        sub.setText(mSubLevel);
        TagTextView[] tags = new TagTextView[]{all, main, sub};
        String[] tagsName = new String[] {
                getString(R.string.component_all),
                mMainLevel, mSubLevel
        };
        // selected
        tags[selected].setTextColor(Color.WHITE);
        tags[selected].setBackground(selectedBg);
        // ON CLICK
        String[] tagsCode = new String[] {
                "top", "main", "sub"
        };
        for (int i = 0; i < 3; i++) {
            TagTextView tagTextView = tags[i];
            // Fixed copies for the listener. selectedId stays at the level selected on opening, so
            // a tap restores that tag's look and not the look of a tag tapped earlier.
            int selectedId = selected;
            TagTextView[] tagTextViews = tags;
            String finalToastContents = finalTitle;
            tagTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tagTextView.setTextColor(Color.WHITE);
                    tagTextView.setBackground(selectedBg);
                    // restore
                    if (selectedId != tagTextView.getLocation()) {
                        tagTextViews[selectedId].setBackground(unselectedBg);
                        // font color
                        tagTextViews[selectedId].setTextColor(0xff26a69a);
                    }
                    int location = tagTextView.getLocation();
                    String mToastContents = String.format(finalToastContents, tagsName[location]);
                    // After 200 ms the callback fires, even when the level chosen is the current
                    // one. A later tap within that time replaces the pending pick.
                    mHandler.removeCallbacks(mPending);
                    mPending = new Runnable() {
                        @Override
                        public void run() {
                            // The tag's location picks the code, e.g. the tag at position 1
                            // reports "main".
                            int location = tagTextView.getLocation();
                            mCallback.changeTo(mTableName, tagsCode[location]);
                            StyleableToast.makeText(getContext(), mToastContents,
                                    R.style.Toast).show();
                            getDialog().dismiss();
                        }
                    };
                    mHandler.postDelayed(mPending, 200);
                }
            });
        }
        // Tags are added in the order of their positions, so the row reads all, main, sub.
        FlowLayout flowLayout = mRootView.findViewById(R.id.dialog_levels);
        flowLayout.addView(all);
        flowLayout.addView(main);
        flowLayout.addView(sub);
    }
}
