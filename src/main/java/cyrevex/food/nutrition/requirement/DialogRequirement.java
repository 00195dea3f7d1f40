/*
 * Shows a nutrient requirement dialog: a title, two tables built from one TableData, and an
 * explanation text chosen by the nutrient key. The caller creates the fragment and calls setData.
 * Once the view exists, onViewCreated starts the waitData poll, which calls setupView as soon as
 * the data is present. setupView fills the views, wires OK to a delayed dismiss, then picks the
 * amino-acid text or the explanation lines. One handler carries the poll and the dismiss, and
 * onStop, onPause and onDestroyView clear or finish that work.
 */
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
import cyrevex.food.nutrition.view.TableData;
import cyrevex.food.nutrition.view.TableView;

public class DialogRequirement extends DialogFragment {

    /**
     * Shared by both tables; its presence is the only signal the poll checks.
     */
    private TableData mData;
    private String mTitle;
    /**
     * Key that selects the explanation text; every rule calls equals on it, so it must be non-null
     * once setupView runs.
     */
    private String mColName;
    private View mRootView;
    /**
     * Set by the OK tap and read by onPause, so a dismiss still waiting on the handler can be done
     * early.
     */
    private boolean mClosing = false;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. The poll and the pending dismiss share it, which is why one
     * removeCallbacksAndMessages(null) clears both.
     */
    private Handler mHandler = new Handler();
    /**
     * Re-posts itself every 100 ms until mData is set. Only mData is checked, so the title and key
     * must be set in the same setData call. If data never comes, it keeps polling until onStop
     * removes it. A dialog the system re-creates has no data and closes in onCreate.
     */
    private Runnable waitData = new Runnable() {
        @Override
        public void run() {
            if (mData == null) {
                mHandler.postDelayed(this, 100);
            } else {
                setupView();
            }
        }
    };

