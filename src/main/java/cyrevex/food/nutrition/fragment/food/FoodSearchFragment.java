/*
 * Loads the food code table from the content provider on a background task and sorts it into main
 * categories, subcategories and items. Once the data is in, it builds the tabbed pager and the
 * search button. onCreateView starts the DataRetriever, and onResume posts waitData, which polls
 * on the main thread every 100 ms. When onPostExecute has stored the maps through setData,
 * waitData calls setupViews. onPause records the current page in mSavedState so setupViews can
 * reopen it, and onStop stops the polling until the next resume.
 */
package cyrevex.food.nutrition.fragment.food;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.database.NutritionContract;
import cyrevex.food.nutrition.search.SearchDialog;

public class FoodSearchFragment extends Fragment {
    private static final String WHICH_CAT = "category";
    private final String TAG = "FoodSearchFragment";
    /**
     * Created in onCreateView on the main thread, so waitData and setupViews run on the main
     * thread too.
     */
    private Handler mHandler;
    private SparseArray<String> mMains;
    private SparseArray<SparseArray<String>> mSubs;
    private SparseArray<SparseArray<SparseArray<String[]>>> mItems;
    private View mRootView;
    private ViewPager mPager;
    /**
     * Holds either the state passed to onCreateView or the bundle written by onPause. setupViews
     * reads only the WHICH_CAT page index from it.
     */
    private Bundle mSavedState;

    public FoodSearchFragment() {
        // Required empty public constructor
    }

