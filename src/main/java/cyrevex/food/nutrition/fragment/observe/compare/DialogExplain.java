/*
 * Shows a titleless dialog with the compare explanation layout and an OK button. A tap on OK posts
 * a delayed dismiss through a handler, and onDestroyView removes anything still queued on that
 * handler, so no dismiss runs after the view is gone.
 */
package cyrevex.food.nutrition.fragment.observe.compare;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import cyrevex.food.nutrition.R;

public class DialogExplain extends DialogFragment {
    /**
     * Created on the thread that builds the fragment, normally the main thread, so the posted
     * dismiss runs on that thread's looper.
     */
    private final Handler mHandler = new Handler();

    public void setContents(String title, String contents) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be removed before the content view is set, which is why this
        // happens while the view is being created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_compare_explain, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatButton ok = view.findViewById(R.id.dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 200 ms delay keeps the button's press state visible before the dialog
                // closes. Only the first tap posts it.
                v.setOnClickListener(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This variant does not throw if the fragment's state has already been
                        // saved by the time the delay ends.
                        dismissAllowingStateLoss();
                    }
                }, 200);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the pending dismiss so that it cannot act on a dialog whose view has been
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
