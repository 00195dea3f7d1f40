/*
 * Shows a food search dialog: as the view is created, a background task reads every food row
 * through the content resolver and separates category codes (multiples of 1000) from item codes.
 * It then hands the item list back on the main thread. Each keystroke stores the input and posts a
 * poller that waits for the list before scoring and ranking it. The dialog then shows up to twenty
 * hits, the saved history and random fillers. Choosing a row records it in a size-capped history
 * in shared preferences, opens the detail screen for items and closes the dialog.
 */
package cyrevex.food.nutrition.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.database.NutritionContract;
import cyrevex.food.nutrition.display.item.DisplayActivity;

import static cyrevex.food.nutrition.fragment.Constants.HISTORY_SIZE;

public class SearchDialog extends DialogFragment implements FoodSearchCallback {
    /**
     * Handler bound to the looper of the thread that constructs the fragment; waitData and its
     * repeats run through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Null until InfoRetriever succeeds; search later matches and reorders this same list in
     * place.
     */
    private ArrayList<ItemInfo> mData;
    private TextInputEditText mInput;
    private RecyclerView mResults;
    private final String TAG = "SearchDialog";
    /**
     * Polls every 100 ms until the food list has arrived, then searches with the latest input, so
     * text typed during loading is still searched.
     */
    private Runnable waitData = new Runnable() {
        @Override
        public void run() {
            if (mData == null) {
                mHandler.postDelayed(this, 100);
            } else {
                search(mCurrentInput);
            }
        }
    };
    private static final int SEARCH_ERR = -1;
    private static final int SEARCH_OK = 1;
    /**
     * Loads the list off the main thread and holds the dialog only weakly, so a dismissed dialog
     * can be collected while the query runs; results are delivered only if the dialog is still
     * reachable.
     */
    private static class InfoRetriever extends AsyncTask<Void, Void, Integer> {
        private WeakReference<SearchDialog> mContextRef;
        private ArrayList<ItemInfo> mData;

        InfoRetriever(SearchDialog context) {
            mContextRef = new WeakReference<>(context);
        }

