/*
 * Shows a title-less dialog with one name field and two buttons. onViewCreated wires both buttons:
 * confirm first passes the typed text to the callback given through setCallback. Either button
 * then hides the keyboard, sets mClosing and posts a dismiss to run 200 ms later. onPause reads
 * mClosing, so a screen left within those 200 ms still closes the dialog. onCreate closes a
 * re-created dialog at once.
 */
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
 * Asks for a new recipe name and hands it to the callback on confirm.
 */
public class DialogEditName extends DialogFragment {

    /**
     * Used only as the log tag when hiding the keyboard fails.
     */
    private final String TAG = "DialogEditName";

    /**
     * Package-private, so only classes in this package can implement it and receive the name.
     */
    interface EditCallback {
        void changeTitle(String name);
    }

    /**
     * May be null: confirm then only closes the dialog. It is never saved, so a re-created dialog
     * has none.
     */
    private EditCallback mCallback;
    private TextInputEditText mInput;
    private View mRootView;
    /**
     * Set by either button and read by onPause. It is never reset, because the dialog is closing
     * from then on.
     */
    private boolean mClosing = false;

    /**
     * Has to be called before confirm is tapped, or the typed name is dropped.
     */
    public void setCallback(EditCallback callback) {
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
        // A window feature can only be requested before the window's content is set, so this runs
        // before the layout is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_edit_title, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        mInput = view.findViewById(R.id.recipe_name_input);
        AppCompatButton confirm = view.findViewById(R.id.dialog_ok);
        AppCompatButton cancel = view.findViewById(R.id.dialog_cancel);
        // Created on the main thread in onViewCreated, so it posts the dismiss to the main looper.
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
                if (mCallback != null) {
                    // The text goes out as typed, with no trimming or check, so an empty string is
                    // passed on as well.
                    mCallback.changeTitle(mInput.getText().toString());
                }
                closeKeyboard();
                mClosing = true;
                // Until this runs, the dialog is still showing. If the screen pauses first,
                // onPause dismisses it instead.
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
     * Any failure is only logged, and the dialog still closes afterwards.
     */
    private void closeKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the token of the dialog's root view's window. Flag 0 sets no hide conditions.
            imm.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
