/*
 * Builds or edits a recipe made of ingredient codes and weights. On create it starts a background
 * query of all foods for the search dialog and polls every 100 ms until DataHelper is settled.
 * Only then does setData read the intent, build the list for CreateAdapter and create
 * RecipePanelWorker, which holds the recipe being edited. Adapter events, foods picked in the
 * search dialog and typed weights are all forwarded to the worker as CREATE, UPDATE or DELETE. The
 * worker's panel calls back for save, exit and name editing, and saving writes through a content
 * provider, inserting once and then updating the row matched by date.
 */
package cyrevex.food.nutrition.fragment.user.combine;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.database.NutritionContract;
import cyrevex.food.nutrition.reasoning.DataHelper;
import cyrevex.food.nutrition.search.FoodSearchCallback;
import cyrevex.food.nutrition.search.ItemInfo;
import cyrevex.food.nutrition.search.RecipeSearchDialog;

public class CreateRecipeActivity extends AppCompatActivity implements
        RecipePanelWorker.WorkerCallback, CreateAdapter.Callback, FoodSearchCallback, DialogEditWeight.EditCallback {

    /**
     * Results of InfoRetriever; on SEARCH_ERR the search list stays unset.
     */
    private static final int SEARCH_OK = 1;
    private static final int SEARCH_ERR = -1;
    private DataHelper mDataHelper;
    /**
     * True when no name extra arrived; save inserts once while it is true and then switches to
     * updates.
     */
    private boolean isCreate;
    private ArrayList<Ingredient> mAdapterData;
    private ArrayList<ItemInfo> mSearchData;
    private SparseArray<String> mNames;
    private RecyclerView mIngredients;
    private CreateAdapter mAdapter;
    private RecipePanelWorker mWorker;

    private Handler mHandler = new Handler();
    /**
     * setData needs the names, data and stats of the shared DataHelper, so the check is reposted
     * every 100 ms until it reports settled.
     */
    private Runnable waitData = new Runnable() {
        @Override
        public void run() {
            if (!mDataHelper.isSettled()) {
                mHandler.postDelayed(this, 100);
            } else {
                setData();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataHelper = DataHelper.getInstance(this);
        new InfoRetriever(this).execute();
        // constructData uses mIngredients, which is assigned in onPostResume, so setData relies on
        // the first poll running after the activity has resumed.
        mHandler.post(waitData);
        setContentView(R.layout.activity_create_recipe);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The list view is looked up and given a new vertical layout manager on every resume.
        mIngredients = findViewById(R.id.recipe_rv);
        mIngredients.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Polling stops once the activity is no longer visible. onRestart starts it again when
        // setData has not run yet.
        mHandler.removeCallbacks(waitData);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // mWorker is assigned only in setData, so a null worker means loading never finished and
        // polling must resume.
        if (mWorker == null) mHandler.post(waitData);
    }

    @Override
    public void onSelectFood(ItemInfo item) {
        // The new row starts at Ingredient.initWeight, and the worker gets the same weight so the
        // list and the recipe agree.
        int code = item.code;
        String name = item.zhName;
        Ingredient entry = new Ingredient(code, name);
        mAdapterData.add(entry);
        mAdapter.notifyDataSetChanged();
        mWorker.update(Recipe.CREATE, code, Ingredient.initWeight);
    }

    @Override
    public void add() {
        showSearchDialog();
    }

    @Override
    public void update(int code, int weight) {
        mWorker.update(Recipe.UPDATE, code, weight);
    }

    @Override
    public void del(int code) {
        mWorker.update(Recipe.DELETE, code, 0);
    }

    @Override
    public void weightEdit(int code) {
        showWeightEditDialog(code);
    }

    @Override
    public void exit(boolean changed) {
        // changed picks the message shown; both buttons close the dialog after a 150 ms delay, and
        // only the positive one finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle(getString(R.string.dialog_recipe_exit_title));
        builder.setMessage(getString(changed ? R.string.dialog_recipe_exit_contents
                : R.string.dialog_recipe_exit_confirm));
        builder.setPositiveButton(R.string.dialog_recipe_exit_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        CreateRecipeActivity.this.finish();
                    }
                }, 150);
            }
        });
        builder.setNegativeButton(R.string.dialog_recipe_exit_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 150);
            }
        });
        builder.show();
    }

    @Override
    public void save() {
        Recipe recipe = mWorker.getRecipe();

        // An empty recipe is not stored; the dialog lets the user leave or go back to editing.
        if (recipe.isEmpty()) {
            showEmptyNoticeDialog();
            return;
        }

        String contents = recipe.getStringContents();
        ContentValues values = new ContentValues();
        values.put("name", recipe.name);
        values.put("date", recipe.date);
        values.put("content", contents);
        Uri uri = NutritionContract.RecorderEntry.CONTENT_URI;
        // The first save of a new recipe inserts a row; later saves in this session, and every
        // save of an opened recipe, update the row whose date equals the recipe date, so date
        // serves as the key.
        if (isCreate) {
            getContentResolver().insert(uri, values);
            isCreate = false;
        } else {
            String arg1 = Long.toString(recipe.date);
            getContentResolver().update(NutritionContract.RecorderEntry.CONTENT_URI,
                    values, "date=?", new String[] {arg1});
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle(R.string.dialog_recipe_save_title);
        builder.setMessage(R.string.dialog_recipe_save_contents);
        builder.setPositiveButton(R.string.dialog_recipe_save_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        CreateRecipeActivity.this.finish();
                    }
                }, 150);
            }
        });
        builder.setNegativeButton(R.string.dialog_recipe_save_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 150);
            }
        });
        builder.show();
    }

    private void showEmptyNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle(R.string.dialog_recipe_empty_title);
        builder.setMessage(R.string.dialog_recipe_empty_contents);
        builder.setPositiveButton(R.string.dialog_recipe_empty_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        CreateRecipeActivity.this.finish();
                    }
                }, 150);
            }
        });
        builder.setNegativeButton(R.string.dialog_recipe_empty_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 150);
            }
        });
        builder.show();
    }

    @Override
    public void edit() {
        // The name dialog reports straight to the worker, not to this activity.
        DialogEditName dialog = new DialogEditName();
        dialog.setCallback(mWorker);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        dialog.show(ft, "recipe dialog");
    }

    @Override
    public void changeWeight(int code, int weight) {
        mAdapter.changeWeight(code, weight);
        mWorker.update(Recipe.UPDATE, code, weight);
    }

    private void showWeightEditDialog(int code) {
        DialogEditWeight dialog = new DialogEditWeight();
        dialog.setParams(code, this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        dialog.show(ft, "recipe weight");
    }

    private void showSearchDialog() {
        RecipeSearchDialog dialog = new RecipeSearchDialog();
        // mSearchData stays null until InfoRetriever delivers, and the dialog gets whatever is set
        // at the moment it opens.
        dialog.setParams(mSearchData, this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        dialog.show(ft, "recipe search");
    }

    private void setData() {
        mNames = mDataHelper.mNames;
        Intent intent = getIntent();
        String name = intent.getStringExtra("cyrevex.food.nutrition.combine.name");
        long date = intent.getLongExtra("cyrevex.food.nutrition.combine.date", -1);
        String contents = intent.getStringExtra("cyrevex.food.nutrition.combine.contents");

        // A missing name marks a new recipe, which gets a default name, the current time as its
        // date and empty contents.
        isCreate = name == null;
        name = name == null ? "我的配餐" : name;
        date = date <= 0 ? System.currentTimeMillis() : date;
        contents = contents == null ? "" : contents;

        // The list is built before the worker is created, and mNames must already be set because
        // constructData looks names up in it.
        constructData(contents);

        View panel = findViewById(R.id.recipe_comment_panel);
        mWorker = new RecipePanelWorker(panel, this);
        mWorker.setReferences(name, date, contents, mDataHelper.mData, mDataHelper.mStat);
    }

    /**
     * 根据配餐内容构建初始列表数据
     */
    private void constructData(String ingredients) {
        mAdapterData = new ArrayList<>();
        if (!ingredients.equals("")) {
            // Contents are entries joined by ";" and each has the form code_weight, so
            // "3005000_150;3005012_80" gives two rows of 150 g and 80 g.
            String[] split = ingredients.split(";");
            for (String str : split) {
                String[] each = str.split("_");
                int code = Integer.parseInt(each[0]);
                int weight = Integer.parseInt(each[1]);
                String name = getFoodName(code);
                Ingredient entry = new Ingredient(code, name);
                entry.weight = weight;
                mAdapterData.add(entry);
            }
        }
        mAdapter = new CreateAdapter(mAdapterData, this);
        mIngredients.setAdapter(mAdapter);
    }

    /**
     * 获得食物表中名称，处理种类的命名格式显示
     */
    private String getFoodName(int code) {
        String name;
        // A category code gets a display form: a name equal to "其他" is prefixed with its main
        // category's name and " — ", and "类" is appended when missing.
        if (isSubCode(code)) {
            name = mNames.get(code);
            if (name.equals("其他")) {
                int mainCode = getMainCode(code);
                name = mNames.get(mainCode) + " — " + name;
            }
            if (!name.endsWith("类")) name += "类";
        } else {
            name = mNames.get(code);
        }
        return name;
    }

    private boolean isSubCode(int code) {
        // Example: 3005000 is a sub code; 3000000 is not, since it is also divisible by 1000000;
        // and 3005012 is not, since it is an item.
        return code % 1000 == 0 && code % 1000000 != 0;
    }

    private int getMainCode(int code) {
        // Integer division drops the last six digits: 3005012 gives 3000000.
        return (code / 1000000) * 1000000;
    }

    private void receiveData(ArrayList<ItemInfo> data) {
        // Called on the main thread from onPostExecute, which may happen before or after setData.
        mSearchData = data;
    }

    @Override
    public void onBackPressed() {
        // Back always goes through the exit dialog, worded by whether the worker saw changes.
        boolean isChanged = mWorker.isChanged();
        exit(isChanged);
    }

    private static class InfoRetriever extends AsyncTask<Void, Void, Integer> {

        private ArrayList<ItemInfo> mData;
        /**
         * Held weakly so the task does not keep a closed activity alive.
         */
        private WeakReference<CreateRecipeActivity> mContextRef;

        InfoRetriever(CreateRecipeActivity activity) {
            mContextRef = new WeakReference<>(activity);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            mData = new ArrayList<>();
            SparseArray<String[]> names = new SparseArray<>();
            CreateRecipeActivity activity = mContextRef.get();
            if (activity == null) return SEARCH_ERR;
            Context context = activity.getBaseContext();
            Uri uri = NutritionContract.InfoEntry.CONTENT_URI;
            String[] projection = NutritionContract.InfoEntry.SEARCH_PROJECTION;
            Cursor cursor = context.getContentResolver().query(uri, projection,
                    null, null, null);
            // A null cursor or an empty result leaves the search list unset.
            if (cursor == null) return SEARCH_ERR;
            cursor.moveToFirst();
            if (cursor.getCount() == 0) {
                cursor.close();
                return SEARCH_ERR;
            }
            int tmpCode;
            int code_idx = cursor.getColumnIndex("code");
            int zhName_idx = cursor.getColumnIndex("name_zh");
            int state_idx = cursor.getColumnIndex("state"); // for search
            int alias_idx = cursor.getColumnIndex("alias"); // for search
            int enName_idx = cursor.getColumnIndex("name_en"); // for search
            int enMain_idx = cursor.getColumnIndex("en_main"); // for search
            do {
                tmpCode = cursor.getInt(code_idx);
                // This one code is skipped and produces no search item.
                if (tmpCode == 8_009_001) continue;
                // Every code ending in 000 is also kept as a lookup of its Chinese name, English
                // name and English main name for the category pass below.
                if (tmpCode % 1000 == 0) {
                    names.put(tmpCode, new String[]{
                            cursor.getString(zhName_idx),
                            cursor.getString(enName_idx),
                            cursor.getString(enMain_idx)
                    });
                }
                // Every row that is not skipped, categories included, becomes a search item.
                String name = cursor.getString(zhName_idx);
                String state = cursor.getString(state_idx);
                ItemInfo item = new ItemInfo(tmpCode, ItemInfo.SEARCH, name, state);
                String alias = cursor.getString(alias_idx);
                if (alias != null) item.setAlias(alias);
                String enName = cursor.getString(enName_idx);
                if (enName != null) item.setNameEn(enName);
                String enMain = cursor.getString(enMain_idx);
                if (enMain != null) item.setMainEn(enMain);
                mData.add(item);
            } while (cursor.moveToNext());
            cursor.close();
            // Runs as a second pass after all rows are read, because a category row may come after
            // its items: 3005012 gets the names of 3005000 and 3000000, and a code with no stored
            // entry gets null.
            for (ItemInfo entry : mData) {
                entry.setSubNames(names.get(getSubCode(entry.code)));
                entry.setMainNames(names.get(getMainCode(entry.code)));
            }
            return SEARCH_OK;
        }

        @Override
        protected void onPostExecute(Integer i) {
            CreateRecipeActivity activity = mContextRef.get();
            // Results are dropped on error or when the activity is gone or finishing.
            if (i == SEARCH_ERR || activity == null || activity.isFinishing()) return;
            activity.receiveData(mData);
        }

        private int getSubCode(int code) {
            // Integer division drops the last three digits: 3005012 gives 3005000.
            return (code / 1000) * 1000;
        }

        private int getMainCode(int code) {
            return (code / 1000000) * 1000000;
        }
    }

}
