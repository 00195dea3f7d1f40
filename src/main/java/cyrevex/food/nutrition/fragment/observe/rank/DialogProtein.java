/*
 * Shows a titleless dialog with a table built from TableData("protein"), a hint made of three
 * string resources on separate lines, and an OK button. The OK tap posts one shared dismiss
 * runnable on the dialog's view, and onDestroyView removes that runnable from the same view, so a
 * late dismiss cannot fire after teardown.
 */
package cyrevex.food.nutrition.fragment.observe.rank;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.view.TableData;
import cyrevex.food.nutrition.view.TableView;

public class DialogProtein extends DialogFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_require_protein, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The key "protein" selects which data set TableData loads for the table view.
        TableData data = new TableData("protein");
        TableView tv = view.findViewById(R.id.table);
        tv.setData(data);
        TextView hint = view.findViewById(R.id.table_desc);
        // The three hint strings are joined with newlines into one text, in the order scroll hint,
        // EAR, RNI.
        String msg = getString(R.string.table_scroll_vertical);
        msg += "\n" + getString(R.string.table_ear);
        msg += "\n" + getString(R.string.table_rni);
        hint.setText(msg);
        AppCompatButton ok = view.findViewById(R.id.dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted on the view, with a 150 ms delay before dismissing, so the press state
                // shows first. Only the first tap posts it.
                v.setOnClickListener(null);
                view.postDelayed(mDismiss, 150);
            }
        });
    }

    /**
     * Held in a field so that the same instance can be removed in onDestroyView, and
     * removeCallbacks matches only by identity.
     */
    private final Runnable mDismiss = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };

    @Override
    public void onDestroyView() {
        // Runs before the superclass teardown, using the view the runnable was posted on.
        getView().removeCallbacks(mDismiss);
        super.onDestroyView();
    }
}
