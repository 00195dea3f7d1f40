/*
 * Drives a recipe summary panel: it wraps a Recipe built from per-food nutrient maps, draws the
 * recipe's totals into detail rows and a general block (weight, energy and a macronutrient bar),
 * and shows how far each value moved since the previous draw. setReferences must run before
 * update, isChanged, getRecipe, changeTitle or the save and exit listeners, because mRecipe stays
 * null until then. Each update passes the stored maps to Recipe.update, then notifyDataChanged
 * switches panel visibility by whether the recipe has items, and showResult redraws and replaces
 * mPrevValues with the new snapshot. Renaming through changeTitle and the edit, save and exit
 * buttons report to WorkerCallback and read or set the recipe's isChanged flag.
 */
package cyrevex.food.nutrition.fragment.user.combine;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import io.github.muddz.styleabletoast.StyleableToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.database.Nutrition;
import cyrevex.food.nutrition.requirement.Unit;
import cyrevex.food.nutrition.view.BarLikeView;

class RecipePanelWorker implements DialogEditName.EditCallback {

    /**
     * Panel states: INIT hides the views in mChangeVisibility and DISPLAY shows them; mState
     * starts at -1, matching neither, so the first notifyStateChanged always applies a visibility.
     */
    private final int INIT = 0;
    private final int DISPLAY = 1;
    private int mState = -1;
    private String mValueFormat = "%.1f";

    /**
     * Kept only to be handed back to Recipe.calcValues and Recipe.update; the same map objects
     * passed to setReferences are stored, not copies.
     */
    private SparseArray<HashMap<String, Float>> mData;
    private SparseArray<HashMap<String, float[]>> mStat;
    private Recipe mRecipe;
    /**
     * Snapshot of the display data from the last draw; the show methods compare against it for the
     * change amounts and arrow icons, and while it is null every change shows as zero.
     */
    private HashMap<String, Float> mPrevValues;
    /**
     * Maps a nutrient column name to four view ids indexed by idx_attr, idx_num, idx_icon and
     * idx_chg; filled once by setupProjection.
     */
    private HashMap<String, int[]> mDetailViews;

    private View mRootView;
    private Context mContext;
    private View mDetails;
    private View mGeneral;
    private WorkerCallback mCallback;

    private TextView mRecipeName;
    /**
     * Views whose visibility follows mState, toggled together by notifyStateChanged.
     */
    private ArrayList<View> mChangeVisibility;

    @Override
    public void changeTitle(String name) {
        mRecipe.name = name;
        mRecipe.isChanged = true;
        mRecipeName.setText(name);
        String toastText = mContext.getString(R.string.toast_recipe_name_changed);
        StyleableToast.makeText(mContext,toastText, R.style.Toast).show();
    }

    public interface WorkerCallback {
        void edit();
        void save();
        void exit(boolean isChanged);
    }

    RecipePanelWorker(View rootView, WorkerCallback callback) {
        mRootView = rootView;
        mContext = rootView.getContext();
        mCallback = callback;
        setupViews();
    }

