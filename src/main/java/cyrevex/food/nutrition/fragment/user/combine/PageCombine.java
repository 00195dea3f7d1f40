/*
 * Lists saved recipes in a fragment. On each resume it polls every 100 ms until the shared
 * DataHelper reports settled, then queries all recorder rows, builds Recipe objects and installs a
 * new MealAdapter wired to the helper's maps, with itself as callback. As that callback, edit
 * opens CreateRecipeActivity with name, date and contents extras, and delete removes rows by date.
 * Insight loads users from shared preferences and shows a dialog. Share stores the captured
 * bitmap, checks storage permissions, and then either opens a share chooser or explains and
 * requests the permissions.
 */
package cyrevex.food.nutrition.fragment.user.combine;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.muddz.styleabletoast.StyleableToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

import cyrevex.food.nutrition.MonkeyMain;
import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.database.NutritionContract;
import cyrevex.food.nutrition.fragment.user.user.UserInfo;
import cyrevex.food.nutrition.reasoning.DataHelper;

public class PageCombine extends Fragment implements MealAdapter.Callback {
    private RecyclerView mMeals;

    /**
     * Created on the constructing thread's looper. It runs the polling runnable.
     */
    private Handler mHandler = new Handler();
    /**
     * Kept between share() and shareTo(), because the permission dialogs can come in between. It
     * is recycled on a share failure or by recycleBitmap.
     */
    private Bitmap mShareBitmap;
    /**
     * Rebuilt by getUserData on every insight call.
     */
    private SparseArray<UserInfo> mUsers;

    private DataHelper mHelper;

