/*
 * Shows a side-by-side nutrient comparison of two foods, where each side holds either a single
 * item or a category (a code divisible by 1000), and can share the comparison as one image. The
 * waitData runnable polls DataHelper until its tables exist, then wires the controls and redraws
 * once both codes are set. The search dialog, the dice, the state dialog and the weight dialog
 * only change the shared fields (codes, states, multipliers, isFirst) and then re-post waitData to
 * redraw. Drawing runs through displayResult: values come from getValue, are formatted by
 * getStringValues and are scaled to 0..1 bars by getRatios. Sharing checks storage permission,
 * hides the controls, screenshots two views, stores the image and opens a chooser.
 */
package cyrevex.food.nutrition.fragment.observe.compare;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.muddz.styleabletoast.StyleableToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import cyrevex.food.nutrition.MonkeyMain;
import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.database.Nutrition;
import cyrevex.food.nutrition.display.util.DialogDisplayExplain;
import cyrevex.food.nutrition.fragment.Constants;
import cyrevex.food.nutrition.fragment.user.combine.DialogEditWeight;
import cyrevex.food.nutrition.reasoning.DataHelper;
import cyrevex.food.nutrition.requirement.Unit;
import cyrevex.food.nutrition.search.CompareSearchDialog;
import cyrevex.food.nutrition.search.FoodSearchCallback;
import cyrevex.food.nutrition.search.ItemInfo;
import cyrevex.food.nutrition.view.CompareBarView;

/**
 * Receives three kinds of callback: picked foods from the search dialog (onSelectFood), state
 * changes from DialogState (onStateChanged) and weights from DialogEditWeight (changeWeight). All
 * three write to the same per-side fields that the drawing methods read.
 */
public class CompareFragment extends Fragment implements FoodSearchCallback, StateChangedCallback, DialogEditWeight.EditCallback {

    private View mRootView;
    /**
     * Controls that displayResult shows again on every redraw. poseShareView hides them for the
     * screenshot and recoverShareView shows them again. The list is cleared at each redraw, so it
     * only ever holds views from the latest draw.
     */
    private ArrayList<View> mPoseHideViews;

    private DataHelper mDataHelper;
    /**
     * Item code to a map of column name to value. A missing column is reported as -1 by getValue.
     */
    private SparseArray<HashMap<String, Float>> mData;
    /**
     * Category code to a map of column name to a flat float array of five states times four stats.
     * For example, the count for state_cooked sits at 4 * 4 + 3 = 19.
     */
    private SparseArray<HashMap<String, float[]>> mStat;
    private SparseArray<String> mNames;
    private SparseArray<String> mAliases;

    /**
     * Estimates for columns an item lacks, loaded per side in displayResult. They stay null when
     * that side is a category.
     */
    private HashMap<String, Float> mMissingValues1;
    private HashMap<String, Float> mMissingValues2;

    /**
     * INIT marks a side with no food chosen. The idx_ values are offsets inside each state's block
     * of stat_size floats in an mStat array.
     */
    private final int INIT = -1, idx_max = 0, idx_min = 1, idx_sum = 2, idx_cnt = 3;
    private final int stat_size = 4;
    private final int state_size = 5;
    /**
     * State indices, which also select a block in the mStat arrays. state_all is block 0.
     */
    private final int state_all = 0, state_fresh = 1, state_raw_dried = 2, state_dried = 3, state_cooked = 4;

    private int mFoodCode1 = INIT, mFoodCode2 = INIT;
    private int mFoodState1 = state_all, mFoodState2 = state_all;
    /**
     * Weight scale per side, equal to the chosen grams / defaultWeight. It is reset to 1 whenever
     * that side's food is re-picked.
     */
    private float mFood1Multiplier = 1, mFood2Multiplier = 1;
    /**
     * Base weight in grams. Values are treated as per 100 g, so 250 g gives a multiplier of 2.5.
     */
    private float defaultWeight = 100;

    private final int PROTEIN = 0, LIPID = 1, CHO = 2, VITAMIN = 3, ELEMENT = 4;
    private final int NOT_FOUND = -1;

    // to mark which button is clicked : left food 1 = true, right food 2 = false
    private boolean isFirst = true;

    private final String TAG = "CompareFragment";

    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared DataHelper is obtained with the application context, so it is not tied to
        // this fragment's activity.
        mDataHelper = DataHelper.getInstance(getActivity().getApplicationContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.compare_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;

        mPoseHideViews = new ArrayList<>();

        // Drawing waits for the data on the handler instead of blocking, because DataHelper may
        // still be loading.
        mHandler.post(waitData);
    }