        @Override
        protected Integer doInBackground(Void... v) {
            mData = new ArrayList<>();
            SparseArray<String []> names = new SparseArray<>();
            SearchDialog context = mContextRef.get();
            if (context == null) return SEARCH_ERR;
            Context mContext = context.getContext();
            Uri queryUri = NutritionContract.InfoEntry.CONTENT_URI;
            String[] projection = NutritionContract.InfoEntry.SEARCH_PROJECTION;
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(queryUri,
                        projection, null, null, null);
                // A null cursor, an empty table or any exception while reading ends in SEARCH_ERR,
                // which leads onPostExecute to retryOnce.
                if (cursor == null) return SEARCH_ERR;
                cursor.moveToFirst();
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return SEARCH_ERR;
                }
                int index_code = cursor.getColumnIndex("code");
                int index_nameCn = cursor.getColumnIndex("name_zh");
                int index_state = cursor.getColumnIndex("state");
                int index_alias = cursor.getColumnIndex("alias");
                int index_nameEn = cursor.getColumnIndex("name_en");
                int index_mainEn = cursor.getColumnIndex("en_main");
                do {
                    int code = cursor.getInt(index_code);
                    // Category rows keep [name_zh, name_en, en_main] keyed by their code, so items
                    // can look up their parents once every row has been read.
                    if (code % 1_000 == 0) {//此项为分类
                        names.put(code, new String[]{
                                cursor.getString(index_nameCn),
                                cursor.getString(index_nameEn),
                                cursor.getString(index_mainEn)
                        });
                    }
                    // Every other row is a searchable item; alias and the English names are set
                    // only when the column is non-null.
                    if (code % 1_000 != 0) {

                        String nameCn = cursor.getString(index_nameCn);
                        String state = cursor.getString(index_state);
                        ItemInfo info = new ItemInfo(code, ItemInfo.SEARCH, nameCn, state);
                        String alias = cursor.getString(index_alias);
                        if (alias != null) info.setAlias(alias);
                        String nameEn = cursor.getString(index_nameEn);
                        if (nameEn != null) info.setNameEn(nameEn);
                        String mainEn = cursor.getString(index_mainEn);
                        if (mainEn != null) info.setMainEn(mainEn);
                        mData.add(info);

                    }
                } while (cursor.moveToNext());
                cursor.close();
            } catch (Exception e) {
                if (cursor != null) cursor.close();
                return SEARCH_ERR;
            }
            // Parents are resolved after the loop, so a category row may come after its items.
            // Example: item 1_002_005 takes sub names from 1_002_000 and main names from
            // 1_000_000; an absent category gives null from the SparseArray.
            for (ItemInfo i : mData) {
                i.setSubNames(names.get(getSubCode(i.code)));
                i.setMainNames(names.get(getMainCode(i.code)));
            }
            return SEARCH_OK;
        }
        @Override
        protected void onPostExecute(Integer progressCode) {
            // Runs on the main thread, which is where mData is later read by search.
            if (progressCode == SEARCH_OK) {
                SearchDialog context = mContextRef.get();
                if (context != null) context.receiveData(mData);
            } else {
                SearchDialog context = mContextRef.get();
                if (context != null) context.retryOnce();
            }
        }


        /**
         * Zeroes the last three digits by integer division: 1_002_005 becomes 1_002_000.
         */
        private int getSubCode(int code) {
            return code / 1000 * 1000;
        }

        /**
         * Zeroes the last six digits: 1_002_005 becomes 1_000_000.
         */
        private int getMainCode(int code) {
            return code / 1000000 * 1000000;
        }
    }

    private void receiveData(ArrayList<ItemInfo> data) {
        mData = data;
    }

    private String mCurrentInput = "";
    private final int RESULT_NUM = 20;

    /**
     * Needs mData to be non-null, which waitData ensures before calling.
     */
    private void search(final String input) {
        for (ItemInfo i : mData) {
            i.match(input);
        }
        // Sorts mData itself with ItemInfo's own ordering, after every item has been matched
        // against the input.
        Collections.sort(mData);
        ArrayList<ItemInfo> result = new ArrayList<>();
        // i counts scanned items, not kept ones: only the first twenty sorted items are looked at,
        // and those with a score of 0 or less are skipped, so fewer than twenty hits can result.
        int i = 1;
        for (ItemInfo item : mData) {
            if (i > RESULT_NUM) break;
            if (item.score > 0) result.add(item);
            i++;
        }
        //搜索历史(如果的确有)
        SharedPreferences pref = getContext().getSharedPreferences(
                "SEARCH_PREFERENCE", Context.MODE_PRIVATE);
        // Saved history rows are appended after the hits; empty pieces from splitting on '#' are
        // skipped.
        String info = pref.getString("SEARCH_HISTORY", null);
        if (info != null) {
            String[] infoStrings = info.split("#");
            for (String s : infoStrings)
                if (!s.equals("")) result.add(ItemInfo.parseFromString(s));
        }
        //猜你想搜..
        int fillSpace = RESULT_NUM - result.size();
        int fill = mData.size();//数据量
        // Free slots up to twenty are filled with random items; if hits plus history reach twenty,
        // fillSpace is zero or negative and nothing is added. Example: 12 hits and 3 history rows
        // leave 5 random picks.
        for (int k = fillSpace; k > 0; k--) {
            int index = (int) (Math.random() * fill);
            ItemInfo ranItem = mData.get(index);
            // The round trip through the string form makes a separate object, so marking it RANDOM
            // leaves the item in mData unchanged.
            ItemInfo item = ItemInfo.parseFromString(ranItem.parseToString());
            item.itemType = ItemInfo.RANDOM;
            result.add(item);
        }
        ResultAdapter adapter = new ResultAdapter(result, this);
        mResults.setAdapter(adapter);
    }

    private boolean tryAgain = true;

    /**
     * tryAgain is cleared after the first call, so a failed load is retried at most once; after a
     * second failure mData stays null and waitData keeps polling until onStop.
     */
    private void retryOnce() {
        if (tryAgain)
            new InfoRetriever(this).execute();
        tryAgain = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to run before the dialog's content is set, so it comes here, before
        // inflating.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Loading starts before the view exists; its result is read only through waitData, which
        // onViewCreated posts.
        new InfoRetriever(this).execute();
        View mView = inflater.inflate(R.layout.search_dialog, container, false);
        return mView;

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInput = view.findViewById(R.id.food_search_input);
        // Focus plus a forced soft-keyboard show lets typing begin at once.
        mInput.requestFocus();
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change reposts the poller, which then searches with the newest text.
                mCurrentInput = s.toString();
                mHandler.post(waitData);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mResults = view.findViewById(R.id.search_rv);
        mResults.setLayoutManager(new LinearLayoutManager(getContext(),
                RecyclerView.VERTICAL, false));
        // This first post shows results for the empty input once the list arrives.
        mHandler.post(waitData);
    }



    @Override
    public void onStop() {
        super.onStop();
        // Drops every pending poll, so no search runs while the dialog is stopped.
        mHandler.removeCallbacks(waitData);
    }

    @Override
    public void onSelectFood(ItemInfo info) {
        closeKeyboard();
        writeToPref(info);

        int code = info.code;
        // Codes that are multiples of 1000 are categories and open nothing; items open
        // DisplayActivity with their code.
        if (code % 1000 != 0) { //子项目时
            Intent intent = new Intent(getActivity(), DisplayActivity.class);
            intent.putExtra("cyrevex.food.nutrition.code", code);
            startActivity(intent);
        }
        // The dialog is dismissed in both cases.
        getDialog().dismiss();
    }

    /**
     * Entries end in '#', newest first. Example: history "A#B#C#D#E#" and choice X: the oldest, E,
     * is dropped at five entries, giving "X#A#B#C#D#". A stored copy of the chosen entry is never
     * kept twice.
     */
    private void writeToPref(ItemInfo info) {
        String strToWrite = info.parseToString();
        SharedPreferences pref = getContext().getSharedPreferences(
                "SEARCH_PREFERENCE", Context.MODE_PRIVATE);
        String history = pref.getString("SEARCH_HISTORY", "");
        // Java's split drops trailing empty strings, so the final '#' adds no entry.
        String[] historySplit = history.split("#");
        SharedPreferences.Editor editor = pref.edit();
//        以#作为分隔符保存到pref中. 最多5个
        final int START_INDEX;
        // At HISTORY_SIZE entries or more, the last and oldest one is left out of the copy below.
        if (historySplit.length < HISTORY_SIZE) START_INDEX= 0;
        else START_INDEX = 1;
        String toSave = strToWrite + "#";
        for (int index = 0; index < historySplit.length - START_INDEX; index ++)
            if (!historySplit[index].equals(strToWrite)) toSave += historySplit[index] + "#";
        editor.putString("SEARCH_HISTORY", toSave);
        editor.apply();
    }

    private void closeKeyboard() {
        if (mInput != null) {
            // hideSoftInputFromWindow needs the window token of the input view.
            mInput.requestFocus();
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(mInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
