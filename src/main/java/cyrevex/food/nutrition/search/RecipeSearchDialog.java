/*
 * Shows a food search dialog over a list the caller supplies through setParams, without loading,
 * history or excluded codes. Each keystroke posts a runnable that waits for that list, rescores
 * it, and shows the positive hits topped up with random foods to 20 rows. A picked row goes
 * straight to the caller's callback, and then the dialog dismisses itself.
 */
package cyrevex.food.nutrition.search;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.Collections;

import cyrevex.food.nutrition.R;

public class RecipeSearchDialog extends DialogFragment implements FoodSearchCallback {
    private final String TAG = "RecipeSearchDialog";
    /**
     * Caller-owned list from setParams; search scores and re-sorts it in place, so the caller sees
     * the changed order and scores.
     */
    private ArrayList<ItemInfo> mData;
    private Handler mHandler = new Handler();
    private TextInputEditText mInput;
    private RecyclerView mResults;
    private FoodSearchCallback mCallback;
    private View mRootView;
    /**
     * Polls every 100 ms while no list has been set; onStop removes it.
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
     * Starts empty, so the first search finds no hits and shows only random rows.
     */
    private String mCurrentInput = "";
    private final int RESULT_NUM = 20;

    public RecipeSearchDialog() {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.search_dialog, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Get field from view
        super.onViewCreated(view, savedInstanceState);
        mRootView=view;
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
     * Takes positive scores from the first 20 sorted positions, then always adds random rows until
     * there are exactly 20. For example, 8 hits leave 12 random rows. The list must be non-empty
     * whenever fewer than 20 hits are found.
     */
    private void search(String input) {
        for (ItemInfo item : mData) {
            item.match(input);
        }
        Collections.sort(mData);
        ArrayList<ItemInfo> results = new ArrayList<>();
        int index = 1;
        for (ItemInfo item : mData) {
            if (index > RESULT_NUM) {
                break;
            }
            if (item.score > 0) {
                results.add(item);
            }
            index++;
        }
        int randomCountNeeded = RESULT_NUM - results.size();
        int randomCount, count = mData.size();
        while (randomCountNeeded > 0) {
            randomCount = (int) (Math.random() * count);
            // The string round trip makes a separate HISTORY copy, which is then marked RANDOM,
            // leaving the list entry unchanged.
            ItemInfo randomInfo = ItemInfo.parseFromString(mData.get(randomCount).parseToString());
            randomInfo.itemType = ItemInfo.RANDOM;
            results.add(randomInfo);
            randomCountNeeded--;
        }

        ResultAdapter adapter = new ResultAdapter(results, RecipeSearchDialog.this);
        mResults.setAdapter(adapter);
    }

    /**
     * Must be called before a row is picked, because onSelectFood calls the callback directly.
     */
    public void setParams(ArrayList<ItemInfo> data, FoodSearchCallback callback) {
        mData = data;
        mCallback = callback;
    }

    @Override
    public void onSelectFood(ItemInfo itemInfo) {
        // Unlike the compare dialog, the pick is delivered at once and nothing is written to
        // history.
        closeKeyboard();
        mCallback.onSelectFood(itemInfo);
        getDialog().dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        mHandler.removeCallbacks(waitData);
    }

    private void closeKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
    }
}
