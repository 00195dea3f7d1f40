/*
 * Shows a two-column table in a dialog, built from a payload string of the form
 * "Extra_name,value;name,value" and titled by the first array item. The caller passes [title,
 * payload] through setData before show. The array is also saved to and restored from the
 * instance-state bundle so a re-created dialog can rebuild. As in ContentCard, view setup is
 * deferred through a Handler poll until the data is present.
 */
package cyrevex.food.nutrition.fragment.nutrition;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.view.UserRequirementView;

/**
 * 详情对话框
 * 以表格显示附加数据（名称与数值）
 */

public class DialogExtra extends DialogFragment {

    /*======= Step 1: setData ======================================*/
    private String[] mData;
    private Handler mHandler = new Handler();

    /**
     * ContentCard passes its button label and the "Extra" payload here as a two-item array.
     */
    public void setData(String[] data) {
        mData = data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog re-created by the system gets no setData call.
        if (savedInstanceState != null) mData = savedInstanceState.getStringArray("data");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "data" and read back in onCreate, so after re-creation mData is set before
        // the view exists and waitData builds at once.
        outState.putStringArray("data", mData);
    }

    /*======= Step 2: setupViews ======================================*/
    private View mRootView;

    /**
     *         inflate from a xml layout file, without a dialog title
     *
     * @param inflater the LayoutInflater
     * @param container the parent container
     * @param savedInstanceState saved state
     * @return returns a basic View in a assigned layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        // The no-title feature must be requested before the dialog's content is set, which is why
        // it happens here and not in onViewCreated.
        Objects.requireNonNull(window).requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_extra, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        mHandler.post(waitData);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops a pending poll once the dialog is no longer visible.
        mHandler.removeCallbacks(waitData);
    }

    // 等待数据被设置后再构建视图
    private Runnable waitData = new Runnable() {
        public void run() {
            if (mData == null) mHandler.postDelayed(this, 100);
            else setupViews();
        }
    };

    private void setupViews() {
        String titleStr = mData[0];

        // 数据格式："Extra_名称,数值;名称,数值;..."
        String temp = mData[1].replaceFirst("Extra_","");
        // Example: "Extra_A,1;B,2" becomes the entries "A,1" and "B,2", giving titles [A, B] and
        // values [1, 2]. An entry without a comma would throw on ele[1].
        String[] contents = temp.split(";");
        String[] titles = new String[contents.length];
        String[] values = new String[contents.length];
        for (int i = 0; i < contents.length; i++){
            String[] ele = contents[i].split(",");
            titles[i] = ele[0];
            values[i] = ele[1];
        }

        TextView title = mRootView.findViewById(R.id.dialog_title);
        title.setText(titleStr);

        UserRequirementView table = mRootView.findViewById(R.id.dialog_table);
        // A fixed unit label is passed with every table, whatever the payload holds.
        String note = "100g可食部/100ml";
        table.setData(note, titles, values);

        AppCompatButton ok = mRootView.findViewById(R.id.dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal waits 200 ms after the tap before closing.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 200);

            }
        });
    }
}