    // polls until the data helper is ready, then loads the meals
    private Runnable waitData = new Runnable() {
        @Override
        public void run() {
            // Once settled, the data is loaded and the runnable stops reposting itself.
            if (mHelper.isSettled())
                getMealFromDatabase();
            else
                mHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the application context, so the helper is not tied to this activity instance.
        mHelper = DataHelper.getInstance(getActivity().getApplicationContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View page = inflater.inflate(R.layout.combine_fragment, container, false);
        return page;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMeals = view.findViewById(R.id.recipe_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getContext(),
                RecyclerView.VERTICAL,
                false);
        mMeals.setLayoutManager(layoutManager);

        final FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.recipe_add);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreateRecipeActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Every resume reloads the rows and replaces the adapter, so changes made in
        // CreateRecipeActivity show up on return.
        mHandler.post(waitData);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Drops any pending poll, so no load starts after the fragment stops.
        mHandler.removeCallbacks(waitData);
    }

    // for share to
    public void shareTo() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "来自「食物书」的食谱信息");
            // getImageUri stores the bitmap in the media store. A null bitmap or a failed insert
            // (Uri.parse of a null path throws) ends in the catch below.
            intent.putExtra(Intent.EXTRA_STREAM, getImageUri(getContext(), mShareBitmap));
            intent.setType("image/*");
            startActivity(Intent.createChooser(intent, "分享食谱信息至..."));
        } catch (Exception e) {
            // Only the failure path frees the bitmap here. After a successful send, recycleBitmap
            // can free it.
            if (mShareBitmap != null)
                mShareBitmap.recycle();
            Log.e("meal", "There's something wrong when create share intent...");
            Log.e("meal", e.getMessage());
            String contents = getString(R.string.toast_share_failed);
            StyleableToast.makeText(getContext(), contents, R.style.Toast).show();
        }
    }

    public void recycleBitmap() {
        if (mShareBitmap != null)
            mShareBitmap.recycle();
    }

    public Uri getImageUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Saves the image with the title "cyrevex" and returns its content URI string, or null if
        // the insert fails.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "cyrevex", null);
        return Uri.parse(path);
    }

    private void checkPermission() {
        int hasWrite = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasRead = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        // Both read and write access are required. Missing either one shows the explanation first
        // instead of requesting directly.
        if (hasWrite != PackageManager.PERMISSION_GRANTED || hasRead != PackageManager.PERMISSION_GRANTED) {
            showExplainDialog();
        }
        else
            shareTo();
    }

    private void requirePermission() {
        // The request goes through the activity, so its result is delivered there with this
        // request code.
        ActivityCompat.requestPermissions(getActivity(), new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, MonkeyMain.PERMISSION_EXTERNAL_STORAGE_RECIPE_SHARE);
    }

    void showExplainDialog()
    {
        // "同意" leads to the permission request, while "拒绝" only closes the dialog and the share
        // goes no further.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DialogTheme);
        builder.setTitle("为什么需要读写外部存储权限");
        builder.setMessage("分享功能将整个界面生成一张图片，这张图片需要暂存于手机外部存储中，然后分享至其他应用。\n\n如果您想继续分享，选择「同意」，将会显示权限申请的对话框。\n\n您也可以选择「拒绝」，分享流程至此结束。");
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requirePermission();
            }
        });
        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void getMealFromDatabase() {
        ArrayList<Recipe> data = new ArrayList<>();
        String[] projection = NutritionContract.RecorderEntry.PROJECTION_ALL;

        Cursor cursor = getActivity().getContentResolver().query(
                NutritionContract.RecorderEntry.CONTENT_URI,
                projection,
                null,
                null,
                null
        );

        if (cursor != null) {
            // With zero rows the loop is skipped. The do-while reads the current first row before
            // moveToNext.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                // Column indexes are looked up once, outside the loop.
                int getDate = cursor.getColumnIndex("date");
                int getName = cursor.getColumnIndex("name");
                int getIcon = cursor.getColumnIndex("icon");
                int getContents = cursor.getColumnIndex("content");
                do {
                    long date = cursor.getLong(getDate);
                    String name = cursor.getString(getName);
                    String contents = cursor.getString(getContents);
                    Recipe recipe = new Recipe(name, date, contents);
                    // If the icon cannot be read, the default icon is used instead.
                    try {
                        int icon = cursor.getInt(getIcon);
                        recipe.icon = icon;
                    } catch (Exception e) {
                        recipe.icon = R.mipmap.meal_default;
                    }
                    data.add(recipe);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // A new adapter is built on each load. The helper's maps are passed by reference.
        MealAdapter adapter = new MealAdapter(data, mHelper.mStat, mHelper.mData, mHelper.mNames, PageCombine.this);
        mMeals.setAdapter(adapter);
    }

    @Override
    public void insight(Recipe recipe) {
        // Users are reread from preferences on each call. They are added in ascending data-key
        // order, which follows the user id.
        getUserData();
        ArrayList<UserInfo> users = new ArrayList<>();
        for (int i = 0; i < mUsers.size(); i++) {
            int key = mUsers.keyAt(i);
            UserInfo info = mUsers.get(key);
            users.add(info);
        }
        // With no saved users, a toast is shown instead of the dialog.
        if (users.size() == 0) {
            String message = getString(R.string.toast_should_add_user_first);
            StyleableToast.makeText(getContext(), message, R.style.Toast).show();
            return;
        }
        DialogInsight dialogInsight = new DialogInsight();
        dialogInsight.setData(recipe, users);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Putting the dialog on the back stack lets Back close it.
        transaction.addToBackStack(null);
        dialogInsight.show(transaction, "insight");
    }

    @Override
    public void share(Bitmap bitmap) {
        mShareBitmap = bitmap;
        // The bitmap is stored before the check, because either path may reach shareTo later.
        checkPermission();
    }

    @Override
    public void edit(Recipe recipe) {
        String name = recipe.name;
        long date = recipe.date;
        // The date goes along with the name and contents; delete also uses the date to find the
        // stored row.
        String contents = recipe.getStringContents();
        Intent intent = new Intent(getActivity(), CreateRecipeActivity.class);
        intent.putExtra("cyrevex.food.nutrition.combine.name", name);
        intent.putExtra("cyrevex.food.nutrition.combine.date", date);
        intent.putExtra("cyrevex.food.nutrition.combine.contents", contents);
        startActivity(intent);
    }

    @Override
    public void delete(Recipe recipe) {
        String[] selectionArgs = new String[] {
                Long.toString(recipe.date)
        };
        // Rows are matched by date, so every row with that date is removed.
        String selection = "date=?";
        getActivity().getContentResolver().delete(
                NutritionContract.RecorderEntry.CONTENT_URI,
                selection,
                selectionArgs
        );
    }

    @Override
    public void showToast() {
        String message = getString(R.string.toast_wait_share);
        StyleableToast.makeText(getContext(), message, R.style.Toast).show();
    }

    private int getDataKey(int pos) {
        // Maps an id to a key spaced by 10000: 0 gives 10000 and 3 gives 40000.
        return 10000 * (pos + 1);
    }

    private void getUserData() {
        mUsers = new SparseArray<>();
        SharedPreferences preferences = getContext().getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
        String userKey = "USER_KEY";
        HashSet<String> keys = (HashSet<String>) preferences.getStringSet(userKey, new HashSet<String>());
        for (String key : keys) {
            // A key like "USER_KEY_3" becomes 3 and then data key 40000. A non-numeric remainder
            // makes parseInt throw NumberFormatException.
            String intKey = key.replace("USER_KEY_", "");
            int userId = Integer.parseInt(intKey);
            int dataKey = getDataKey(userId);

            String saveString = preferences.getString(key, null);
            // Ids listed in the set but with no saved string are skipped.
            if (saveString != null) {
                UserInfo info = new UserInfo();
                info.parseToUserInfo(saveString);
                mUsers.put(dataKey, info);
            }
        }
    }
}