    /**
     * Doubles as the redraw routine: onStateChanged and changeWeight re-post it. Each run after
     * the data arrives re-attaches every listener and redraws only when both sides are chosen.
     * While data is missing it asks DataHelper to fetch again if the load looks failed, then
     * retries every 100 ms.
     */
    private Runnable waitData = new Runnable() {
        @Override
        public void run() {
            if (mDataHelper.mData == null) {
                if (mDataHelper.possibleFailed()) mDataHelper.fetchAgain();
                mHandler.postDelayed(this, 100);
            } else {
                // These are shared references, not copies, so later changes inside DataHelper are
                // visible here.
                mData = mDataHelper.mData;
                mStat = mDataHelper.mStat;
                mNames = mDataHelper.mNames;
                mAliases = mDataHelper.mAliases;
                setupDice();
                setupFoodItem();
                setupFab();
                if (mFoodCode1 != INIT && mFoodCode2 != INIT) {
                    displayResult();
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupDice() {
        // One full turn about the image centre, played once.
        final RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(500);
        rotate.setRepeatCount(0);
        final ImageView dice = mRootView.findViewById(R.id.dice);
        dice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dice.startAnimation(rotate);
                // The pick runs at 400 ms, just before the 500 ms spin ends, so the result dialog
                // appears as the spin finishes.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        randomSearch();
                    }
                }, 400);
            }
        });
    }

    private void setupFoodItem() {
        View left = mRootView.findViewById(R.id.compare_food_1);
        View left_below = left.findViewById(R.id.compare_left);
        left_below.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFirst must be set before the dialog opens, because onSelectFood uses it to
                // decide which side receives the chosen code.
                isFirst = true;
                showSearchDialog();
            }
        });

        View right = mRootView.findViewById(R.id.compare_food_2);
        View right_below = right.findViewById(R.id.compare_right);
        right_below.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFirst = false;
                showSearchDialog();
            }
        });
    }

    private void setupFab() {
        FloatingActionButton share = mRootView.findViewById(R.id.compare_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission();
            }
        });
    }

    @Override
    public void onSelectFood(ItemInfo item) {
        int code = item.code;
        // A pick replaces only the side that opened the dialog. The other side keeps its code,
        // state and weight.
        if (isFirst) mFoodCode1 = code;
        else mFoodCode2 = code;
        onFoodChanged(true);
    }

    /**
     * isUserOperate true means a search pick: only the side named by isFirst gets a toast, a reset
     * state and weight. False means a dice pick: both sides are refreshed without a toast. Either
     * way, every side with a code gets its header redrawn.
     */
    private void onFoodChanged(boolean isUserOperate) {
        String change_food_template = getString(R.string.toast_compare_change_food);
        if (mFoodCode1 != INIT) {
            View left = mRootView.findViewById(R.id.compare_food_1);
            setupFoodItemView(left, mFoodCode1, getFoodItemName(mFoodCode1));
            if (isUserOperate && isFirst) {
                String foodName = getRandomDialogFoodName(mFoodCode1);
                String result = String.format(change_food_template, foodName);
                StyleableToast.makeText(getContext(), result, R.style.Toast).show();
            }
            if (!isUserOperate || isFirst) {
                // For a category this picks the state with the most items. For an item the state
                // is left unchanged, since getValue ignores the state for items.
                findPropState(mFoodCode1);
                mFood1Multiplier = 1;
                // Passing the side's current state shows no toast (the state is unchanged), but it
                // still re-posts waitData when both sides are set. That is how a new food gets
                // drawn.
                onStateChanged(mFoodCode1, mFoodState1);
            }
        }
        if (mFoodCode2 != INIT) {
            View right = mRootView.findViewById(R.id.compare_food_2);
            setupFoodItemView(right, mFoodCode2, getFoodItemName(mFoodCode2));
            if (isUserOperate && !isFirst) {
                String foodName = getRandomDialogFoodName(mFoodCode2);
                String result = String.format(change_food_template, foodName);
                StyleableToast.makeText(getContext(), result, R.style.Toast).show();
            }
            if (!isUserOperate || !isFirst) {
                findPropState(mFoodCode2);
                mFood2Multiplier = 1;
                onStateChanged(mFoodCode2, mFoodState2);
            }
        }
    }

    @Override
    public void onStateChanged(int code, int state) {
        String change_state_template = getString(R.string.toast_compare_change_state);
        // Both checks run, so when both sides hold the same code a state change applies to both. A
        // repeat of the current state does nothing but redraw.
        if (code == mFoodCode1 && state != mFoodState1) {
            String foodName = mNames.get(mFoodCode1);
            String stateName = getStateName(state);
            mFoodState1 = state;
            String result = String.format(change_state_template, foodName, stateName);
            StyleableToast.makeText(getContext(), result, R.style.Toast).show();
        }
        if (code == mFoodCode2 && state != mFoodState2) {
            String foodName = mNames.get(mFoodCode2);
            String stateName = getStateName(state);
            mFoodState2 = state;
            String result = String.format(change_state_template, foodName, stateName);
            StyleableToast.makeText(getContext(), result, R.style.Toast).show();
        }
        if (mFoodCode1 == INIT || mFoodCode2 == INIT) return;
        // Removing first leaves at most one pending redraw. A dice pick calls this twice in a row
        // and still draws once.
        mHandler.removeCallbacks(waitData);
        mHandler.post(waitData);
    }

    @Override
    public void changeWeight(int foodCode, int weight) {
        String change_weight_template = getString(R.string.toast_compare_change_weight);
        String foodName = mNames.get(foodCode);
        String str_weight = weight + "g";
        String result = String.format(change_weight_template, foodName, str_weight);
        StyleableToast.makeText(getContext(), result, R.style.Toast).show();
        // For example, 250 g gives 250 / 100 = 2.5, and getValue then multiplies weight-dependent
        // values by 2.5.
        float factor = weight * 1.0f / defaultWeight;
        // When both sides hold the same code only the first multiplier is changed. Any code that
        // is not mFoodCode1 updates the second side.
        if (foodCode == mFoodCode1)
            mFood1Multiplier = factor;
        else
            mFood2Multiplier = factor;
        if (mFoodCode1 == INIT || mFoodCode2 == INIT) return;
        mHandler.removeCallbacks(waitData);
        mHandler.post(waitData);
    }

    private void displayResult() {
        // The visibility steps below add each shown control again, so stale entries from the
        // previous draw must go first.
        mPoseHideViews.clear();
        // Missing values are loaded before drawing because getEstValue reads them. They are
        // fetched only for item codes; a category has none.
        if (!isCategoryCode(mFoodCode1)) {
            mMissingValues1 = mDataHelper.getMissingValues(mFoodCode1);
        } else mMissingValues1 = null;
        if (!isCategoryCode(mFoodCode2)) {
            mMissingValues2 = mDataHelper.getMissingValues(mFoodCode2);
        } else mMissingValues2 = null;
        displayBasics();
        displayComponent();
        // Sections draw in a fixed order. A section whose optional columns are all missing for
        // both foods is hidden by displayChildPart.
        displayChildPart(PROTEIN);
        displayChildPart(LIPID);
        displayChildPart(CHO);
        displayChildPart(VITAMIN);
        displayChildPart(ELEMENT);
    }

    private void displayChildPart(final int part) {
        // One row of resource ids per part, read at the fixed Projection indices for the section
        // view, the underline, the title and the explain texts.
        final int[] res = Projection.res[part];
        final View part_layout = mRootView.findViewById(res[Projection.idx_view]);
        View part_content = mRootView.findViewById(res[Projection.idx_underline]);
        String[] names = getColNames(part);
        int visibility = names == null ? View.GONE : View.VISIBLE;
        part_layout.setVisibility(visibility);
        part_content.setVisibility(visibility);
        // Both the section and its underline are hidden when getColNames finds nothing to compare.
        if (names == null) return;

        TextView part_title = part_layout.findViewById(R.id.compare_title);
        part_title.setText(res[Projection.idx_title]);

        String[] names_a = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            // Element labels get a space on each side.
            if (part == ELEMENT) names_a[i] = " " + Nutrition.getName(names[i]) + " ";
            else names_a[i] = Nutrition.getName(names[i]);
        }
        // originValues keeps -1 for missing cells. The formatter and ratio code use that to switch
        // to estimates.
        float[][] originValues = getValues(names);
        String[][] valuesString = getStringValues(names, originValues);
        float[][] target = getRatios(names, originValues);

        CompareBarView compareChart = part_layout.findViewById(R.id.compare_chart);
        compareChart.clearData();
        compareChart.setData(names_a, valuesString, target);

        ImageButton explain = part_layout.findViewById(R.id.compare_explain);
        explain.setVisibility(View.VISIBLE);
        explain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured resource ids from the part row are used, so each section opens its own
                // explanation.
                showExplainDialog(res[Projection.idx_res_title], res[Projection.idx_res_contents]);
            }
        });
        mPoseHideViews.add(explain);
    }

    private void showExplainDialog(int title, int content) {
        int[] res = new int[]{title, content};
        DialogDisplayExplain dialog = new DialogDisplayExplain();
        dialog.setContents(res);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        dialog.show(transaction, "compare explain");
    }

    private void displayComponent() {
        View layout = mRootView.findViewById(R.id.compare_component);
        TextView part_title = layout.findViewById(R.id.compare_title);
        part_title.setText(R.string.compare_component_title);
        // The five components are always drawn, with no filtering. Missing cells show estimates.
        String[] names = new String[]{"energy_kcal", "water", "protein", "fat", "cho"};
        String[] names_a = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            names_a[i] = Nutrition.getName(names[i]);
        }
        float[][] originValues = getValues(names);
        String[][] valuesString = getStringValues(names, originValues);
        // The boolean picks the overload that uses energy requirement / 100 as scales, rather than
        // the per-nutrient maxima.
        float[][] target = getRatios(names, originValues, true);

        CompareBarView compareChart = layout.findViewById(R.id.compare_chart);
        compareChart.clearData();
        compareChart.setData(names_a, valuesString, target);

        ImageButton explain = layout.findViewById(R.id.compare_explain);
        explain.setVisibility(View.VISIBLE);
        explain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExplainDialog(R.array.compare_component_title, R.array.compare_component_contents);
            }
        });
        mPoseHideViews.add(explain);
    }

    private void displayBasics() {
        View basics = mRootView.findViewById(R.id.compare_basics);

        ImageButton basics_left_config = basics.findViewById(R.id.compare_left_config);
        // The state button only appears for categories that have items in at least three state
        // slots (see shouldHideConfig).
        if (!shouldHideConfig(mFoodCode1)) {
            mPoseHideViews.add(basics_left_config);
            basics_left_config.setVisibility(View.VISIBLE);
            basics_left_config.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads the fields at click time, so it always uses the current
                    // code and state.
                    showBasicsConfigDialog(mFoodCode1, mFoodState1);
                }
            });
        } else
            basics_left_config.setVisibility(View.GONE);

        ImageButton basics_left_explain = basics.findViewById(R.id.compare_left_explain);
        // shouldHideExplain returns true for every code, so both basics explain buttons are always
        // set to GONE and never added to mPoseHideViews.
        if (!shouldHideExplain(mFoodCode1)) {
            mPoseHideViews.add(basics_left_explain);
            basics_left_explain.setVisibility(View.VISIBLE);
            basics_left_explain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBasicsExplainDialog();
                }
            });
        } else
            basics_left_explain.setVisibility(View.GONE);


        ImageButton basics_right_config = basics.findViewById(R.id.compare_right_config);
        if (!shouldHideConfig(mFoodCode2)) {
            mPoseHideViews.add(basics_right_config);
            basics_right_config.setVisibility(View.VISIBLE);
            basics_right_config.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBasicsConfigDialog(mFoodCode2, mFoodState2);
                }
            });
        } else
            basics_right_config.setVisibility(View.GONE);
        ImageButton basics_right_explain = basics.findViewById(R.id.compare_right_explain);
        if (!shouldHideExplain(mFoodCode2)) {
            mPoseHideViews.add(basics_right_explain);
            basics_right_explain.setVisibility(View.VISIBLE);
            basics_right_explain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBasicsExplainDialog();
                }
            });
        } else
            basics_right_explain.setVisibility(View.GONE);

        TextView basics_left = basics.findViewById(R.id.compare_left_info);
        String leftDescription = getBasicsContents(mFoodCode1, true);
        basics_left.setText(leftDescription);

        TextView basics_right = basics.findViewById(R.id.compare_right_info);
        String rightDescription = getBasicsContents(mFoodCode2, false);
        basics_right.setText(rightDescription);

        TextView basics_left_weight = basics.findViewById(R.id.compare_left_weight);
        // Shows grams as defaultWeight times the multiplier, cut to an int. For example, 100 * 2.5
        // shows 250g.
        basics_left_weight.setText("重量：" + ((int) (defaultWeight * mFood1Multiplier)) + "g");
        AppCompatButton basics_left_modify = basics.findViewById(R.id.compare_left_modify);
        basics_left_modify.setVisibility(View.VISIBLE);
        basics_left_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeightEditDialog(mFoodCode1);
            }
        });
        mPoseHideViews.add(basics_left_modify);

        TextView basics_right_weight = basics.findViewById(R.id.compare_right_weight);
        basics_right_weight.setText("重量：" + ((int) (defaultWeight * mFood2Multiplier)) + "g");
        AppCompatButton basics_right_modify = basics.findViewById(R.id.compare_right_modify);
        basics_right_modify.setVisibility(View.VISIBLE);
        basics_right_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeightEditDialog(mFoodCode2);
            }
        });
        mPoseHideViews.add(basics_right_modify);
    }

    private void showWeightEditDialog(int code) {
        DialogEditWeight dialog = new DialogEditWeight();
        // The dialog reports back through changeWeight with this code and the chosen grams.
        dialog.setParams(code, this);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        dialog.show(transaction, "weight edit dialog");
    }

    /**
     * Fixed columns of the part, followed by the optional columns that have a value
     * for at least one of the two foods; null if no optional column has one.
     */
    private String[] getColNames(int part) {
        // colNames1 holds the columns that are filtered against the data; colNames2 holds columns
        // always shown first when the section is shown.
        String[] colNames1 = new String[]{};
        String[] colNames2 = new String[]{};
        switch (part) {
            case PROTEIN:
                colNames1 = new String[]{"ile", "leu", "lys", "saa", "aaa", "thr", "trp", "val", "his"};
                colNames2 = new String[]{"protein", "score"};
                break;
            case LIPID:
                colNames1 = new String[]{"sfa_weight", "mufa_weight", "pufa_weight", "la_weight", "ala_weight", "aa_weight", "epa_weight", "dha_weight"};
                colNames2 = new String[]{"fat", "cholesterol"};
                break;
            case CHO:
                // The carbohydrate section skips filtering and returns its three columns as they
                // are, so it is never hidden.
                return new String[]{"cho", "dietary_fiber", "gi"
                };
            case VITAMIN:
                colNames1 = new String[]{"vitamin_a", "vitamin_b1", "vitamin_b2", "vitamin_b3", "vitamin_c", "vitamin_e"};
                break;
            case ELEMENT:
                colNames1 = new String[]{"ca", "p", "k", "mg", "na", "fe", "se", "cu", "zn", "mn"};
                break;
        }
        float[][] totalValues = getValues(colNames1);
        ArrayList<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < colNames1.length; i++) {
            float v1 = totalValues[0][i], v2 = totalValues[1][i];
            // A column is dropped when neither food has a value, or when one has 0 and the other
            // is missing. For example, v1 = 0 and v2 = -1 drops it, while v1 = 0 and v2 = 0 keeps
            // it.
            if ((v1 == -1 && v2 == -1) || (v1 == 0 && v2 == -1) || (v2 == 0 && v1 == -1))
                ;
            else indexes.add(i);
        }
        // Returns null even though colNames2 is non-empty, so the fixed columns never show without
        // at least one filtered column.
        if (indexes.size() == 0) return null;
        String[] result = new String[colNames2.length + indexes.size()];
        int i = 0;
        if (colNames2.length > 0) for (String s : colNames2) result[i++] = s;
        for (int idx : indexes) result[i++] = colNames1[idx];
        return result;
    }

    /**
     * Row 0 is the first food and row 1 the second, column for column with names. A missing cell
     * holds -1.
     */
    private float[][] getValues(String[] names) {
        float[] f1 = new float[names.length], f2 = new float[names.length];
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            f1[i] = getValue(mFoodCode1, mFoodState1, name);
            f2[i] = getValue(mFoodCode2, mFoodState2, name);
        }
        return new float[][]{f1, f2};
    }

    private String[][] getStringValues(String[] names, float[][] originValues) {
        String[][] valuesString = new String[2][names.length];
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            // Both sides use the same unit for a column. Separate variables let getStringValue
            // step each side's unit independently.
            Unit unit1 = Nutrition.getUnit(name), unit2 = Nutrition.getUnit(name);
            valuesString[0][i] = getStringValue(name, mFoodCode1, originValues[0][i], unit1);
            valuesString[1][i] = getStringValue(name, mFoodCode2, originValues[1][i], unit2);
        }
        return valuesString;
    }

    /**
     * Missing values are shown as the estimate prefixed with "*". Either value is moved at most
     * one unit step and printed with one decimal. For example, 0.3 mg becomes 300.0 in the next
     * smaller unit, and 1500 µg becomes 1.5 in the next larger unit.
     */
    private String getStringValue(String name, int code, float originValue, Unit unit) {
        if (originValue == -1) {
            float v = getEstValue(code, name);
            if (needSmallerUnit(unit, v)) {
                v *= 1000;
                unit = unit.getSmaller(unit);
            } else if (needBiggerUnit(unit, v)) {
                v /= 1000;
                unit = unit.getBigger(unit);
            }
            return "*" + String.format("%.1f", v) + unit.showName;
        } else {
            if (needSmallerUnit(unit, originValue)) {
                originValue *= 1000;
                unit = unit.getSmaller(unit);
            } else if (needBiggerUnit(unit, originValue)) {
                originValue /= 1000;
                unit = unit.getBigger(unit);
            }
            return String.format("%.1f", originValue) + unit.showName;
        }
    }

    private boolean needSmallerUnit(Unit unit, float originValue) {
        // Only milligram and gram values step down, and only below 0.5.
        return (unit.equals(Unit.MG) || unit.equals(Unit.G)) && originValue < 0.5;
    }

    private boolean needBiggerUnit(Unit unit, float originValue) {
        // Only milligram and microgram values step up, and only at 1000 or more.
        return (unit.equals(Unit.MG) || unit.equals(Unit.UG)) && originValue >= 1000;
    }


    /**
     * Ratios for the component chart: energy against the adult requirement,
     * other values against 100.
     */
    private float[][] getRatios(String[] names, float[][] originValues, boolean requireOnly) {
        float[] target1 = new float[names.length], target2 = new float[names.length];
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            if (name.equals("energy_kcal")) {
                float require = Nutrition.getAdultRequire("energy_kcal");

                // Energy is shown as a share of the adult requirement, clamped to 0..1. A missing
                // value uses the estimate, which is 0 when none is found.
                target1[i] = (originValues[0][i] == -1 ? getEstValue(mFoodCode1, name) : originValues[0][i]) / require;
                if (target1[i] < 0) target1[i] = 0;
                if (target1[i] > 1) target1[i] = 1;

                target2[i] = (originValues[1][i] == -1 ? getEstValue(mFoodCode2, name) : originValues[1][i]) / require;
                if (target2[i] < 0) target2[i] = 0;
                if (target2[i] > 1) target2[i] = 1;
            } else {
                // Non-energy components are scaled against 100. For example, 25 g of fat gives a
                // bar of 0.25, and anything over 100 fills the bar.
                float max = 100;

                target1[i] = (originValues[0][i] == -1 ? getEstValue(mFoodCode1, name) : originValues[0][i]) / max;
                if (target1[i] < 0) target1[i] = 0;
                if (target1[i] > 1) target1[i] = 1;

                target2[i] = (originValues[1][i] == -1 ? getEstValue(mFoodCode2, name) : originValues[1][i]) / max;
                if (target2[i] < 0) target2[i] = 0;
                if (target2[i] > 1) target2[i] = 1;
            }
        }
        return new float[][]{target1, target2};
    }

    /**
     * The per-nutrient scale is half the adult requirement, or the full requirement for score and
     * gi. For example, a requirement of 800 gives 400, so a value of 200 fills half the bar. A
     * negative requirement falls back to the larger category maximum of the two foods. Every ratio
     * is clamped to 0..1.
     */
    private float[][] getRatios(String[] names, float[][] originValues) {
        float[] target1 = new float[names.length], target2 = new float[names.length];
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            float require = getRequireMax(name);
            float max = require < 0 ? getPropMax(name) : require;

            target1[i] = (originValues[0][i] == -1 ? getEstValue(mFoodCode1, name) : originValues[0][i]) / max;
            if (target1[i] < 0) target1[i] = 0;
            if (target1[i] > 1) target1[i] = 1;

            target2[i] = (originValues[1][i] == -1 ? getEstValue(mFoodCode2, name) : originValues[1][i]) / max;
            if (target2[i] < 0) target2[i] = 0;
            if (target2[i] > 1) target2[i] = 1;
        }
        return new float[][]{target1, target2};
    }

    private float getValue(int code, int state, String name) {
        // The side is chosen by comparing with mFoodCode1, so when both sides share a code the
        // first side's multiplier is used.
        int left = (code == mFoodCode1 ? 1 : 2);
        float value;
        if (isCategoryCode(code)) {
            HashMap<String, float[]> c_stat = mStat.get(code);
            float[] stat = c_stat.get(name);
            if (stat == null) return -1f;
            // A category value is the mean over its items in the chosen state. For example, a sum
            // of 36 over a count of 3 gives 12. A zero count or an absent column gives -1.
            int valueIdx = state * stat_size + idx_sum;
            int cntIdx = state * stat_size + idx_cnt;
            float cnt = stat[cntIdx], sum = stat[valueIdx];
            if (cnt == 0) value = -1f;
            else value = sum / cnt;
        } else {
            HashMap<String, Float> c_data = mData.get(code);
            // An item value is looked up directly. The state argument plays no part for items.
            if (c_data.containsKey(name))
                value = c_data.get(name);
            else value = -1f;
        }
        // The -1 sentinel is returned before scaling so that multiplying cannot disguise a missing
        // value.
        if (value == -1) return -1;
        if (weightConcerned(name)) {
            return value * (left == 1 ? mFood1Multiplier : mFood2Multiplier);
        }
        return value;
    }

    private boolean weightConcerned(String name) {
        // score and gi are never scaled by weight. Every other column is multiplied by the side's
        // weight multiplier.
        return !name.equals("score") && !name.equals("gi");
    }

    private float getEstValue(int code, String name) {
        try {
            // The map is null for a category, and a name absent from the map unboxes a null Float.
            // Both throw, which the catch turns into 0.
            HashMap<String, Float> missingValues = code == mFoodCode1 ? mMissingValues1 : mMissingValues2;
            float value = missingValues.get(name);
            int left = code == mFoodCode1 ? 1 : 2;
            if (weightConcerned(name)) {
                return value * (left == 1 ? mFood1Multiplier : mFood2Multiplier);
            }
            return value;
        } catch (Exception e) {
            return 0f;
        }
    }

    private float getRequireMax(String name) {
        float factor_for_others = 0.5f;

        return Nutrition.getAdultRequire(name) * (name.equals("score") || name.equals("gi") ? 1f : factor_for_others);
    }

    private float getPropMax(String name) {
        float val1 = getMax(name, mFoodCode1, mFoodState1);
        float val2 = getMax(name, mFoodCode2, mFoodState2);
        float res = val1 > val2 ? val1 : val2;
        // A non-positive maximum becomes 1 so the ratio division in getRatios never divides by
        // zero.
        if (res <= 0) return 1f;
        return res;
    }

    private float getMax(String name, int cat_code, int state) {
        int maxIdx = state * stat_size + idx_max;
        // An item falls back to its sub category. For example, 3012045 uses 3012000. If that lacks
        // the column, the recursion tries the main category 3000000, and a main category without
        // it yields 1.
        int cat_code_valid = isCategoryCode(cat_code) ? cat_code : getSubCode(cat_code);
        HashMap<String, float[]> c_stat = mStat.get(cat_code_valid);
        float[] stat = c_stat.get(name);
        if (stat == null) {
            if (isMainCode(cat_code_valid)) return 1f;
            else return getMax(name, getMainCode(cat_code_valid), state);
        } else return stat[maxIdx];
    }

    private boolean shouldHideConfig(int code) {
        // Items never get the state button, since their state is fixed in the data.
        if (!isCategoryCode(code)) return true;
        HashMap<String, float[]> c_stat = mStat.get(code);
        float[] stat_water = c_stat.get("water");
        int cnt = 0;
        // Counts the state slots, state_all included, that have items by the water column's
        // counts. The button shows only when three or more slots do.
        for (int i = 0; i < state_size; i++)
            if (stat_water[i * stat_size + idx_cnt] > 0) cnt++;
        return cnt <= 2;
    }

    private String getBasicsContents(int code, boolean isLeft) {
        int state = isLeft ? mFoodState1 : mFoodState2;
        if (isCategoryCode(code)) {
            String result;
            String foodName = getRandomDialogFoodName(code);
            String stateText = getStateName(state);
            // The number shown is the item count stored in the water column's stats for the
            // current state.
            int cnt = state * stat_size + idx_cnt;
            HashMap<String, float[]> c_stat = mStat.get(code);
            float[] cntArray = c_stat.get("water");
            if (cntArray == null) return "";
            int cntValue = (int) cntArray[cnt];
            String subTemplate = getString(R.string.compare_basics_sub_cat);
            String mainTemplate = getString(R.string.compare_basics_main_cat);
            // The two templates take the count and the state in different argument positions, so
            // the argument order differs between the branches.
            if (isSubCode(code)) result = String.format(subTemplate, foodName, stateText, cntValue);
            else result = String.format(mainTemplate, foodName, cntValue, stateText);
            return result;
        } else {
            // An item is described by its main and sub category names, its recorded state and its
            // aliases. Alias underscores become list separators.
            String mainName = getFoodItemName(getMainCode(code));
            String subName = getFoodItemName(getSubCode(code));
            String content = "类别：" + mainName + "—" + subName;
            HashMap<String, Float> foodItemData = mData.get(code);
            // The state is stored as a float in the item's data. getStateName truncates it to an
            // int.
            float stateKey = foodItemData.get("state");
            content += "\n状态：" + getStateName(stateKey);
            String aliasName = mAliases.get(code);
            if (aliasName != null) {
                content += "\n别名：" + aliasName.replaceAll("_", "、");
            }
            return content;
        }
    }

    private void showBasicsExplainDialog() {
        DialogExplain dialog = new DialogExplain();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        dialog.show(transaction, "basics explain");
    }

    private void findPropState(int code) {
        // Only categories have per-state counts to choose from. Items keep the state they already
        // hold.
        if (!isCategoryCode(code)) return;
        boolean isLeft = code == mFoodCode1;
        HashMap<String, float[]> c_stat = mStat.get(code);
        float[] states = c_stat.get("water");
        int propState = 0;
        float cntMax = 0;
        // The loop starts at 1, so state_all is never chosen while any real state has items. Ties
        // keep the lower state because of the strict comparison. For example, counts of fresh 3
        // and cooked 5 give state_cooked. All-zero counts leave state_all.
        for (int i = 1; i < state_size; i++) {
            float thisCount = states[i * stat_size + idx_cnt];
            if (thisCount > cntMax) {
                propState = i;
                cntMax = thisCount;
            }
        }
        if (isLeft) mFoodState1 = propState;
        else mFoodState2 = propState;
    }

    private void showBasicsConfigDialog(int code, int state) {
        String foodName = mNames.get(code);
        SparseArray<String[]> items = getSubItems(code);

        DialogState dialog = new DialogState();
        // The dialog gets this fragment as its callback, so a selection comes back through
        // onStateChanged.
        dialog.setParam(code, foodName, state, items, this);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        dialog.show(transaction, "compare config");
    }

    private SparseArray<String[]> getSubItems(int cat_code) {
        // The item range is open at both ends. A sub category 3012000 covers 3012001..3012999, and
        // a main 3000000 covers up to 3999999.
        int end = cat_code + (isSubCode(cat_code) ? 1000 : 1000000);
        SparseArray<String> raw = new SparseArray<>();
        for (int i = 0; i < mData.size(); i++) {
            int code = mData.keyAt(i);
            if (code <= cat_code || code >= end) continue;
            HashMap<String, Float> item = mData.get(code);
            int state = (int) item.get("state").floatValue();
            // Names collect per state into a string with a leading ";". The leading ";" is
            // stripped once before splitting.
            String curA = raw.get(state, "");
            String nextA = curA + ";" + mNames.get(code);
            raw.put(state, nextA);
        }
        SparseArray<String[]> result = new SparseArray<>();
        String tmp = "";
        // SparseArray iterates keys in ascending order, so the state_all list is the per-state
        // lists concatenated by state. With no items it is a one-element array holding an empty
        // string.
        for (int i = 0; i < raw.size(); i++) {
            int key = raw.keyAt(i);
            String v = raw.get(key);
            tmp += v;
            result.put(key, v.replaceFirst(";", "").split(";"));
        }
        result.put(state_all, tmp.replaceFirst(";", "").split(";"));
        return result;
    }

    /**
     * Takes a float because item states are stored as floats. Codes outside 0..4 give an empty
     * label.
     */
    private String getStateName(float f) {
        switch ((int) f) {
            case state_all:
                return "所有";
            case state_fresh:
                return "生、鲜";
            case state_raw_dried:
                return "生、干";
            case state_dried:
                return "熟、干";
            case state_cooked:
                return "烹制品";
            default:
                return "";
        }
    }

    public void shareTo() {
        if (mFoodCode1 == INIT || mFoodCode2 == INIT) {
            String uncomplete = getString(R.string.compare_not_complete);
            StyleableToast.makeText(getContext(), uncomplete, R.style.Toast).show();
            return;
        }
        String waitTip = getString(R.string.toast_wait_share);
        StyleableToast.makeText(getContext(), waitTip, R.style.Toast).show();
        poseShareView();
        // The capture is delayed so the posed layout is drawn first. Both runnables share the
        // handler, so the 100 ms shot always runs before the 200 ms restore.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shot();
            }
        }, 100);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recoverShareView();
            }
        }, 200);
    }

    private void shot() {
        View foods = mRootView.findViewById(R.id.compare_foods);
        View content = mRootView.findViewById(R.id.compare_contents);
        Bitmap shareBitmap = null;
        Bitmap contentBitmap = null;
        Bitmap combinedBitmap = null;
        try {
            // The header strip and the contents are captured separately and stacked, so the image
            // is not limited to what is on screen at once.
            Bitmap foodsBitmap = getScreenshot(foods);
            shareBitmap = foodsBitmap;
            contentBitmap = getScreenshot(content);
            combinedBitmap = combineBitmaps(new Bitmap[]{foodsBitmap, contentBitmap});
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, "来自「食物书」的排行信息");
            Uri imgUri = getImageUri(getContext(), combinedBitmap);
            share.putExtra(Intent.EXTRA_STREAM, imgUri);
            share.setType("image/*");
            // The chooser lets the user pick the receiving app. The image is passed by the content
            // URI from getImageUri.
            startActivity(Intent.createChooser(share, "分享排行信息至..."));
        } catch (Exception e) {
            // Any failure in capture, storage or intent start lands here. Bitmaps created so far
            // are recycled and the user gets a failure toast.
            if (shareBitmap != null) shareBitmap.recycle();
            if (contentBitmap != null) contentBitmap.recycle();
            if (combinedBitmap != null) combinedBitmap.recycle();
            Log.e(TAG, "There's something wrong when create share intent...");
            Log.e(TAG, e.getMessage());
            String failed = getString(R.string.toast_share_failed);
            StyleableToast.makeText(getContext(), failed, R.style.Toast).show();
        }
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Writes the bitmap into the shared MediaStore image collection titled "cyrevex" and
        // parses the returned location string into a URI.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "cyrevex", null);
        return Uri.parse(path);
    }

    private void poseShareView() {
        View foodLeft = mRootView.findViewById(R.id.compare_food_1);
        poseShareFoodItem(foodLeft);
        View foodRight = mRootView.findViewById(R.id.compare_food_2);
        poseShareFoodItem(foodRight);
        ImageView versus = mRootView.findViewById(R.id.dice);
        // For the image the dice icon is swapped for a versus icon. recoverShareView swaps it
        // back.
        versus.setImageResource(R.mipmap.ic_versus);
        for (View toHide : mPoseHideViews)
            toHide.setVisibility(View.GONE);
    }

    private void poseShareFoodItem(View item) {
        // Ten times the one-dp dimension gives a 10 dp right padding, replacing the space of the
        // hidden button.
        int padding = getContext().getResources().getDimensionPixelOffset(R.dimen.one_dp) * 10;
        item.findViewById(R.id.compare_text).setPadding(0, 0, padding, 0);
        item.findViewById(R.id.compare_button).setVisibility(View.GONE);
    }

    private void recoverShareView() {
        ImageView versus = mRootView.findViewById(R.id.dice);
        versus.setImageResource(R.mipmap.ic_dice);
        recoverFoodItem(mRootView.findViewById(R.id.compare_food_1));
        recoverFoodItem(mRootView.findViewById(R.id.compare_food_2));
        for (View toHide : mPoseHideViews)
            toHide.setVisibility(View.VISIBLE);
    }

    private void recoverFoodItem(View item) {
        item.findViewById(R.id.compare_text).setPadding(0, 0, 0, 0);
        item.findViewById(R.id.compare_button).setVisibility(View.VISIBLE);
    }

    private Bitmap getScreenshot(View v) {
        // The bitmap takes the view's current laid-out size. A view not yet measured has zero size
        // and fails here, which shot catches.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int color = Color.parseColor("#FFe0f2f1");
        // The background is filled first so transparent areas of the view come out as a solid
        // colour.
        canvas.drawColor(color);
        v.draw(canvas);
        return bitmap;
    }

    private Bitmap combineBitmaps(Bitmap[] bitmaps) {
        int height = 0;
        for (Bitmap b : bitmaps) height += b.getHeight();
        // The result takes the first bitmap's width and the summed heights. For example, 300 and
        // 1200 px tall give 1500, with the second drawn at y = 300.
        Bitmap combinedBitmap = Bitmap.createBitmap(bitmaps[0].getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combinedBitmap);
        int margin = 0;
        for (Bitmap b : bitmaps) {
            canvas.drawBitmap(b, 0, margin, null);
            margin += b.getHeight();
        }
        canvas.save();
        canvas.restore();
        return combinedBitmap;
    }

    private void showSearchDialog() {
        // Both current codes go to the dialog, which can then tell which foods are already
        // selected.
        int[] currentSelect = new int[]{mFoodCode1, mFoodCode2};
        CompareSearchDialog dialog = new CompareSearchDialog();
        dialog.setCallback(this, currentSelect);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        dialog.show(transaction, "compare search");
    }

    private void randomSearch() {
        int cat_len = mStat.size();
        int raw_len = mData.size();
        // One index range covers categories first, then items. For example, with 50 categories and
        // 1000 items, index 30 maps to mStat.keyAt(30) and index 70 maps to mData.keyAt(20).
        int len = cat_len + raw_len;
        do {
            int random1 = (int) (Math.random() * len);
            int random2;
            // The two indices always differ. The outer loop repeats until neither code is 8009001
            // or DataHelper.CODE_ALL.
            do {
                random2 = (int) (Math.random() * len);
            } while (random1 == random2);
            int code1 = random1 < cat_len ? mStat.keyAt(random1) : mData.keyAt(random1 - cat_len);
            int code2 = random2 < cat_len ? mStat.keyAt(random2) : mData.keyAt(random2 - cat_len);
            mFoodCode1 = code1;
            mFoodCode2 = code2;
        } while (mFoodCode1 == 8009001 || mFoodCode2 == 8009001
                || mFoodCode1 == DataHelper.CODE_ALL || mFoodCode2 == DataHelper.CODE_ALL);

        String template = getString(R.string.compare_random_result);
        String foodName1 = getRandomDialogFoodName(mFoodCode1), foodName2 = getRandomDialogFoodName(mFoodCode2);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DialogTheme);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_random_result, null);
        ((TextView) view.findViewById(R.id.random_result)).setText(String.format(template, foodName1, foodName2));
        builder.setView(view);
        builder.setPositiveButton(R.string.dialog_permission_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

        // The refresh runs with isUserOperate false, so both sides get their proposed state and a
        // weight of 1 without toasts.
        onFoodChanged(false);
    }

    private void setupFoodItemView(View parent, int code, String itemName) {
        ImageView foodImage = parent.findViewById(R.id.compare_icon);
        TextView foodName = parent.findViewById(R.id.compare_text);
        AppCompatImageView button = parent.findViewById(R.id.compare_button);
        foodImage.setVisibility(View.VISIBLE);
        // The icon is chosen from the main and sub codes. An item therefore shows its sub
        // category's picture.
        foodImage.setImageResource(Constants.getFoodRes(getMainCode(code), getSubCode(code)));
        foodName.setPadding(0, 0, 0, 0);
        foodName.setText(itemName);
        // Once a food is set, the side's button switches to the cancel image.
        button.setImageResource(R.drawable.compare_cancel);
    }

    private int getMainCode(int code) {
        // Integer division truncates. For example, 3012045 / 1000000 * 1000000 = 3000000.
        return code / 1000000 * 1000000;
    }

    private int getSubCode(int code) {
        // For example, 3012045 / 1000 * 1000 = 3012000.
        return code / 1000 * 1000;
    }

    private boolean isMainCode(int code) {
        return code % 1000000 == 0;
    }

    private boolean isSubCode(int code) {
        return !isMainCode(code) && code % 1000 == 0;
    }

    private boolean isCategoryCode(int code) {
        // True for both main and sub categories. Any other code is an item.
        return code % 1000 == 0;
    }

    private String getRandomDialogFoodName(int code) {
        String foodName;
        if (isSubCode(code)) {
            foodName = mNames.get(code);
            // A sub category named "其他" gets its main category name in front, so the name shown
            // stands on its own.
            if (foodName.equals("其他")) {
                foodName = mNames.get(getMainCode(code)) + " — " + foodName;
            }
            if (!foodName.endsWith("类")) {
                foodName += "类";
            }
        } else {
            foodName = mNames.get(code);
        }
        return foodName;
    }

    private String getFoodItemName(int code) {
        String foodName = mNames.get(code);
        // Sub category names get the "类" suffix unless they already have it or contain "其他". Then
        // any of three trailing endings is cut and the suffix restored.
        if (isSubCode(code) && !foodName.endsWith("类")) {
            if (!foodName.contains("其他"))
                foodName += "类";
        }
        if (foodName.endsWith("及其他")) {
            foodName = foodName.replace("及其他", "");
            if (!foodName.endsWith("类")) {
                foodName += "类";
            }
        }
        if (foodName.endsWith("及制品")) {
            foodName = foodName.replace("及制品", "");
            if (!foodName.endsWith("类")) {
                foodName += "类";
            }
        }
        if (foodName.endsWith("及其制品")) {
            foodName = foodName.replace("及其制品", "");
            if (!foodName.endsWith("类")) {
                foodName += "类";
            }
        }
        return foodName;
    }

    private void checkPermission() {
        int grantW = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int grantR = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        // Sharing only starts with both storage permissions granted. Otherwise the reason is shown
        // before any system request.
        if (grantW == PackageManager.PERMISSION_GRANTED && grantR == PackageManager.PERMISSION_GRANTED) {
            shareTo();
        } else {
            showExplainDialog();
        }
    }

    private void requirePermission() {
        // MonkeyMain hands the result of this request code back to this page.
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                MonkeyMain.PERMISSION_EXTERNAL_STORAGE_COMPARE_SHARE);
    }

    /**
     * Overloads the two-argument explain dialog. Only the positive button goes on to the system
     * permission request.
     */
    void showExplainDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext(), R.style.DialogTheme);
        builder.setTitle("为什么需要读写外部存储权限");
        builder.setMessage("分享功能将整个界面生成一张图片，这张图片需要暂存于手机外部存储中，然后分享至其他应用。\n\n如果您想继续分享，选择「同意」，将会显示权限申请的对话框。\n\n您也可以选择「拒绝」，分享流程至此结束。");
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requirePermission();
            }
        });
        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private boolean shouldHideExplain(int code) {
        // Returns true for every code. displayBasics therefore hides both basics explain buttons
        // on every draw.
        return true;
    }

}