    private void setData(SparseArray<String> mains, SparseArray<SparseArray<String>> subs,
                         SparseArray<SparseArray<SparseArray<String[]>>> items) {
        mMains = mains;
        mSubs = subs;
        mItems = items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mSavedState = savedInstanceState;
        // A new view needs its tabs, pager and search button set up again.
        alreadySetup = false;
        mHandler = new Handler();
        DataRetriever retriever = new DataRetriever(this);
        retriever.execute();
        return inflater.inflate(R.layout.food_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
    }

    /**
     * setData assigns mItems last, so a non-null value means all three maps are in place.
     * mRootView is set in onViewCreated before onResume can post this.
     */
    private Runnable waitData = new Runnable() {
        @Override
        public void run() {
            if (mItems == null) {
                mHandler.postDelayed(this, 100);
            } else {
                setupViews(mRootView);
            }
        }
    };

    /**
     * A static class holding only a weak reference, so a running query does not keep a destroyed
     * fragment in memory. Its maps are filled on the background thread and handed over only in
     * onPostExecute, on the main thread.
     */
    private static class DataRetriever extends AsyncTask<Void, Void, Integer> {
        private WeakReference<FoodSearchFragment> mRef;
        private SparseArray<String> mMains;
        private SparseArray<SparseArray<String>> mSubs;
        private SparseArray<SparseArray<SparseArray<String[]>>> mItems;
        private final int OK = 1;

        DataRetriever(FoodSearchFragment fragment) {
            mRef = new WeakReference<>(fragment);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            constructDataset();
            return OK;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            FoodSearchFragment fg = mRef.get();
            // The result is dropped when the fragment has been collected or its activity is
            // finishing, so setData never runs on a fragment that is going away.
            if (fg == null || fg.getActivity() == null || fg.getActivity().isFinishing()) {
                return;
            }
            fg.setData(mMains, mSubs, mItems);
        }

        /**
         * The maps are created before the query. Even if reading fails, they are non-null and keep
         * the rows parsed before the exception, which is logged.
         */
        private void constructDataset() {
            mMains = new SparseArray<>();
            mSubs = new SparseArray<>();
            mItems = new SparseArray<>();
            Uri uri = NutritionContract.InfoEntry.CONTENT_URI;
            final String[] projection = {"code", "name_zh", "alias", "state"};
            Cursor cursor = null;
            try {
                cursor = mRef.get().getContext().getContentResolver().
                        query(uri, projection, null, null, "code ASC");
                if (cursor != null) {
                    cursor.moveToFirst();
                    int code_index = cursor.getColumnIndex("code");
                    int name_index = cursor.getColumnIndex("name_zh");
                    int alias_index = cursor.getColumnIndex("alias");
                    int state_index = cursor.getColumnIndex("state");
                    do {
                        int code = cursor.getInt(code_index);
                        String name = cursor.getString(name_index);
                        String alias = cursor.getString(alias_index),
                                state = cursor.getString(state_index);
                        // A missing alias or state becomes an empty string, so parseData and
                        // ItemFood never get null for these fields; name is passed as read.
                        if (alias == null) {
                            alias = "";
                        }
                        if (state == null) {
                            state = "";
                        }
                        parseData(code, name, alias, state);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Food Cat Retriever", e.toString());
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }
        }

        /* Codes are sorted into three levels:
         * main category: code is a multiple of 1 000 000
         * sub category: code is a multiple of 1 000
         * item: any other code, filed under its main and sub category
         * */
        private void parseData(int code, String name, String alias, String state) {
            try {
                if (code % 1000000 == 0) {
                    mMains.put(code, name);
                } else if (code % 1000 == 0) {
                    // Integer division drops the lower digits. Item 1001005 gives tag 1000000 and
                    // sub 1001000, and subcategory 1001000 is filed under main 1000000.
                    int tag = code / 1000000 * 1000000;
                    // get with a default does not store that default, so the map is put back
                    // afterwards. Without that put, a new subcategory map would be lost.
                    SparseArray<String> temp = mSubs.get(tag, new SparseArray<String>());
                    temp.put(code, name);
                    mSubs.put(tag, temp);
                } else {
                    int tag = code / 1000000 * 1000000;
                    int sub = code / 1000 * 1000;
                    SparseArray<SparseArray<String[]>> all = mItems.get(tag, new SparseArray<SparseArray<String[]>>());
                    SparseArray<String[]> temp = all.get(sub, new SparseArray<String[]>());
                    // Underscores in the alias become another separator character. The item is
                    // stored as {name, alias, state}, the order FoodPagerAdapter reads by index.
                    temp.put(code, new String[]{name, alias.replaceAll("_", "\u3001"), state});
                    all.put(sub, temp);
                    mItems.put(tag, all);
                }
            } catch (Exception e) {
                Log.d("Food Cat Retriever", "well, it is ok");
            }
        }
    }

    /**
     * Set to true by setupViews and back to false in onCreateView, so the pager is built once per
     * inflated view.
     */
    private boolean alreadySetup = false;

    @Override
    public void onResume() {
        super.onResume();
        // Polling restarts only until the pager has been built for this view; after that, resuming
        // reuses the existing views.
        if (!alreadySetup) mHandler.post(waitData);
    }

    @Override
    public void onPause() {
        super.onPause();
        // mPager is null until setupViews runs, so pausing before the data arrives leaves
        // mSavedState unchanged.
        if (mPager != null) {
            mSavedState = new Bundle();
            int current = mPager.getCurrentItem();
            mSavedState.putInt(WHICH_CAT, current);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A removed poll does not run while the fragment is stopped; onResume posts it again if
        // the pager is still not built.
        mHandler.removeCallbacks(waitData);
    }

    private void setupViews(View v) {
        //SetUp Search Button.
        FloatingActionButton search_bt = v.findViewById(R.id.food_search_bt);
        search_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });
        TabLayout tabLayout = v.findViewById(R.id.food_tabs);
        mPager = v.findViewById(R.id.food_pager);
        FoodPagerAdapter adapter = new FoodPagerAdapter(getChildFragmentManager(), mMains, mSubs, mItems);
        mPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(mPager);
        // The saved index is used as is, and ViewPager clamps it to the adapter's page range.
        if (mSavedState   !=null) {
            int which = mSavedState.getInt(WHICH_CAT, 0);
            mPager.setCurrentItem(which);
        }
        alreadySetup = true;
    }

    private void showSearchDialog() {
        SearchDialog searchDialog = new SearchDialog();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // show commits this transaction. Because it is on the back stack, Back removes the dialog
        // by popping it.
        ft.addToBackStack(null);
        searchDialog.show(ft, "search dialog");
    }
}
