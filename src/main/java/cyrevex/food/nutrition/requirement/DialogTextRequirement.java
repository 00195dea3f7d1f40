package cyrevex.food.nutrition.requirement;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import cyrevex.food.nutrition.R;

/**
 * Plain-text variant that shows a title and body from setData in the dialog_rank_explain layout
 * once the title is non-empty.
 */
public class DialogTextRequirement extends DialogFragment {

    private View mRootView;
    private Handler mHandler = new Handler();
    /**
     * An empty title means "not set yet", so polling continues every 100 ms while it is empty. If
     * setData passes an empty title, the dialog stays blank until onStop. A null title throws
     * here. A dialog the system re-creates gets its title and contents back in onCreate.
     */
    private Runnable waitData = new Runnable() {
        @Override
        public void run() {
            if (mTitle.equals("")) {
                mHandler.postDelayed(this, 100);
            } else {
                setupViews();
            }
        }
    };
    /**
     * Starts empty so the poll has a non-null value to test before setData runs.
     */
    private String mTitle = "";
    private String mContents = "";
    private boolean mClosing = false;

    public void setData(String title, String contents) {
        this.mTitle = title;
        this.mContents = contents;
    }

    private void setupViews() {
        ((TextView) mRootView.findViewById(R.id.dialog_title)).setText(mTitle);
        ((TextView) mRootView.findViewById(R.id.dialog_contents)).setText(mContents);
        AppCompatButton button = mRootView.findViewById(R.id.dialog_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClosing = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogTextRequirement.this.dismiss();
                    }
                }, 150);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("title", "");
            mContents = savedInstanceState.getString("contents", "");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitle);
        outState.putString("contents", mContents);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(STYLE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_rank_explain, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mRootView = view;
        mHandler.post(waitData);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the poll. A view created again later starts a new poll in onViewCreated.
        mHandler.removeCallbacks(waitData);
    }

    @Override
    public void onPause() {
        super.onPause();
        // OK was tapped just before the screen is left: the dismiss is done now, before the state
        // is saved, and the delayed one then does nothing.
        if (mClosing) dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A dismiss still pending from OK is dropped along with the view.
        mHandler.removeCallbacksAndMessages(null);
    }
}