    private void setupViews() {

        mChangeVisibility = new ArrayList<>();
        mDetailViews = new HashMap<>();
        // Runs first so mDetailViews holds its id arrays before any data can be shown.
        setupProjection();

        // details
        mDetails = mRootView.findViewById(R.id.recipe_details);
        mGeneral = mRootView.findViewById(R.id.recipe_general);
        View detailsContainer = mRootView.findViewById(R.id.recipe_details_container);
        mChangeVisibility.add(detailsContainer);
        mChangeVisibility.add(mGeneral);
        View detailsDescription = mRootView.findViewById(R.id.recipe_details_desc);
        mChangeVisibility.add(detailsDescription);

        // buttons
        AppCompatImageButton edit = mRootView.findViewById(R.id.recipe_edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.edit();
            }
        });
        AppCompatImageButton save = mRootView.findViewById(R.id.recipe_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving clears the flag afterwards, so a second save click with no edit in
                // between shows the not-changed toast.
                if (mRecipe.isChanged) {
                    mCallback.save();
                    mRecipe.isChanged = false;
                }
                else {
                    showNotChangedToast();
                }
            }
        });
        AppCompatImageButton exit = mRootView.findViewById(R.id.recipe_exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host gets the unsaved-changes flag and decides how to exit.
                mCallback.exit(mRecipe.isChanged);
            }
        });

        // name
        mRecipeName = mRootView.findViewById(R.id.recipe_name);


    }

    void setReferences(String name, long id, String desc,
                       SparseArray<HashMap<String, Float>> data,
                       SparseArray<HashMap<String, float[]>> stat) {
        mData = data;
        mStat = stat;
        // A new Recipe replaces any earlier one, so its isChanged flag starts from Recipe's own
        // default.
        mRecipe = new Recipe(name, id, desc);
        mRecipe.calcValues(stat, data);
        mRecipeName.setText(name);
        // mPrevValues is set to the current data before drawing, so the first draw shows zero
        // change everywhere; with an empty recipe nothing is drawn and the panel keeps its state.
        if (mRecipe.getListSize() > 0) {
            mPrevValues = mRecipe.getDisplayData();
            notifyDataChanged();
        }
    }

    /**
     * @return false if there is no change
     */
    boolean isChanged() {
        return mRecipe.isChanged;
    }

    Recipe getRecipe() {
        return mRecipe;
    }

    /**
     * op, foodId and grams are passed through unchanged; their meaning is set by Recipe.update,
     * after which the panel redraws.
     */
    void update(int op, int foodId, int grams) {
        mRecipe.update(op, foodId, grams, mStat, mData);
        notifyDataChanged();
    }

    /**
     * Visibility is settled before the values are written, so an item count dropping to zero hides
     * the panel.
     */
    private void notifyDataChanged() {
        notifyStateChanged();
        showResult();
    }

    private void showResult() {
        HashMap<String, Float> data = mRecipe.getDisplayData();
        showDetails(data);
        showGeneral(data);
        // Replaced only after both sections are drawn, since each compares against the old
        // snapshot.
        mPrevValues = data;
    }

    private void clearDetails() {
        for (String colName : mDetailViews.keySet()) {
            int[] ids = mDetailViews.get(colName);
            assert ids != null;
            TextView labelTV = mDetails.findViewById(ids[idx_attr]);
            TextView numTV = mDetails.findViewById(ids[idx_num]);
            TextView changeTV = mDetails.findViewById(ids[idx_chg]);
            if (colName.equals("amino_acid")) {
                labelTV.setText("");
                numTV.setText("");
                changeTV.setText("");
            }
            else {
                ImageView ivI = mDetails.findViewById(ids[idx_icon]);
                ivI.setImageResource(R.drawable.ic_no_change);
            }

            String name = Nutrition.getName(colName);
            Unit unit = Nutrition.getUnit(colName);
            String unitStr = unit.showName;
            labelTV.setText(name);
            numTV.setText(Integer.toString(0) + unitStr);
            changeTV.setText("—");
        }
    }

    private void clearGeneral() {
        // weight
        TextView weight = mGeneral.findViewById(R.id.item_comment_weight);
        String s = "重量：" + 0 + "g";
        weight.setText(s);
        ImageView weightIcon = mGeneral.findViewById(R.id.item_comment_weight_icon);
        weightIcon.setImageResource(R.drawable.ic_no_change);
        TextView weightUp = mGeneral.findViewById(R.id.item_comment_weight_num);
        weightUp.setText("—");

        // energy
        TextView energy = mGeneral.findViewById(R.id.item_comment_energy);
        s = "能量：" + 0 + "kcal";
        energy.setText(s);
        ImageView energyIcon = mGeneral.findViewById(R.id.item_comment_energy_icon);
        energyIcon.setImageResource(R.drawable.ic_no_change);
        TextView energyUp = mGeneral.findViewById(R.id.item_comment_energy_num);
        energyUp.setText("—");

        // bar
        BarLikeView bar = mGeneral.findViewById(R.id.recipe_bar);
        bar.setVisibility(View.INVISIBLE);

    }

    /**
     * Draws every detail row except amino_acid, whose views are filled separately below from the
     * recipe's lacking amino acid.
     */
    private void showDetails(HashMap<String, Float> data) {

        for (String colName : mDetailViews.keySet()) {
            if (colName.equals("amino_acid")) {
                continue;
            }
            int[] ids = mDetailViews.get(colName);
            assert ids != null;
            TextView labelTV = mDetails.findViewById(ids[idx_attr]);
            TextView numTV = mDetails.findViewById(ids[idx_num]);
            TextView changeTV = mDetails.findViewById(ids[idx_chg]);

            String name = Nutrition.getName(colName);
            // A leading asterisk marks columns the recipe reports as estimated values.
            if (mRecipe.isEstValue(colName)) {
                name = "*" + name;
            }
            labelTV.setText(name);

            Log.e("Monkey", "RPWorker - colName: " + colName);
            assert data.get(colName) != null;
            float curr = data.get(colName);
            String str = getStringValue(colName, curr);
            numTV.setText(str);
            // The stored snapshot must hold every column key, otherwise requireNonNull throws.
            // Example: prev 12.0, curr 9.5 gives a change of 2.5 in the column's unit and the down
            // icon.
            float prev = mPrevValues == null ? curr : Objects.requireNonNull(mPrevValues.get(colName));
            float abs = Math.abs(prev - curr);
            str = getStringValue(colName, abs);
            changeTV.setText(str);

            ImageView ivI = mDetails.findViewById(ids[idx_icon]);
            // Equal values, including the first draw when prev was set to curr, get the no-change
            // icon.
            if (prev > curr) {
                ivI.setImageResource(R.drawable.ic_down);
            } else if (prev < curr) {
                ivI.setImageResource(R.drawable.ic_up);
            } else {
                ivI.setImageResource(R.drawable.ic_no_change);
            }

        }

        TextView aALackLabel = mDetails.findViewById(R.id.amino_acid_lack);
        TextView aAName = mDetails.findViewById(R.id.amino_acid);
        String lackName = mRecipe.getLackAminoAcid();
        // An empty name means no amino acid is lacking, so both texts are blanked rather than
        // showing the label with no name.
        if (lackName.equals("")) {
            aALackLabel.setText("");
            aAName.setText("");
        } else {
            aALackLabel.setText("缺乏");
            aAName.setText(lackName);
        }
    }

    private void showGeneral(HashMap<String, Float> data) {
        // weight
        TextView weight = mGeneral.findViewById(R.id.item_comment_weight);
        // Weight is shown with one decimal, but its change is truncated to an int: prev 150.7,
        // curr 100.0 shows "50".
        float currWeight = Objects.requireNonNull(data.get("weight"));
        String s = "重量：" + String.format(mValueFormat, currWeight) + "g";
        weight.setText(s);
        TextView weightUp = mGeneral.findViewById(R.id.item_comment_weight_num);
        float prevWeight = mPrevValues == null ? currWeight : Objects.requireNonNull(mPrevValues.get("weight"));
        s = Integer.toString((int) Math.abs(prevWeight - currWeight));
        weightUp.setText(s);
        ImageView weightIcon = mGeneral.findViewById(R.id.item_comment_weight_icon);
        if (currWeight > prevWeight) {
            weightIcon.setImageResource(R.drawable.ic_up);
        } else if (currWeight < prevWeight) {
            weightIcon.setImageResource(R.drawable.ic_down);
        } else {
            weightIcon.setImageResource(R.drawable.ic_no_change);
        }

        // energy
        TextView energy = mGeneral.findViewById(R.id.item_comment_energy);
        // Energy and its change are both truncated by the int cast, so 99.9 kcal shows as 99.
        float currEnergy = Objects.requireNonNull(data.get("energy_kcal"));
        s = "能量：" + (int) currEnergy + "kcal";
        energy.setText(s);
        TextView energyUp = mGeneral.findViewById(R.id.item_comment_energy_num);
        float prevEnergy = mPrevValues == null ? currEnergy : Objects.requireNonNull(mPrevValues.get("energy_kcal"));
        s = Integer.toString((int) Math.abs(prevEnergy - currEnergy));
        energyUp.setText(s);
        ImageView energyIcon = mGeneral.findViewById(R.id.item_comment_energy_icon);
        if (currEnergy > prevEnergy) {
            energyIcon.setImageResource(R.drawable.ic_up);
        } else if (currEnergy < prevEnergy) {
            energyIcon.setImageResource(R.drawable.ic_down);
        } else {
            energyIcon.setImageResource(R.drawable.ic_no_change);
        }

        // bar
        float water = Objects.requireNonNull(data.get("water"));
        float protein = Objects.requireNonNull(data.get("protein"));
        float fat = Objects.requireNonNull(data.get("fat"));
        float cho = Objects.requireNonNull(data.get("cho"));
        // Each bar segment is that component's share of the four-part sum. Example: protein 10,
        // fat 5, cho 25, water 60 gives total 100 and segments 10, 5, 25, 60; the format strings
        // follow the same order as barData.
        float total = water + protein + fat + cho;
        BarLikeView bar = mGeneral.findViewById(R.id.recipe_bar);
        bar.setVisibility(View.VISIBLE);
        String[] format = {"蛋白质 %.1f", "脂类 %.1f", "CHO %.1f", "水分 %.1f"};
        float[] barData = {protein / total * 100, fat / total * 100, cho / total * 100, water / total * 100};
        bar.setData(format, barData);
    }

    /**
     * Formats a value with its column's unit, rescaling mass units so the number stays readable.
     */
    private String getStringValue(String colName, float num) {
        Unit unit = Nutrition.getUnit(colName);
        // Zero skips rescaling and formatting and gives a bare "0" plus the unit name.
        if (num == 0) {
            return 0 + unit.showName;
        } else if (unit.equals(Unit.G) || unit.equals(Unit.MG) || unit.equals(Unit.UG)) {
            // Below 0.5 the value is multiplied by 1000 and moved to the unit from getSmaller, so
            // 0.3 g becomes "300.0" plus that unit's name; above 800 it is divided by 1000 and
            // moved to the unit from getBigger, so 1200 mg becomes "1.2". Values of exactly 0.5 or
            // 800 stay as they are.
            if (num < 0.5) {
                num *= 1000;
                unit = unit.getSmaller(unit);
            } else if (num > 800) {
                num /= 1000;
                unit = unit.getBigger(unit);
            }
        }
        return String.format(mValueFormat, num) + unit.showName;
    }

    private void notifyStateChanged() {
        // A null recipe or one with no items counts as INIT; views are touched only when the state
        // actually changes.
        int targetState = mRecipe == null || mRecipe.getListSize() == 0 ? INIT : DISPLAY;
        if (mState != targetState) {
            mState = targetState;
            int visibility = mState == DISPLAY ? View.VISIBLE : View.GONE;
            for (View v: mChangeVisibility) {
                v.setVisibility(visibility);
            }
        }
    }

    private void showNotChangedToast(){
        String toastText = mContext.getString(R.string.toast_recipe_not_changed);
        StyleableToast.makeText(mContext,toastText, R.style.Toast).show();
    }

    /**
     * Slot positions inside each int[4] of mDetailViews; setupProjection writes with them and the
     * show methods read with them, so both must agree.
     */
    private final int idx_attr = 0;
    private final int idx_num = 1;
    private final int idx_icon = 2;
    private final int idx_chg = 3;

    /**
     * Keys are nutrient column names, the same keys looked up in the recipe's display data and
     * passed to Nutrition.getName and getUnit.
     */
    private void setupProjection() {
        int[] protein = new int[4];
        protein[idx_attr] = R.id.protein;
        protein[idx_num] = R.id.protein_num;
        protein[idx_icon] = R.id.protein_icon;
        protein[idx_chg] = R.id.protein_change;
        mDetailViews.put("protein", protein);

        int[] score = new int[4];
        score[idx_attr] = R.id.score;
        score[idx_num] = R.id.score_num;
        score[idx_icon] = R.id.score_icon;
        score[idx_chg] = R.id.score_change;
        mDetailViews.put("score", score);

        int[] aminoAcid = new int[4];
        aminoAcid[idx_attr] = R.id.amino_acid_lack;
        aminoAcid[idx_num] = R.id.amino_acid;
        // The amino_acid row has no icon view, which is why showDetails skips it in the loop and
        // never reads this slot.
        aminoAcid[idx_icon] = -1;// 没有
        aminoAcid[idx_chg] = R.id.amino_acid_2;
        mDetailViews.put("amino_acid", aminoAcid);

        int[] fat = new int[4];
        fat[idx_attr] = R.id.lipid;
        fat[idx_num] = R.id.lipid_num;
        fat[idx_icon] = R.id.lipid_icon;
        fat[idx_chg] = R.id.lipid_change;
        mDetailViews.put("fat", fat);

        int[] sfa = new int[4];
        sfa[idx_attr] = R.id.sfa;
        sfa[idx_num] = R.id.sfa_num;
        sfa[idx_icon] = R.id.sfa_icon;
        sfa[idx_chg] = R.id.sfa_change;
        mDetailViews.put("sfa_weight", sfa);

        int[] la = new int[4];
        la[idx_attr] = R.id.la;
        la[idx_num] = R.id.la_num;
        la[idx_icon] = R.id.la_icon;
        la[idx_chg] = R.id.la_change;
        mDetailViews.put("la_weight", la);

        int[] cho = new int[4];
        cho[idx_attr] = R.id.cho;
        cho[idx_num] = R.id.cho_num;
        cho[idx_icon] = R.id.cho_icon;
        cho[idx_chg] = R.id.cho_change;
        mDetailViews.put("cho", cho);

        int[] fiber = new int[4];
        fiber[idx_attr] = R.id.fiber;
        fiber[idx_num] = R.id.fiber_num;
        fiber[idx_icon] = R.id.fiber_icon;
        fiber[idx_chg] = R.id.fiber_change;
        mDetailViews.put("dietary_fiber", fiber);
    }
}
