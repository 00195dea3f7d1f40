/*
 * Lets the user jump to a place in the nutrition book through a two-level tag picker in a dialog.
 * The first level lists every chapter of ContentsTable as a tag, and tapping one replaces the tags
 * with that chapter's sub-titles after 150 ms. Tapping a sub-title passes the chapter and
 * sub-title positions to the SearchCallback after 300 ms, shows a toast and closes the dialog.
 * mState records which level is on screen, and the back button either returns to the chapter level
 * or closes the dialog. One Handler carries every delayed step, and clearing it cancels any
 * pending step.
 */
package cyrevex.food.nutrition.fragment.nutrition;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.nex3z.flowlayout.FlowLayout;

import io.github.muddz.styleabletoast.StyleableToast;

import cyrevex.food.nutrition.R;

public class DialogNutritionSearch extends DialogFragment {

    private FlowLayout mTags;
    private Handler mHandler;
    private ContentsTable mContents;
    private AppCompatTextView mTitle;
    private AppCompatButton mBack;
    /**
     * Must be set before a sub-title is tapped, because the jump calls it without a null check.
     */
    private SearchCallback mCallback;

    /**
     * GENERAL while chapters are listed, SUB while one chapter's sub-titles are listed.
     */
    private int mState = 0;
    private final int SUB = 1;
    private final int GENERAL = 0;

    public void setCallback(SearchCallback callback){
        this.mCallback = callback;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Built fresh each time the view is created, and setupGeneral reads its chapters.
        mContents = new ContentsTable();
        mHandler = new Handler();
        View root = inflater.inflate(R.layout.dialog_tag_search,container,false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        mTitle = root.findViewById(R.id.dialog_title);
        mTags = root.findViewById(R.id.dialog_tags);
        mBack = root.findViewById(R.id.dialog_back);
        // A dialog the system re-creates has lost its callback, so it closes instead.
        if (savedInstanceState != null) dismiss();
        setupGeneral();
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mState == GENERAL){
                    // A second tap replaces the pending dismiss instead of adding one.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getDialog().dismiss();
                        }
                    },300);
                }else if(mState == SUB){
                    // Clears the sub-title tags first, since setupGeneral only adds views.
                    mTags.removeAllViews();
                    mTitle.setText(R.string.dialog_nutrition_title);
                    setupGeneral();
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A jump still pending when the dialog goes runs no more.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Labels are numbered from 0 in list order, e.g. "0." before the first chapter title. That
     * same number is the page index handed on to setupSubItems and then to locateTo.
     */
    private void setupGeneral() {
        mState = GENERAL;
        Context context = mTags.getContext();
        int pos = 0;
        for(Chapter chapter : mContents.chapters){
            TagTextView tagText = new TagTextView(context,pos);
            tagText.setText(Integer.toString(pos)+"."+getString(chapter.title));
            // Copied into a final local so the anonymous listener captures this iteration's value.
            final int parentPos = pos;
            tagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TagTextView tag = (TagTextView) v;
                    // Marks the tapped tag as selected before the level changes.
                    tag.setBackground(getResources().getDrawable(R.drawable.tag_selected));
                    tag.setTextColor(Color.WHITE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setupSubItems(chapter,parentPos);
                        }
                    },150);

                }
            });
            mTags.addView(tagText);
            pos++;
        }
    }

    private void setupSubItems(Chapter chapter, int pos) {
        mState = SUB;
        // Removes the chapter tags that this level replaces.
        mTags.removeAllViews();
        Context context = mTags.getContext();
        String title0 = context.getString(R.string.dialog_nutrition_title);
        String title1 = context.getString(chapter.title);
        String location = context.getString(R.string.dialog_locate_to);
        // The title becomes the dialog title followed by the chapter title and "...".
        String title = title0+title1+"...";
        mTitle.setText(title);

        int index = 0;
        // chapter.subTitles is a string-array resource id. Each entry becomes a tag, and its
        // position in the array is the place passed to locateTo.
        String[] subTitles = context.getResources().getStringArray(chapter.subTitles);
        for(String subTitle : subTitles){
            TagTextView tagText = new TagTextView(context,index);
            tagText.setText(subTitle);
            final int finalIndex = index;
            tagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TagTextView tag = (TagTextView) v;
                    tag.setBackground(getResources().getDrawable(R.drawable.tag_selected));
                    tag.setTextColor(Color.WHITE);
                    // A second tap replaces the pending jump, so it runs and dismisses once.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // pos is the chapter position from the first level, and finalIndex is
                            // the sub-title's position within that chapter.
                            mCallback.locateTo(pos,finalIndex);
                            String toast = location +" "+ subTitle;
                            StyleableToast.makeText(context,toast,R.style.Toast).show();
                            getDialog().dismiss();
                        }
                    },300);
                }
            });
            mTags.addView(tagText);
            index++;
        }
    }
}
