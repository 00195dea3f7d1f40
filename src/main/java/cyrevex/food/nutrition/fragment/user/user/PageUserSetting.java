/*
 * Fragment that lists the stored user profiles in a RecyclerView and keeps them in the
 * "USER_PREFERENCES" shared preferences. Each profile is a string from parseToPreferenceString
 * saved under "USER_KEY_n", and the set "USER_KEY" holds those names. On first run getUserData
 * writes a sample user, then loads every entry into mUsers at index (n + 1) * UserAdapter.MASK. As
 * UserInfoCallback it saves or removes profiles sent from DialogUserEdit, opened by the add
 * button, or from the adapter, and notifies the adapter. As ShareCallback it takes a bitmap,
 * checks storage permissions, explains them if needed, then offers it through a share chooser.
 */
package cyrevex.food.nutrition.fragment.user.user;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.muddz.styleabletoast.StyleableToast;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

import cyrevex.food.nutrition.MonkeyMain;
import cyrevex.food.nutrition.R;

public class PageUserSetting extends Fragment implements UserInfoCallback, ShareCallback
{
    private final String TAG = "PageUser";

    /**
     * Keyed by getDataKey. A removal clears both index and index + 1 and reports two removed rows.
     */
    private SparseArray<UserInfo> mUsers;

    private UserAdapter mAdapter;