    /**
     * Only stores the values and touches no view; the running poll picks them up on its next tick,
     * even if this is called after the dialog is shown.
     */
    public void setData(TableData data, String title, String colName) {
        this.mData = data;
        this.mTitle = title;
        this.mColName = colName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The table data cannot be kept, so a dialog the system re-creates closes instead of
        // staying blank.
        if (savedInstanceState != null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before content is added, so the title bar is dropped
        // here, ahead of the inflate; the title goes in dialog_title instead.
        getDialog().getWindow().requestFeature(STYLE_NO_TITLE);
        // attachToRoot is false because the fragment framework adds the returned view itself.
        return inflater.inflate(R.layout.dialog_requirement, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mRootView = view;
        // Posted rather than called directly, so the first check runs on a later turn of the
        // message loop, after onViewCreated has returned.
        mHandler.post(waitData);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes only the poll; a dismiss queued by OK stays pending until onPause or
        // onDestroyView.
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

    /**
     * The same mData goes to both tables, with true for the axis table and false for the values
     * table; the text branch runs after the tables are filled.
     */
    private void setupView() {
        ((TextView) mRootView.findViewById(R.id.dialog_title)).setText(mTitle);
        ((TableView) mRootView.findViewById(R.id.table_axis)).setData(mData, true);
        ((TableView) mRootView.findViewById(R.id.table_values)).setData(mData, false);
        AppCompatButton button = mRootView.findViewById(R.id.dialog_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set at once, while the dismiss itself is queued 150 ms later on the shared
                // handler.
                mClosing = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogRequirement.this.dismiss();
                    }
                }, 150);
            }
        });
        // The nine amino-acid keys get the amino-acid text only; every other key, including
        // "amino", gets the explanation lines.
        if (isAminoAcid()) {
            setupAminoAcids();
        } else {
            setupTableExplanation();
        }
    }

    private void setupTableExplanation() {
        // Each rule that matches appends a newline and its text, so the order of the lines is the
        // order of these checks. For "cho" the energy, AMDR, carbohydrate kcal and EAR rules
        // match, giving "\nE\nAMDR\nCHO\nEAR" before the trim. If no rule matches, the text stays
        // empty.
        String msg = "";
        if (explainScroll()) msg += "\n" + getString(R.string.table_scroll_horizontal);
        if (explainEnergy()) msg += "\n" + getString(R.string.table_e);
        if (explainAMDR()) msg += "\n" + getString(R.string.table_amdr);
        if (mColName.equals("cho")) msg += "\n" + getString(R.string.table_cho_kcal);
        if (explainLipidEnergy()) msg += "\n" + getString(R.string.table_lipid_kcal);
        if (explainEAR()) msg += "\n" + getString(R.string.table_ear);
        if (explainRNI()) msg += "\n" + getString(R.string.table_rni);
        if (explainAI()) msg += "\n" + getString(R.string.table_ai);
        if (explainPI()) msg += "\n" + getString(R.string.table_pi);
        if (explainUL()) msg += "\n" + getString(R.string.table_ul);
        // Removes only the leading newline added by the first match, and leaves the separators
        // between lines.
        msg = msg.replaceFirst("\n", "");
        ((TextView) mRootView.findViewById(R.id.table_desc)).setText(msg);
    }

    /**
     * Fat, saturated fat and four fatty-acid keys; explainEnergy and explainAMDR use the same set
     * plus "cho".
     */
    private boolean explainLipidEnergy() {
        return mColName.equals("fat")
                || mColName.equals("sfa")
                || mColName.equals("la")
                || mColName.equals("ala")
                || mColName.equals("dha")
                || mColName.equals("epa");
    }

    private boolean explainEnergy() {
        return mColName.equals("fat")
                || mColName.equals("sfa")
                || mColName.equals("la")
                || mColName.equals("ala")
                || mColName.equals("dha")
                || mColName.equals("epa")
                || mColName.equals("cho");
    }

    private boolean explainAMDR() {
        return mColName.equals("fat")
                || mColName.equals("sfa")
                || mColName.equals("la")
                || mColName.equals("ala")
                || mColName.equals("dha")
                || mColName.equals("epa")
                || mColName.equals("cho");
    }

    /**
     * The only rule that lists "amino". That key is not in isAminoAcid, so it reaches this
     * explanation path.
     */
    private boolean explainScroll() {
        return mColName.equals("fat")
                || mColName.equals("dha")
                || mColName.equals("epa")
                || mColName.equals("amino")
                || mColName.equals("vitamin_a")
                || mColName.equals("vitamin_b3")
                || mColName.equals("vitamin_c");
    }

    /**
     * "k" and "na" are also in explainPI, so both keys get both lines.
     */
    private boolean explainAI() {
        return mColName.equals("fat")
                || mColName.equals("la")
                || mColName.equals("ala")
                || mColName.equals("dha")
                || mColName.equals("epa")
                || mColName.equals("vitamin_e")
                || mColName.equals("k")
                || mColName.equals("na")
                || mColName.equals("mn")
                || mColName.equals("cl")
                || mColName.equals("f")
                || mColName.equals("cr")
                || mColName.equals("vitamin_k")
                || mColName.equals("vitamin_b5")
                || mColName.equals("choline");
    }

    private boolean explainPI() {
        return mColName.equals("vitamin_c")
                || mColName.equals("k")
                || mColName.equals("na");
    }

    /**
     * Overlaps explainRNI on most keys; "mn", "f" and "choline" are here but not there, while
     * "mg", "vitamin_b1", "vitamin_b2" and "vitamin_b12" are there but not here.
     */
    private boolean explainUL() {
        return mColName.equals("vitamin_a")
                || mColName.equals("vitamin_b3")
                || mColName.equals("vitamin_c")
                || mColName.equals("vitamin_e")
                || mColName.equals("ca")
                || mColName.equals("p")
                || mColName.equals("fe")
                || mColName.equals("se")
                || mColName.equals("cu")
                || mColName.equals("zn")
                || mColName.equals("mn")
                || mColName.equals("i")
                || mColName.equals("f")
                || mColName.equals("mo")
                || mColName.equals("vitamin_d")
                || mColName.equals("vitamin_b6")
                || mColName.equals("vitamin_m")
                || mColName.equals("choline");
    }

    private boolean explainRNI() {
        return mColName.equals("vitamin_a")
                || mColName.equals("vitamin_b1")
                || mColName.equals("vitamin_b2")
                || mColName.equals("vitamin_b3")
                || mColName.equals("vitamin_c")
                || mColName.equals("ca")
                || mColName.equals("p")
                || mColName.equals("mg")
                || mColName.equals("fe")
                || mColName.equals("se")
                || mColName.equals("cu")
                || mColName.equals("zn")
                || mColName.equals("i")
                || mColName.equals("mo")
                || mColName.equals("vitamin_d")
                || mColName.equals("vitamin_b6")
                || mColName.equals("vitamin_b12")
                || mColName.equals("vitamin_m");
    }

    /**
     * Holds the same keys as explainRNI plus "cho", so every RNI key also gets the EAR line,
     * placed first.
     */
    private boolean explainEAR() {
        return mColName.equals("cho")

                || mColName.equals("vitamin_a")
                || mColName.equals("vitamin_b1")
                || mColName.equals("vitamin_b2")
                || mColName.equals("vitamin_b3")
                || mColName.equals("vitamin_c")

                || mColName.equals("ca")
                || mColName.equals("p")
                || mColName.equals("mg")
                || mColName.equals("fe")
                || mColName.equals("se")
                || mColName.equals("cu")
                || mColName.equals("zn")
                || mColName.equals("i")
                || mColName.equals("mo")

                || mColName.equals("vitamin_d")
                || mColName.equals("vitamin_b6")
                || mColName.equals("vitamin_b12")
                || mColName.equals("vitamin_m");
    }

    private boolean isAminoAcid() {
        return mColName.equals("ile")
                || mColName.equals("leu")
                || mColName.equals("lys")
                || mColName.equals("saa")
                || mColName.equals("aaa")
                || mColName.equals("thr")
                || mColName.equals("trp")
                || mColName.equals("val")
                || mColName.equals("his");
    }

    /**
     * Takes the name, ratio and need for the key from AminoAcidData, calling getNeed with 20. The
     * description goes to table_desc. The worked example and ratio text go to dialog_contents,
     * which only this branch makes visible.
     */
    private void setupAminoAcids() {
        String name = AminoAcidData.getAminoAcidName(mColName);
        int ratio = AminoAcidData.getAminoAcidRatio(mColName);
        float need = AminoAcidData.getNeed(mColName, 20);
        String msg = String.format(getString(R.string.amino_table_desc1), name) + "\n" + getString(R.string.amino_table_desc2);
        ((TextView) mRootView.findViewById(R.id.table_desc)).setText(msg);
        String level = String.format(getString(R.string.amino_ratio_desc), name, ratio);
        // Both need * 50 and need are passed to the format; if getNeed gives 2.0, the arguments
        // are 100.0 and 2.0. The ratio text follows after a blank line.
        String example = String.format(getString(R.string.amino_example), need * 50, need) + "\n\n" + level;
        TextView contents = (TextView) mRootView.findViewById(R.id.dialog_contents);
        contents.setVisibility(View.VISIBLE);
        contents.setText(example);
    }
}
