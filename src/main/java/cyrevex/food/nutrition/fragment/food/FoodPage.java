/*
 * Shows the food categories as an expandable list and opens a detail screen for a chosen food. The
 * list arrives through setData, possibly after the view exists. For that reason onViewCreated
 * starts a poll on mHandler that builds the adapter once data is present, and onDestroyView stops
 * it. Expanded groups are saved through the adapter and restored either at once or when
 * setupRecyclerView builds it. Child taps reach display, which starts DisplayActivity with the
 * code as an extra.
 */
package cyrevex.food.nutrition.fragment.food;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.display.item.DisplayActivity;
import cyrevex.food.nutrition.search.ItemInfo;

import static cyrevex.food.nutrition.fragment.Constants.HISTORY_SIZE;
import static cyrevex.food.nutrition.fragment.Constants.INTENT_FOOD_CODE;
import static cyrevex.food.nutrition.fragment.Constants.PREF_SEARCH_HISTORY;
import static cyrevex.food.nutrition.fragment.Constants.SEARCH_HISTORY;
import static cyrevex.food.nutrition.fragment.Constants.SEARCH_SPLIT;

/**
 * 食物分类列表页面，大类下展开小类
 * 这里实现了一个子类的点击事件
 */
public class FoodPage extends Fragment implements FoodChosenCallback{
    private View mRootView;
    private Bundle mSavedState;
    private ArrayList<CategoryFood> mData;
    /**
     * Null until setupRecyclerView runs, which is why saving and restoring check it first.
     */
    public FoodAdapter mAdapter;
    /**
     * Polls every 100 ms on mHandler until setData has supplied the list, then builds the list
     * once. If the data never arrives, polling goes on until the view goes.
     */
    private Runnable waitData = new Runnable() {
        @Override
        public void run() {
            if (mData==null)
                mHandler.postDelayed(this,100);
            else {
                setupRecyclerView();
            }
        }
    };
    /**
     * The no-argument Handler uses the Looper of the thread that constructs the fragment, so
     * waitData runs on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Only stores the list; the waiting poll picks it up on its next run.
     */
    public void setData(ArrayList<CategoryFood> mData) {
        this.mData = mData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.food_page, container, false);
    }// Food page整个页面

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        mHandler.post(waitData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the pending run is what ends polling; otherwise it could build the list on a
        // root view that is no longer shown.
        mHandler.removeCallbacks(waitData);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no adapter yet, nothing is saved, so the expanded groups at that moment are not
        // kept.
        if (mAdapter!=null)
            mAdapter.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restores expanded groups only if the adapter exists. The adapter is built after the data
        // poll, so the state is also kept for setupRecyclerView.
        mSavedState = savedInstanceState;
        if (mAdapter!=null)
            mAdapter.onRestoreInstanceState(savedInstanceState);
    }

    private void setupRecyclerView(){
        RecyclerView recyclerView = mRootView.findViewById(R.id.food_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        // This local name shadows the field, and the field is set only after the adapter is
        // attached and its state restored.
        FoodAdapter mAdapter = new FoodAdapter(mData,this);
        recyclerView.setAdapter(mAdapter);
        // Reapplies whatever onViewStateRestored last received, so groups that were open before
        // reopen in the new adapter.
        mAdapter.onRestoreInstanceState(mSavedState);
        this.mAdapter = mAdapter;
    }
    @Override
    public void display(int code) {
        Intent intent = null;
        // Example: code 1002000 ends in 000 and opens nothing, while 1002003 opens DisplayActivity
        // with that code.
        if (code % 1000 !=0){// 末三位为0的代码不打开详情
            intent = new Intent(getActivity(), DisplayActivity.class);
        }
        if (intent==null)return;
        intent.putExtra(INTENT_FOOD_CODE,code);
        startActivity(intent);
    }

    private void writeToPref(ItemInfo item){
        String data = item.parseToString();
        SharedPreferences pref = getContext().getSharedPreferences(PREF_SEARCH_HISTORY,Context.MODE_PRIVATE);
        String old = pref.getString(SEARCH_HISTORY,"");
        String[] old_datas = old.split(SEARCH_SPLIT);
        int edge = old_datas.length<HISTORY_SIZE?0:1;
        SharedPreferences.Editor editor = pref.edit();
        String new_input = data+SEARCH_SPLIT;
        for (int i = old_datas.length-1;i>=edge;i--){
            if (old_datas[i].equals(data))continue;
            new_input+=old_datas[i]+SEARCH_SPLIT;
        }
        editor.putString(SEARCH_HISTORY,new_input);
        editor.apply();
    }
}
