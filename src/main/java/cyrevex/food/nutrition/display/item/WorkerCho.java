/*
 * Composes the carbohydrate text for a food from its cho sheets. It shows the amount (the
 * estimate, marked "*", when the value is missing), fiber when present, a rich, average or poor
 * comment and a note on fiber share. It then adds a glycemic index section that converts the
 * food's load into an amount of a reference food. When the food has no GI of its own, reference
 * values come from its sub-category, or else its main category.
 */
package cyrevex.food.nutrition.display.item;

import android.content.Context;

import java.util.HashMap;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.reasoning.ColumnSheet;
import cyrevex.food.nutrition.reasoning.ItemSheet;
import cyrevex.food.nutrition.reasoning.StatCell;

class WorkerCho {
    private String mLevel;
    private Context mContext;

    WorkerCho(Context context) {
        mContext = context;
    }

    String getContents(ItemSheet itemSheet) {
        String foodName = itemSheet.getFoodName();
        HashMap<String, ColumnSheet> sheets = itemSheet.choSheet.getSheets();
        ColumnSheet theSheet;
        //CHO
        String choStr = mContext.getString(R.string.component_first) + "\n";
        theSheet = sheets.get("cho");
        float cho = theSheet.getValue();
        String format = mContext.getString(R.string.cho_amount);
        // A negative stored value means unknown, so the estimate is used and the format is
        // prefixed with "*".
        if (cho < 0f) {
            cho = theSheet.getEstValue();
            format = "*" + format;
        }
        choStr += String.format(format, cho) + "g" + "\t\t";

        //Fiber
        theSheet = sheets.get("dietary_fiber");
        float fiber = theSheet.getValue();
        if (fiber > 0f) {
            choStr += String.format(mContext.getString(R.string.cho_fiber), fiber) + "g";
        }

        String comment = "";
        // The threshold depends on state. Raw, dried food needs 25 g and anything else needs 15 g,
        // so 20 g is rich when fresh but not when raw and dried. Otherwise more than 5 g counts as
        // average.
        if (isRich(itemSheet.getStateStr(), cho)) {
            comment = String.format(mContext.getString(R.string.cho_comment_rich), foodName);
        } else if (cho > 5f) {
            comment = String.format(mContext.getString(R.string.cho_comment_avg), foodName);
        } else {
            comment = String.format(mContext.getString(R.string.cho_comment_poor), foodName);
        }


        // Fiber share example: cho 20 and fiber 4 give 20%, which is above 15, so the note is
        // added. The cho > 0 check keeps the division away from zero.
        if (cho > 0f && fiber / cho * 100f > 15f) {
            comment += "\uff0c" + mContext.getString(R.string.cho_comment_fiber_ratio_rich);
        }
        comment += "\u3002";

        choStr += "\n" + comment;

        //gi
        theSheet = sheets.get("gi");
        float gi = theSheet.getValue();
        String giTitle = mContext.getString(R.string.cho_gi);
        if (gi > 0f) {
            choStr += "\n\n" + String.format(giTitle, (int) gi);
            choStr += "\n" + convertTo(foodName, cho, gi);
        } else {
            StatCell cell = null;
            // Prefers the sub-category's statistics when it has entries. If neither cell has any,
            // the GI section is left out entirely.
            if (theSheet.getSubCell().getCount() > 0) {
                cell = theSheet.getSubCell();
            } else if (theSheet.getMainCell().getCount() > 0) {
                cell = theSheet.getMainCell();
            }
            if (cell != null) {
                choStr += "\n\n" + String.format(mContext.getString(R.string.cho_gi_lack), foodName);
                float estVal = theSheet.getEstValue();
                // With several references it shows the lowest, highest and estimated GI. With only
                // one, it shows that food's name and value directly.
                if (cell.getCount() > 1) {
                    choStr += "\n";
                    choStr += String.format(mContext.getString(R.string.cho_gi_ref_low), cell.getMinName(), cell.getMin()) + "\t\t";
                    choStr += String.format(mContext.getString(R.string.cho_gi_ref_high), cell.getMaxName(), cell.getMax()) + "\t\t";
                    choStr += String.format(mContext.getString(R.string.cho_gi_ref_est), estVal);
                } else {
                    choStr += "\t\t" + cell.getMaxName() + "\uff1a" + cell.getMax();
                }
                choStr += "\n" + convertTo(foodName, cho, estVal);
            }
        }

        return choStr;
    }

    /**
     * Parallel arrays indexed by the same position: each reference food's name, GI and
     * carbohydrate amount.
     */
    private String[] giConvertNames = {"米饭", "馒头", "白砂糖"};
    private float[] giConvert = {84.0f, 88.0f, 109.0f};
    private float[] giConvertCHO = {25.9f, 47.0f, 99.9f};

    // Expresses the glycemic load as an amount of a randomly picked reference food
    private String convertTo(String foodName, float cho, float gi) {
        // Math.random() * 3 truncates to 0, 1 or 2, so the reference food, and the text, can
        // differ between calls.
        int pos = (int) (Math.random() * 3);
        String theGood = giConvertNames[pos];

        // Scales the ratio of the two cho × GI products by 100, e.g. cho 20 and GI 50 against
        // reference 0 gives 20*50/(84*25.9)*100 ≈ 45.96.
        float foodNum = cho * gi / (giConvert[pos] * giConvertCHO[pos]) * 100f;

        return String.format(mContext.getString(R.string.cho_gi_convert), foodName, foodNum, theGood);
    }

    private boolean isRich(String state, float cho) {
        boolean isRich;
        if (state.contains("raw") && state.contains("dried")) {
            isRich = cho >= 25f;
        } else {
            isRich = cho >= 15f;
        }
        return isRich;
    }

    String getLevel() {
        return mLevel;
    }
}
