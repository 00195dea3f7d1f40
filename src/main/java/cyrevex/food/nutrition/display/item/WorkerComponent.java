/*
 * Formats a food's general composition in three ways: pie values for water, protein, fat,
 * carbohydrate and ash, text giving the edible portion and energy, and a comment that ranks each
 * component against its group. The group is all foods, the main category or the sub-category,
 * chosen by the level given to setLevel. getComments calls equals on mLevel, so setLevel must run
 * before getContents.
 */
package cyrevex.food.nutrition.display.item;

import android.content.Context;
import android.util.Pair;

import java.util.HashMap;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.reasoning.ColumnSheet;
import cyrevex.food.nutrition.reasoning.ItemSheet;
import cyrevex.food.nutrition.reasoning.StatCell;

class WorkerComponent {
    private String mLevel;

    /**
     * Ratio cut-offs: 0.7 or above counts as higher, 0.3 or below as lower, and anything between
     * as average.
     */
    private final float STANDARD_HIGH = 70f / 100;
    private final float STANDARD_LOW = 30f / 100;
    private Context mContext;


    void setLevel(String level) {
        mLevel = level;
    }

    WorkerComponent(Context context) {
        mContext = context;
    }

    Pair<float[], String[]> getPieData(ItemSheet itemSheet) {
        float[] values = new float[5];
        String[] labels = new String[5];
        // Labels are format patterns whose %.1f is left for the caller to fill with the matching
        // value.
        labels[0] = "水分 %.1f";
        labels[1] = "蛋白质 %.1f";
        labels[2] = "脂肪 %.1f";
        labels[3] = "碳水化合物 %.1f";
        labels[4] = "灰分 %.1f";
        String[] keys = {"water", "protein", "fat", "cho", "ash"};
        float value;
        HashMap<String, ColumnSheet> sheets = itemSheet.basicsSheet.sheets;
        ColumnSheet sheet;

        // i and labelsIndex move in lockstep, so each label stays at the same index as its key.
        for (int i = 0, labelsIndex = 0; i < keys.length; i++, labelsIndex++) {

            sheet = sheets.get(keys[i]);

            value = sheet.getValue();
            // A missing value is replaced by its estimate, and that slice's label is marked with
            // "*".
            if (value < 0f) {
                value = sheet.getEstValue();
                labels[labelsIndex] = "*" + labels[labelsIndex];
            }
            values[labelsIndex] = value;
        }
        return new Pair<>(values, labels);
    }

    String getContents(ItemSheet itemSheet) {
        HashMap<String, ColumnSheet> sheets = itemSheet.basicsSheet.sheets;
        ColumnSheet theSheet;
        float value;

        ColumnSheet energy = sheets.get("energy_kcal");
        ColumnSheet water = sheets.get("water");
        ColumnSheet protein = sheets.get("protein");
        ColumnSheet fat = sheets.get("fat");
        ColumnSheet cho = sheets.get("cho");
        ColumnSheet ash = sheets.get("ash");
        // getComments picks comment strings by position in this array, so the component_comments
        // resource must list its entries in this same order.
        ColumnSheet[] theSheets = {energy, water, protein, fat, cho, ash};
        //enFirst
        String enFirst = mContext.getString(R.string.component_first) + "\n";

        //Edible
        theSheet = sheets.get("edible");
        value = theSheet.getValue();
        // Same convention as the pie data: a negative value means unknown, and the "*" goes before
        // the label.
        if (value < 0.0f) {
            value = theSheet.getEstValue();
            enFirst += "*";
        }
        String edible = String.format("%.1f", value) + "%";

        enFirst += mContext.getString(R.string.component_edible) + edible + "\n";

        //Energy
        theSheet = energy;
        value = theSheet.getValue();
        if (value < 0.0) {
            value = theSheet.getEstValue();
            enFirst += "*";
        }
        String kcal = String.format("%.1f", value) + "kcal";

        enFirst += mContext.getString(R.string.component_energy) + kcal + "\n";

        enFirst += "\n" + getComments(itemSheet, theSheets);

        return enFirst;
    }

    private String getComments(ItemSheet itemSheet, ColumnSheet[] sheets) {
        String enComment;
        String name = itemSheet.getFoodName();
        ColumnSheet theSheet;
        StatCell cell;
        String level;
        String levelName;
        enComment = "";
        theSheet = itemSheet.basicsSheet.sheets.get("water");
        // "top" selects the all-foods cell, "main" the main category, and any other value the
        // sub-category. The water sheet's count stands for the size of the group in the opening
        // sentence.
        if (mLevel.equals("top")) {
            levelName = mContext.getString(R.string.component_all);
            cell = theSheet.getAllCell();
            level = "all";
        } else if (mLevel.equals("main")) {
            levelName = itemSheet.getMainCatName();
            cell = theSheet.getMainCell();
            level = "main";
        } else {
            levelName = itemSheet.getSubCatName();
            cell = theSheet.getSubCell();

            level = "sub";
        }
        int levelLength = cell.getCount();

        enComment = String.format(mContext.getString(R.string.component_start),
                name, levelName, levelLength);

        float ratio;
        String highStr = "";
        String lowStr = "";
        String midStr = "";
        int i = 0;
        String[] strings = mContext.getResources().getStringArray(R.array.component_comments);
        for (ColumnSheet sheet : sheets) {
            switch (level) {
                case "sub":
                    cell = sheet.getSubCell();
                    break;
                case "main":
                    cell = sheet.getMainCell();
                    break;
                default:
                    cell = sheet.getAllCell();
                    break;
            }

            ratio = cell.getRatio();
            // A negative ratio means no comparison is possible. The component is skipped, but i
            // still advances so later strings keep their positions.
            if (ratio < 0) {
                i++;
                continue;
            }
            // E.g. ratios 0.8, 0.2 and 0.5 put those components into the higher, lower and average
            // lists respectively.
            if (ratio >= STANDARD_HIGH) {
                highStr += strings[i];
            } else if (ratio <= STANDARD_LOW) {
                lowStr += strings[i];
            } else {
                midStr += strings[i];
            }
            i++;
        }

        // Tracks whether a clause has already been written, so the later clauses are preceded by a
        // fullwidth comma.
        boolean first = true;
        if (!highStr.equals("")) {
            // Removes only the first "、" in the joined text, e.g. "、A、B" becomes "A、B".
            highStr = highStr.replaceFirst("、", "");

            enComment += String.format(mContext.getString(R.string.component_higher), highStr);
            first = false;
        }
        if (!lowStr.equals("")) {
            if (!first) {
                enComment += "\uFF0C";
            } else {
                first = false;
            }
            lowStr = lowStr.replaceFirst("、", "");
            enComment += String.format(mContext.getString(R.string.component_lower), lowStr);

        }

        if (!midStr.equals("")) {
            if (!first) {
                enComment += "\uFF0C";
            }
            midStr = midStr.replaceFirst("、", "");
            enComment += String.format(mContext.getString(R.string.component_average), midStr);
        }
        // The sentence always ends with an ideographic full stop, even when all three lists are
        // empty.
        enComment += "\u3002";
        return enComment;
    }


    /**
     * Returns whatever setLevel last stored, or null if it was never called.
     */
    String getLevel() {
        return mLevel;
    }

}
