/*
 * Shows a search dialog for picking a food to compare, keeping the foods already chosen out of the
 * results. A background task loads the provider's food rows into a list. A polling runnable waits
 * for that list, scores it against the typed text, and builds the rows from the best hits, saved
 * history and random foods. A picked row is saved to history in shared preferences and handed to
 * the callback from setCallback, and then the dialog dismisses itself.
 */
package cyrevex.food.nutrition.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.database.NutritionContract;

import static cyrevex.food.nutrition.fragment.Constants.HISTORY_SIZE;

public class CompareSearchDialog extends DialogFragment implements FoodSearchCallback {
    /**
     * Results passed from doInBackground to onPostExecute; any value other than SEARCH_OK leads to
     * retryOnce.
     */
    private static final int SEARCH_ERR = -1;
    private static final int SEARCH_OK = 1;
    private final String TAG = "CompareSearchDialog";
    /**
     * Set by setCallback and possibly still null when a row is picked, which is why waitCallback
     * polls for it.
     */
    private FoodSearchCallback mCallback;
    /**
     * Null until InfoRetriever delivers the loaded rows; every search rescores and re-sorts this
     * list in place.
     */
    private ArrayList<ItemInfo> mData;
    private Handler mHandler = new Handler();
    private TextInputEditText mInput;
    private RecyclerView mResults;
    private ItemInfo mSelectedInfo;
    /**
     * Codes of the foods already chosen. shouldAdd reads indexes 0 and 1, so this must hold at
     * least two codes before the loaded data reaches search.
     */
    private int[] mSelected;
    private View mRootView;
    /**
     * Reschedules itself every 100 ms until the rows arrive, then searches the latest text, so a
     * query typed during loading still runs once data exists.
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
    /**
     * Waits in 100 ms steps for a callback and hides the keyboard; 300 ms later it delivers
     * mSelectedInfo and dismisses the dialog.
     */
    private Runnable waitCallback = new Runnable() {
        @Override
        public void run() {
            if (mCallback == null) {
                mHandler.postDelayed(this, 100);
            } else {
                closeKeyboard();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onSelectFood(mSelectedInfo);
                        getDialog().dismiss();
                    }
                }, 300);
            }
        }
    };
    /**
     * Starts empty, so the first search finds no scored hits and shows only history and random
     * rows.
     */
    private String mCurrentInput = "";
    private final int RESULT_NUM = 20;
    private boolean tryAgain = true;


    public CompareSearchDialog() {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
    }

    public void setCallback(FoodSearchCallback callback, int[] selected) {
        mCallback = callback;
        mSelected = selected;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The load starts before the view is built. Its list reaches mData through onPostExecute,
        // and nothing reads it until waitData finds it non-null.
        InfoRetriever retriever = new InfoRetriever(this);
        retriever.execute();
        return inflater.inflate(R.layout.search_dialog, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Get field from view
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        mInput = (TextInputEditText) view.findViewById(R.id.food_search_input);
        mInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence squence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mCurrentInput = charSequence.toString();
                // Every keystroke re-posts waitData, so each change rescores the whole list once
                // data is loaded.
                mHandler.post(waitData);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mResults = (RecyclerView) view.findViewById(R.id.search_rv);
        mResults.setLayoutManager(new LinearLayoutManager(getContext(),
                RecyclerView.VERTICAL, false));
        mHandler.post(waitData);
    }


    /**
     * Builds the rows in three stages: hits, then history, then random fill. Only the first 20
     * sorted positions are examined, and excluded or zero-scored entries still use up a position.
     * So if positions 1 to 20 hold 6 positive, allowed scores, only 6 hits are kept, even when
     * position 21 also scored.
     */
    private void search(String input) {
        for (ItemInfo item : mData) {
            item.match(input);
        }
        // compareTo sorts by descending score; the sort is stable, so ties keep the order left by
        // the previous search.
        Collections.sort(mData);
        ArrayList<ItemInfo> results = new ArrayList<>();
        int index = 1;
        for (ItemInfo item : mData) {
            if (index > RESULT_NUM) {
                break;
            }
            if (item.score > 0 && shouldAdd(item)) {
                results.add(item);
            }
            index++;
        }
        //search history
        SharedPreferences pref = getContext().getSharedPreferences("SEARCH_PREFERENCE", Context.MODE_PRIVATE);
        // Entries are '#'-separated serialized items, newest first as writeToPref stores them.
        // Each becomes a new HISTORY item appended after the hits, whether or not the same food is
        // already among them.
        String history = pref.getString("SEARCH_HISTORY", null);
        if (history != null) {
            String[] infoS = history.split("#");
            for (String str : infoS) {
                if (str.equals("")) {
                    continue;
                }
                ItemInfo historyInfo = ItemInfo.parseFromString(str);
                if (shouldAdd(historyInfo)) {
                    results.add(historyInfo);
                }
            }
        }

        // Tops the list up to 20 rows; when hits plus history already reach 20 or more, the count
        // is zero or negative and nothing is added. Example: 6 hits and 3 history entries need 11
        // random rows.
        int randomCountNeeded = RESULT_NUM - results.size();
        int randomCount, count = mData.size();
        while (randomCountNeeded > 0) {
            // Draws with replacement from the whole list, so a food can repeat; a draw that
            // shouldAdd rejects is retried without counting.
            randomCount = (int) (Math.random() * count);
            // The string round trip yields a separate object, so marking it RANDOM leaves the
            // entry in mData unchanged.
            ItemInfo randomInfo = ItemInfo.parseFromString(mData.get(randomCount).parseToString());
            randomInfo.itemType = ItemInfo.RANDOM;
            if (shouldAdd(randomInfo)) {
                results.add(randomInfo);
                randomCountNeeded--;
            }
        }
        // ResultAdapter shows at most 20 rows, so entries past the twentieth are never displayed.
        ResultAdapter adapter = new ResultAdapter(results, CompareSearchDialog.this);
        mResults.setAdapter(adapter);
    }

    /**
     * Applied at every stage, so the two selected codes and the code 8009001 never appear in the
     * rows.
     */
    private boolean shouldAdd(ItemInfo itemInfo) {
        return itemInfo.code != mSelected[0] &&
                itemInfo.code != mSelected[1]
                && itemInfo.code != 8009001;
    }

    /**
     * Only the first failure starts another load. After a second failure mData stays null, and
     * waitData keeps polling until onStop removes it.
     */
    private void retryOnce() {
        if (tryAgain) {
            InfoRetriever retriever = new InfoRetriever(this);
            retriever.execute();
        }
        tryAgain = false;
    }

    private void receiveData(ArrayList<ItemInfo> data) {
        mData = data;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops both pollers. The 300 ms delivery runnable that waitCallback posts is a separate
        // object, so it is not removed here and is only cleared in onDestroyView.
        mHandler.removeCallbacks(waitCallback);
        mHandler.removeCallbacks(waitData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A second pick still pending when the dialog goes is dropped, so the callback runs once.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSelectFood(ItemInfo itemInfo) {
        // History is written at once; the callback is reached only through waitCallback, which
        // reads mSelectedInfo when it fires.
        closeKeyboard();
        writeToPref(itemInfo);
        mSelectedInfo = itemInfo;
        mHandler.post(waitCallback);
    }

    /**
     * Puts the pick first, then the older entries in their stored order, dropping any equal copy.
     * "A#B#" plus C gives "C#A#B#". Codes divisible by 1000 are not saved. With five or more
     * stored entries, the last stored one, the oldest, is dropped. An empty history splits into
     * one empty piece, so the first save writes "val##".
     */
    private void writeToPref(ItemInfo info) {
        // These are exactly the codes ItemInfo scores as main or sub groups.
        if (info.code % 1000 == 0) {
            return;
        }
        String val = info.parseToString();
        SharedPreferences pref = getContext().getSharedPreferences("SEARCH_PREFERENCE", Context.MODE_PRIVATE);
        String history = pref.getString("SEARCH_HISTORY", "");
        String[] infoS = history.split("#");
        SharedPreferences.Editor editor = pref.edit();
        int j = 0;
        if (infoS.length >= HISTORY_SIZE) {
            j = 1;
        }
        String result = val + "#";
        for (int i = 0; i < infoS.length - j; i++) {
            // Entries compare as whole serialized strings, so the same food with any field changed
            // is kept as a separate entry.
            if (!infoS[i].equals(val)) {
                result += infoS[i] + "#";
            }
        }
        editor.putString("SEARCH_HISTORY", result);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next search already reads the new history.
        editor.apply();
    }

    private void closeKeyboard() {
        if (mInput != null) {
            mInput.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
        }
    }

    /**
     * Loads the rows off the main thread into its own list and hands that list over in
     * onPostExecute. Holding the dialog through a WeakReference keeps the task from keeping it
     * reachable.
     */
    private static class InfoRetriever extends AsyncTask<Void, Void, Integer> {
        private WeakReference<CompareSearchDialog> mContextRef;
        private ArrayList<ItemInfo> mData;

        InfoRetriever(CompareSearchDialog dialog) {
            mContextRef = new WeakReference<>(dialog);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            mData = new ArrayList<>();
            CompareSearchDialog dialog = mContextRef.get();
            if (dialog == null) {
                return SEARCH_ERR;
            }
            Context context = dialog.getContext();
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(NutritionContract.InfoEntry.CONTENT_URI,
                        NutritionContract.InfoEntry.SEARCH_PROJECTION, null, null, null);
                if (cursor == null) {
                    return SEARCH_ERR;
                }
                // An empty result counts as a failure, since the do-while below reads the current
                // row before moving.
                cursor.moveToFirst();
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return SEARCH_ERR;
                }
                int code_col = cursor.getColumnIndex("code");
                int zhName_col = cursor.getColumnIndex("name_zh");
                int state_col = cursor.getColumnIndex("state");
                int alias_col = cursor.getColumnIndex("alias");
                int enName_col = cursor.getColumnIndex("name_en");
                int enMain_col = cursor.getColumnIndex("en_main");

                do {
                    int code = cursor.getInt(code_col);
                    String zhName = cursor.getString(zhName_col);
                    String state = cursor.getString(state_col);
                    // Each row becomes a SEARCH item; null optional columns keep the empty-string
                    // defaults.
                    ItemInfo itemInfo = new ItemInfo(code, ItemInfo.SEARCH, zhName, state);

                    String tempStr = cursor.getString(alias_col);
                    if (tempStr != null) {
                        itemInfo.setAlias(tempStr);
                    }
                    tempStr = cursor.getString(enName_col);
                    if (tempStr != null) {
                        itemInfo.setNameEn(tempStr);
                    }
                    tempStr = cursor.getString(enMain_col);
                    if (tempStr != null) {
                        itemInfo.setMainEn(tempStr);
                    }
                    mData.add(itemInfo);
                } while (cursor.moveToNext());

                cursor.close();
                return SEARCH_OK;
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
                return SEARCH_ERR;
            }
        }

        @Override
        protected void onPostExecute(Integer o) {
            if (o == SEARCH_OK) {
                CompareSearchDialog dialog = mContextRef.get();
                if (dialog != null) {
                    dialog.receiveData(mData);
                }
            } else {
                CompareSearchDialog dialog = mContextRef.get();
                if (dialog != null) {
                    dialog.retryOnce();
                }
            }
        }
    }
}
