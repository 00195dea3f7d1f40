/*
 * Shows one Chapter as a vertical RecyclerView of expandable rows. The chapter comes through
 * setChapter, which may happen after the view exists, so waitBundle polls until it arrives.
 * setupViews then turns each of the chapter's string-array resources into a ChapterDataV17 and
 * attaches a ChapterAdapterV17 whose dialogs use the child fragment manager. moveTo can later
 * scroll to a row and open it.
 */
package cyrevex.food.nutrition.fragment.nutrition.v_1_7_recycler_view;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cyrevex.food.nutrition.MonkeyMain;
import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.fragment.nutrition.Chapter;
import cyrevex.food.nutrition.fragment.nutrition.ContentsTable;

public class ChapterFragmentV17 extends Fragment {
    private View mRootView;
    private RecyclerView mChapterView;
    private Chapter mChapter;
    private Handler mHandler = new Handler();
    ChapterAdapterV17 mAdapter;

    public void setChapter(Chapter chapter) {
        mChapter = chapter;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.v_1_7_nutrition_chapter, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Polling starts only once the view exists, because setupViews looks up the RecyclerView
        // in mRootView.
        mHandler.post(waitBundle);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels only a pending poll; a runnable posted by moveTo is not removed.
        mHandler.removeCallbacks(waitBundle);
    }

    Runnable waitBundle = new Runnable() {
        @Override
        public void run() {
            if (mChapter == null) {
                // Checks again every 50 ms until setChapter has been called.
                mHandler.postDelayed(this, 50);
            } else {
                setupViews();
            }
        }
    };

    private void setupViews() {
        mChapterView = mRootView.findViewById(R.id.nutrition_chapter);
        mChapterView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        List<ChapterDataV17> data = processData();
        // The activity is passed as the adapter's PurchaseCallback, so it must be a MonkeyMain.
        MonkeyMain act = (MonkeyMain) getActivity();
        mAdapter = new ChapterAdapterV17(data, getChildFragmentManager(), act);
        mChapterView.setAdapter(mAdapter);
    }

    private List<ChapterDataV17> processData() {
        List<ChapterDataV17> mData = new ArrayList<>();
        // Each id names a string array whose slots, indexed by ContentsTable, hold the title, the
        // brief and an optional button title and contents.
        for (int arrayId : mChapter.contents) {
            String[] contents = requireContext().getResources().getStringArray(arrayId);
            ChapterDataV17 data = new ChapterDataV17();
            data.title = contents[ContentsTable.idx_title];
            data.contents = contents[ContentsTable.idx_brief];
            // A brief of Requirement_fat makes a LIPID row. Other Requirement_ names stay REGULAR
            // and show the brief text as it is.
            if (data.contents.startsWith("Requirement_")) {
                String name = data.contents.replaceFirst("Requirement_", "");
                switch (name) {
                    case "protein":
                        data.viewType = ViewType.PROTEIN;
                        break;
                    case "fat":
                        data.viewType = ViewType.LIPID;
                        break;
                    case "cho":
                        data.viewType = ViewType.CHO;
                        break;
                }
            }
            // Any array with three or more entries counts as having a button, so it must also
            // reach both button indices.
            data.hasButton = contents.length > 2;
            if (data.hasButton) {
                data.buttonTitle = contents[ContentsTable.idx_more_title];
                data.buttonContents = contents[ContentsTable.idx_more];
            }
            mData.add(data);
        }
        return mData;
    }

    public void moveTo(final int position) {
        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Runs 500 ms later and relies on setupViews having set mChapterView and
                    // mAdapter by then. The row is marked selected and rebound so it expands,
                    // while other rows keep their state.
                    mChapterView.scrollToPosition(position);
                    mAdapter.mData.get(position).selected = true;
                    mAdapter.notifyItemChanged(position);
                }
            };
            mHandler.postDelayed(runnable, 500);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ChapterFragmentV17", e.toString());
        }
    }
}