    /**
     * Kept between shareBitmap and shareTo, because a permission dialog can come in between.
     */
    private Bitmap mShareBitmap;

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.user_setting, container, false);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView mUserRV = view.findViewById(R.id.user_rv);
        mUserRV.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Must run before the adapter is built, because the adapter receives this mUsers instance,
        // and receiveUserInfo later changes that same instance.
        getUserData();
        mAdapter = new UserAdapter(mUsers, this, this, getChildFragmentManager());
        mUserRV.setAdapter(mAdapter);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(200);
        animator.setRemoveDuration(200);
        animator.setChangeDuration(200);
        mUserRV.setItemAnimator(animator);

        // Captures the fragment, because inside the anonymous listener this would be the listener.
        PageUserSetting callback = this;

        FloatingActionButton add = view.findViewById(R.id.user_add_bt);
        add.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // No setUserInfo call, so the dialog creates a new user with a fresh key.
                DialogUserEdit fragment = new DialogUserEdit();
                fragment.setCallback(callback);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // Put on the back stack, so Back pops the dialog's transaction.
                transaction.addToBackStack(null);
                fragment.show(transaction, "dialog");
            }
        });
    }

    /**
     * USER_INIT defaults to true, so the first run adds a sample user. With no stored counter, its
     * key is -1 + 1 = 0, its name is "USER_KEY_0" and its index is MASK. The counter, flag, entry
     * and key set are written in one commit.
     */
    private void getUserData()
    {
        mUsers = new SparseArray<>();
        SharedPreferences mSharedPreferences =
                getContext()
                        .getSharedPreferences(
                                "USER_PREFERENCES",
                                Context.MODE_PRIVATE);

        if(mSharedPreferences.getBoolean("USER_INIT", true)) {
            // 初始化！
            SharedPreferences counterPreferences =
                    getContext()
                            .getSharedPreferences(
                                    "USER_PREFERENCES",
                                    Context.MODE_PRIVATE);

            int counter = counterPreferences.getInt("USER_COUNTER", -1) + 1;

            SharedPreferences.Editor counterEditor = counterPreferences.edit();
            counterEditor.putInt("USER_COUNTER", counter);
            counterEditor.putBoolean("USER_INIT", false);
            UserInfo initUser = new UserInfo();
            initUser.setName("示例用户").setAge(35).setKey(counter).setALevel(1)
                    .setSex(true).setIconRes(R.mipmap.avatar_adult_f2);
            String keyName = "USER_KEY_" + initUser.mKey;
            String value   = initUser.parseToPreferenceString();
            HashSet<String> keySet =
                    new HashSet<>(mSharedPreferences.getStringSet("USER_KEY", new HashSet<String>()));
            keySet.add(keyName);

            counterEditor.putString(keyName, value);
            counterEditor.putStringSet("USER_KEY", keySet);

            boolean result = counterEditor.commit();
            String  msg    = getString(R.string.toast_user_updated);
            if(result) {
                StyleableToast.makeText(getContext(), msg, R.style.Toast).show();
            }
        }

        // The set's iteration order is arbitrary, but SparseArray keeps its keys sorted, so rows
        // follow the key numbers.
        Set<String> keySet = mSharedPreferences.getStringSet("USER_KEY", new HashSet<String>());
        for(String keyName : keySet) {
            // 先定位排序位
            int index = Integer.parseInt(keyName.replace("USER_KEY_", ""));

            // 确定排入索引
            index = getDataKey(index);

            String value = mSharedPreferences.getString(keyName, null);
            // A name in the set with no stored string is skipped.
            if(value != null) {
                UserInfo info = new UserInfo();
                info.parseToUserInfo(value);
                mUsers.put(index, info);
            }
        }
    }

    /**
     * A removal drops the name from the key set, the stored string and two rows. A save adds the
     * name and inserts a row only for an unknown key, then stores the string and entry in both
     * cases. A full refresh follows 300 ms later, after the 200 ms item animations. Any exception
     * is logged, and no toast is shown.
     */
    @Override
    public void receiveUserInfo(UserInfo info, boolean isRemove)
    {
        try {
            SharedPreferences counterPreferences =
                    getContext()
                            .getSharedPreferences(
                                    "USER_PREFERENCES",
                                    Context.MODE_PRIVATE);

            SharedPreferences.Editor counterEditor = counterPreferences.edit();

            String keyName = "USER_KEY_" + info.mKey;
            String value   = info.parseToPreferenceString();

            // A copy: the set that preferences return must not be changed in place.
            HashSet<String> keySet =
                    new HashSet<>(counterPreferences.getStringSet("USER_KEY", new HashSet<String>()));

            if(isRemove) {
                keySet.remove(keyName);
                counterEditor.remove(keyName);

                int index = getDataKey(info.mKey);
                // The position must be read before the removals, because notifyItemRangeRemoved
                // needs it.
                int where = mUsers.indexOfKey(index);
                mUsers.remove(index);
                mUsers.remove(index + 1);

                mAdapter.notifyItemRangeRemoved(where, 2);
            } else {
                if(!keySet.contains(keyName)) {
                    // 新条目
                    keySet.add(keyName);
                    int index = getDataKey(info.mKey);
                    mUsers.put(index, info);

                    // Read after the put, when the new key has its sorted position.
                    int where = mUsers.indexOfKey(index);
                    mAdapter.notifyItemInserted(where);
                }
                counterEditor.putString(keyName, value);
                int index = getDataKey(info.mKey);

                // For a known key, this replaces the entry at the same index.
                mUsers.put(index, info);
            }

            // 缓冲完成后更新列表
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mAdapter.notifyDataSetChanged();
                }
            }, 300);
            // Written after either branch, so additions and removals both reach storage in the
            // single commit below.
            counterEditor.putStringSet("USER_KEY", keySet);
            boolean result = counterEditor.commit();

            String msg = getString(R.string.toast_user_updated);
            // commit is synchronous, and the toast appears only if it reports success.
            if(result) {
                StyleableToast.makeText(getContext(), msg, R.style.Toast).show();

            }
        } catch(Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void shareBitmap(Bitmap bmp)
    {
        mShareBitmap = bmp;
        checkPermission();
    }

    @Override
    public void showToast()
    {
        String msg = getString(R.string.toast_wait_share);
        StyleableToast.makeText(getContext(), msg, R.style.Toast).show();
    }

    /**
     * Sends the image as a stream together with a line of text through a chooser. On any failure
     * the bitmap is recycled and a toast is shown. On success the bitmap stays for recycleBitmap.
     */
    public void shareTo()
    {
        try {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);

            share.putExtra(Intent.EXTRA_TEXT, "来自「食物书」的营养素需求信息");

            share.putExtra(Intent.EXTRA_STREAM, getImageUri(getContext(), mShareBitmap));

            share.setType("image/*");
            startActivity(Intent.createChooser(share, "分享用户信息至..."));
        } catch(Exception e) {
            if(mShareBitmap != null) {
                mShareBitmap.recycle();
            }
            Log.e(TAG, "There's something wrong when create share intent...");
            Log.e(TAG, e.getMessage());
            String msg = getString(R.string.toast_share_failed);
            StyleableToast.makeText(getContext(), msg, R.style.Toast).show();
        }
    }

    public void recycleBitmap()
    {
        if(mShareBitmap != null) {
            mShareBitmap.recycle();
        }
    }

    public Uri getImageUri(Context inContext, Bitmap inImage)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage saves the bitmap into the shared image store and returns its URI as a
        // string; a failure here surfaces as an exception handled in shareTo.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "share_image", null);
        return Uri.parse(path);
    }

    private void checkPermission()
    {
        int check_write = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int check_read  = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        // Both permissions must be granted; otherwise the explanation dialog is shown first.
        if(check_write == PackageManager.PERMISSION_GRANTED && check_read == PackageManager.PERMISSION_GRANTED) {
            shareTo();
        } else {
            showExplainDialog();
        }
    }

    private void requirePermission()
    {
        // The result goes to the activity, keyed by
        // MonkeyMain.PERMISSION_EXTERNAL_STORAGE_USER_SHARE, not to this fragment.
        ActivityCompat.requestPermissions(
                getActivity(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                MonkeyMain.PERMISSION_EXTERNAL_STORAGE_USER_SHARE);
    }

    /**
     * "Agree" requests the permissions; "refuse" only closes the dialog and ends sharing there.
     */
    void showExplainDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.DialogTheme);
        alert.setTitle("为什么需要读写外部存储权限");
        alert.setMessage("分享功能将整个界面生成一张图片，这张图片需要暂存于手机外部存储中，然后分享至其他应用。\n\n如果您想继续分享，选择「同意」，将会显示权限申请的对话框。\n\n您也可以选择「拒绝」，分享流程至此结束。");
        alert.setPositiveButton("同意", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                requirePermission();
            }
        });
        alert.setNegativeButton("拒绝", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Key 0 maps to MASK and key 2 to 3 * MASK. The + 1 keeps key 0 off index 0.
     */
    private int getDataKey(int i)
    {
        return (i + 1) * UserAdapter.MASK;
    }


}
