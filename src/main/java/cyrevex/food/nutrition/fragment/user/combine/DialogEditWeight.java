package cyrevex.food.nutrition.fragment.user.combine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;

import cyrevex.food.nutrition.R;

/**
 * Asks for a weight in grams for the food or category with the given code. Empty input and 0 get
 * the zero message, more than MAX_WEIGHT the too-much message, and the dialog stays open.
 */
public class DialogEditWeight extends DialogFragment {

    private final String TAG = "DialogEditWeight";

    /**
     * The same cap as the add button of the recipe list.
     */
    private static final int MAX_WEIGHT = 2500;

    public interface EditCallback {
        void changeWeight(int code, int weight);
    }

    private EditCallback mCallback;
    private int mCode;
    private TextInputEditText mInput;
    private View mRootView;
    private boolean mClosing = false;

    public void setParams(int code, EditCallback callback) {
        mCode = code;
        mCallback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback cannot be kept, so a dialog the system re-creates closes instead of taking
        // input that goes nowhere.
        if (savedInstanceState != null) dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A button was tapped just before the screen is left: the dismiss is done now, before the
        // state is saved, and the delayed one then does nothing.
        if (mClosing) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_recipt_edit_weight, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        mInput = view.findViewById(R.id.recipe_weight_input);
        AppCompatButton confirm = view.findViewById(R.id.dialog_ok);
        AppCompatButton cancel = view.findViewById(R.id.dialog_cancel);
        final Handler handler = new Handler();
        final Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        };
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int weight = validateWeight(mInput.getText().toString());
                if (weight <= 0) {
                    return;
                }
                if (mCallback != null) {
                    mCallback.changeWeight(mCode, weight);
                }
                closeKeyboard();
                mClosing = true;
                handler.postDelayed(dismiss, 200);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                mClosing = true;
                handler.postDelayed(dismiss, 200);
            }
        });
    }

    /**
     * The weight typed, or -1 after marking the field with the reason it is refused.
     */
    private int validateWeight(String s) {
        int weight = 0;
        try {
            weight = Integer.parseInt(s);
        } catch (Exception ignored) {
            // Empty text counts as 0; digits beyond int range count as too much.
            if (s.length() > 0) weight = Integer.MAX_VALUE;
        }
        if (weight <= 0) {
            mInput.setError(getString(R.string.dialog_edit_weight_zero));
            return -1;
        }
        if (weight > MAX_WEIGHT) {
            mInput.setError(getString(R.string.dialog_edit_weight_too_much));
            return -1;
        }
        return weight;
    }

    private void closeKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
