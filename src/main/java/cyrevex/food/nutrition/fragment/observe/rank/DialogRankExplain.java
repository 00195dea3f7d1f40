/*
 * Shows a titleless dialog whose title and text are set from rank explanation string resources,
 * with an OK button. OK schedules a dismiss 150 ms later through a handler, and onDestroyView
 * clears that handler's queue so the dismiss never runs after the view is gone.
 */
package cyrevex.food.nutrition.fragment.observe.rank;

import android.os.Bundle;
import android.os.Handler;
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

public class DialogRankExplain extends DialogFragment {
    /**
     * This handler is used only for the delayed dismiss, so clearing all its messages removes only
     * that.
     */
    private final Handler mHandler = new Handler();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_rank_explain, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        // The title and body are filled in code here rather than in the layout.
        TextView title = view.findViewById(R.id.dialog_title);
        title.setText(R.string.rank_explain_title);
        TextView desc = view.findViewById(R.id.dialog_contents);
        desc.setText(R.string.rank_explain_amino_acid);
        AppCompatButton ok = view.findViewById(R.id.dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap schedules the dismiss, 150 ms later.
                v.setOnClickListener(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissAllowingStateLoss();
                    }
                }, 150);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending runnable and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
    }
}
