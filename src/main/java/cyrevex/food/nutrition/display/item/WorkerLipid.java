/*
 * Builds the lipid section of a food's detail view: a text summary with amounts, a range line and
 * a verdict, a radar data set, bar data and extra commentary. Each builder reads the ColumnSheet
 * map from the item's lipid sheet; getContents also reads the fat column of the basics sheet. A
 * negative stored value is replaced by the column's estimate in most places. The level field
 * chooses which StatCell (all, main or sub category) supplies ranges. setLevel must run before
 * getContents or getRadarData, since switching on a null level throws a NullPointerException.
 */
package cyrevex.food.nutrition.display.item;

import android.content.Context;
import android.util.Pair;

import java.util.HashMap;
import java.util.Locale;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.reasoning.ColumnSheet;
import cyrevex.food.nutrition.reasoning.ItemSheet;
import cyrevex.food.nutrition.reasoning.StatCell;
import cyrevex.food.nutrition.view.RadarData;

/**
 * Per-item lipid text and chart builder; the level it holds stays set across calls until changed.
 */
class WorkerLipid {
    private Context mContext;
    /**
     * Compared against "top", "main" and "sub"; any other non-null value falls to each switch's
     * default branch.
     */
    private String level;

    void setLevel(String level) {
        this.level = level;
    }

    WorkerLipid(Context context) {
        mContext = context;
    }

    /**
     * Produces the header, fat and trans-fat amount lines, a range sentence and the general
     * verdict. A leading asterisk on a format string marks an amount taken from the estimate
     * instead of the stored value.
     */
    String getContents(ItemSheet itemSheet) {
        HashMap<String, ColumnSheet> columnSheetHashMap = itemSheet.lipidSheet.getSheets();
        // Fat comes from the basics sheet here, while getGeneralContents reads "fat" from the
        // lipid sheet through usefulValue.
        ColumnSheet fatColumnSheet = itemSheet.basicsSheet.sheets.get("fat");

        String foodName = itemSheet.getFoodName();
        String contents = mContext.getString(R.string.component_first) + "\n";

        //脂肪信息
        String unit = "g";
        String formatString = mContext.getString(R.string.lipid_amount);

        float fatValue = fatColumnSheet.getValue();
        // A negative value stands for no stored amount, so the estimate is shown and flagged with
        // the asterisk.
        if (fatValue < 0) {
            formatString = "*" + formatString;
            fatValue = fatColumnSheet.getEstValue();
        }
        // Amounts under one gram switch to milligrams, e.g. 0.35 g prints as 350 mg; a negative
        // estimate is also below 1 and is scaled the same way.
        if (fatValue < 1) {
            fatValue = fatValue * 1000;
            unit = "mg";
        }
        contents = contents + String.format(formatString, fatValue) + " " + unit + "\n";

        //全反式脂肪酸信息
        unit = "g";
        formatString = mContext.getString(R.string.lipid_tfa_amount);
        ColumnSheet tfaColumnSheet = columnSheetHashMap.get("tfa_weight");
        float tfaValue = tfaColumnSheet.getValue();
        if (tfaValue < 0) {
            tfaValue = tfaColumnSheet.getEstValue();
            formatString = "*" + formatString;
        }
        if (tfaValue < 1) {
            tfaValue = tfaValue * 1000;
            unit = "mg";
        }
        contents = contents + String.format(formatString, tfaValue) + " " + unit + "\n\n";


        String rangeString;
        String rangeName;
        StatCell tfaStatCell;
        // "top" uses the whole-table cell, "main" the main-category cell, and everything else the
        // sub-category cell, so the range name and the count always describe the same group.
        switch (level) {
            case "top":
                rangeName = mContext.getString(R.string.component_all);
                tfaStatCell = tfaColumnSheet.getAllCell();
                break;
            case "main":
                rangeName = itemSheet.getMainCatName();
                tfaStatCell = tfaColumnSheet.getMainCell();
                break;
            default:
                rangeName = itemSheet.getSubCatName();
                tfaStatCell = tfaColumnSheet.getSubCell();
                break;
        }
        int rangeCount = tfaStatCell.getCount();
        // The format receives food name, range name and the number of foods counted in that
        // trans-fat cell, in that order.
        rangeString = String.format(mContext.getString(R.string.content_range), foodName, rangeName, rangeCount);

        contents = contents + rangeString + "\n\n";

        contents = contents + getGeneralContents(itemSheet);

        return contents;
    }

    /**
     * Builds two joined sentences: a fat-level description with optional cholesterol and
     * saturated-fat notes, then one verdict picked from an ordered chain where the first true test
     * wins.
     */
    private String getGeneralContents(ItemSheet itemSheet) {

        String result;
        String formatString;
        String content;

        String foodName = itemSheet.getFoodName();

        HashMap<String, ColumnSheet> columnSheetHashMap = itemSheet.lipidSheet.getSheets();

        //脂肪 //总脂质 //n-9 mufa
        float fat = usefulValue(itemSheet, "fat");
        // usefulValue falls back to the estimate, so these four never carry the negative marker,
        // unlike the raw polyunsaturated values read below.
        float tfa = usefulValue(itemSheet, "tfa_weight");
        float sfa = usefulValue(itemSheet, "sfa_weight");
        float cholestoral = usefulValue(itemSheet, "cholesterol");
        //n-6
        float la = columnSheetHashMap.get("la_weight").getValue();
        //n-3
        float ala = columnSheetHashMap.get("ala_weight").getValue();
        float aa = columnSheetHashMap.get("aa_weight").getValue();
        float dha = columnSheetHashMap.get("dha_weight").getValue();
        float epa = columnSheetHashMap.get("epa_weight").getValue();

        // Percentage of sfa_weight over tfa_weight, e.g. 6 and 20 give 30.
        float sfaRatio = sfa / tfa * 100;

        boolean hasHydro = tfa < 2f;
        // DHA and EPA are held in grams; the sum is compared in milligrams, so 0.015 g plus 0.010
        // g gives 25 mg and passes.
        boolean hasDhaEpa = (dha * 1000) + (epa * 1000) > 20;
        boolean highFat = fat > 15 && sfaRatio > 30;
        boolean hasPufa = false;

        // Any positive DHA, EPA or AA, or LA above 5 or ALA above 0.5, counts as notable
        // polyunsaturated fat.
        if (dha > 0 || epa > 0 || aa > 0 || la > 5 || ala > 0.5) {
            hasPufa = true;
        }
        boolean additional = fat > 5 && fat < 10;

        // Bands are checked from the top down, so 85 takes the first string, 15 the rich one, 1.5
        // the low one, and 2 to 10 inclusive the average one.
        if (fat > 80) {
            formatString = mContext.getString(R.string.lipid_content_fat);
        } else if (fat > 20) {
            formatString = mContext.getString(R.string.lipid_content_amount_high);
        } else if (fat > 10) {
            formatString = mContext.getString(R.string.lipid_content_amount_rich);
        } else if (fat < 2) {//low fat
            formatString = mContext.getString(R.string.lipid_content_amount_low);
        } else {
            formatString = mContext.getString(R.string.lipid_content_amount_average);
        }
        //脂肪所属
        content = String.format(formatString, foodName);
        //胆固醇
        if(cholestoral >= 210) {
            content = content + "，" + mContext.getString(R.string.lipid_cholestoral);
        }
        //分隔
        content = content + "，";

        // Both saturated-fat notes need fat above 10; any lower-fat food gets the good-ratio text
        // whatever its ratio.
        if (sfaRatio > 50 && fat > 10) {//饱和脂肪过多
            formatString = mContext.getString(R.string.lipid_content_ratio_sfa_too_high);
            content = content + formatString;
        } else if (sfaRatio > 30 && fat > 10) {//饱和脂肪较多
            formatString = mContext.getString(R.string.lipid_content_ratio_sfa);
            content = content + formatString;
        } else {
            formatString = mContext.getString(R.string.lipid_content_ratio_good);
            content = content + formatString;
        }

        if (hasPufa) {
            content = content + mContext.getString(R.string.lipid_content_pufa);
        }

        result = content;

        //脂肪结论
        content = "";
        // Order matters: highFat wins over every other verdict, and the last branch repeats the
        // additional string for ratios above 30 that match nothing earlier.
        if (highFat) {
            content = content + mContext.getString(R.string.lipid_need_caution);
        } else if (hasPufa && additional) {
            content = content + mContext.getString(R.string.lipid_additional);
        } else if (hasHydro && hasDhaEpa) {
            content = content + mContext.getString(R.string.lipid_content_dha_epa);
        } else if (hasHydro) {
            content = content + mContext.getString(R.string.lipid_not_good);
        } else if (sfaRatio <= 30) {
            content = content + mContext.getString(R.string.lipid_good);
        } else {
            content = content + mContext.getString(R.string.lipid_additional);
        }

        result = result + content;

        return result;
    }

    /**
     * Collects, for six lipid columns, the food's own value, estimate and the range minimum and
     * maximum from the chosen level's cell, then rescales small amounts to milligrams.
     */
    RadarData getRadarData(ItemSheet itemSheet) {

        String[] categories = {"cholesterol", "sfa_weight", "mufa_weight", "pufa_weight", "la_weight", "ala_weight"};
        // Display titles pair with categories by index, so both arrays must keep the same order
        // and length.
        String[] titles = {"胆固醇", "SFA", "MUFA", "PUFA", "亚油酸", "18:3"};

        HashMap<String, ColumnSheet> columns = itemSheet.lipidSheet.getSheets();

        HashMap<String, Result> data = new HashMap<>();
        Result selfResult;
        StatCell statCell;
        String foodName = itemSheet.getFoodName();
        // The food name rides in the same map under a key that is not one of the categories.
        data.put("name_zh", new Result(foodName));

        // The bound 6 matches the categories array length and must change with it.
        for (int i = 0; i < 6; i++) {
            String category = categories[i];
            ColumnSheet columnSheet = columns.get(category);

            // Here an unknown level falls back to the whole-table cell, while getContents falls
            // back to the sub-category cell.
            switch (level) {
                case "sub":
                    statCell = columnSheet.getSubCell();
                    break;
                case "main":
                    statCell = columnSheet.getMainCell();
                    break;
                default:
                    statCell = columnSheet.getAllCell();
                    break;
            }

            float estimatedValue = columnSheet.getEstValue();

            float minValue = statCell.getMin();
            float maxValue = statCell.getMax();
            // The axis maximum is raised to the estimate when the estimate is larger, so the
            // estimate never plots past the axis.
            maxValue = maxValue < estimatedValue ? estimatedValue : maxValue;
            selfResult = new Result();
            // The raw value is kept even when negative; the second loop relies on that sign.
            float value = columnSheet.getValue();
            selfResult.setSelfValue(value);
            selfResult.setEstimatedFloat(estimatedValue);
            selfResult.setMaxFloat(maxValue);
            selfResult.setMinFloat(minValue);
            data.put(category, selfResult);
        }

        HashMap<String, String> units = new HashMap<>();
        //6: categories len
        for (int i = 0; i < 6; i++) {
            String category = categories[i];
            float sValue = data.get(category).getSelfValue();
            float estimateValue = data.get(category).getEstimatedFloat();
            // Rescales when the own value is between 0 and 0.5, or when it is absent (negative)
            // and the estimate exceeds 1000. Example: 0.2 becomes 200 with min and max scaled
            // alike and unit mg.
            if((sValue > 0 && sValue < 0.5) || (sValue < 0 && estimateValue > 1000)) {
                data.get(category).setSelfValue(sValue * 1000);
                float max = data.get(category).getMaxFloat();
                data.get(category).setMaxFloat(max * 1000);
                float min = data.get(category).getMinFloat();
                data.get(category).setMinFloat(min * 1000);
                estimateValue = data.get(category).getEstimatedFloat();
                // A non-positive estimate keeps its value.
                if(estimateValue > 0) {
                    data.get(category).setEstimatedFloat(estimateValue * 1000);
                }
                units.put(category, "mg");
            } else {
                // Unscaled cholesterol is labelled mg while other unscaled columns are labelled g.
                if(category.equals("cholesterol")) {
                    units.put(category, "mg");
                } else {
                    units.put(category, "g");
                }
            }
        }

        @SuppressWarnings("unchecked")
        HashMap<String, Result>[] results = new HashMap[]{data};

        return new RadarData(categories, titles, results, units);
    }

    /**
     * Reads a lipid column and substitutes its estimate when the stored value is negative; a
     * missing key makes getValue throw a NullPointerException.
     */
    private float usefulValue(ItemSheet itemSheet, String key) {

        ColumnSheet columnSheet = itemSheet.getLipidSheet().getSheets().get(key);

        float value = columnSheet.getValue();

        if (value < 0) {
            value = columnSheet.getEstValue();
        }

        return value;
    }

    /**
     * Returns the three fatty-acid class values with label templates holding a %.1f slot, paired
     * by index; negative stored values pass through unchanged.
     */
    Pair<String[], float[]> getBarData(ItemSheet itemSheet) {

        HashMap<String, ColumnSheet> columnSheetHashMap = itemSheet.lipidSheet.getSheets();
        float sfa = columnSheetHashMap.get("sfa").getValue();
        float mufa = columnSheetHashMap.get("mufa").getValue();
        float pufa = columnSheetHashMap.get("pufa").getValue();

        String[] names = {"SFA %.1f", "MUFA %.1f", "PUFA %.1f"};
        float[] values = {sfa, mufa, pufa};

        return new Pair<>(names, values);
    }

    String getLevel() {
        return level;
    }

    /**
     * Chooses a commentary builder by fat amount: above 80 the pure-fat text, 10 through 80 the
     * rich-lipid text, below 10 the other text; e.g. exactly 10 takes commentRichLipid.
     */
    String getComments(ItemSheet itemSheet) {

        String result;

        HashMap<String, ColumnSheet> columnSheetHashMap = itemSheet.lipidSheet.getSheets();

        //脂肪 //总脂质 //n-9
        float fat = usefulValue(itemSheet, "fat");
        float sfa = usefulValue(itemSheet, "sfa");
        float mufa = usefulValue(itemSheet, "mufa");
        float pufa = usefulValue(itemSheet, "pufa");
        //n-6
        float la = columnSheetHashMap.get("la_weight").getValue();
        //n-3
        float ala = columnSheetHashMap.get("ala_weight").getValue();

        if (fat > 80) {
            result = commentFat(sfa, mufa, pufa, la, ala);
        } else if (fat >= 10) {
            result = commentRichLipid(itemSheet);
        } else {
            result = commentOthers(itemSheet);
        }

        return result;
    }

    /**
     * Returns an empty string when neither the polyunsaturated notes nor the DHA/EPA sentence
     * apply.
     */
    private String commentOthers(ItemSheet itemSheet) {

        String foodName = itemSheet.getFoodName();
        String content = "";

        HashMap<String, ColumnSheet> columnSheetHashMap = itemSheet.lipidSheet.getSheets();

        float pufa = usefulValue(itemSheet, "pufa");
        //n-6
        float la = columnSheetHashMap.get("la_weight").getValue();
        //n-3
        float ala = columnSheetHashMap.get("ala_weight").getValue();

        float dha = columnSheetHashMap.get("dha_weight").getValue();
        float epa = columnSheetHashMap.get("epa_weight").getValue();

        // The notes appear only when pufa exceeds 30 and at least one of the LA or ALA tests
        // passes; the pufa lead-in is prepended only if something was added.
        if (pufa > 30) {
            if (la > 5) {//多不饱和-亚油酸
                content = content + "，" + mContext.getString(R.string.lipid_la_good);
            }
            if (ala > 0.5) {//多不饱和-亚麻酸
                content = content + "，" + mContext.getString(R.string.lipid_ala_possible_good);
            }
            if (la > 5 || ala > 0.5) {//说明
                content = content + "，这是人体必需脂肪酸。";
            }
            if (!content.equals("")) {//总多不饱和有
                content = mContext.getString(R.string.lipid_pufa_good) + content;
            }
        }

        String content2 = "";
        // DHA and EPA are printed in milligrams with one decimal in an English locale, joined by a
        // Chinese comma when both are present.
        if (dha > 0) {
            content2 = content2 + "DHA " + String.format(Locale.ENGLISH, "%.1f", dha * 1000) + "mg";
        }
        if (epa > 0) {
            epa = epa * 1000;
            if (!content2.equals("")) {
                content2 = content2 + "，";
            }
            content2 = content2 + "EPA " + String.format(Locale.ENGLISH, "%.1f", epa) + "mg";
        }

        if (!content2.equals("")) {
            content = content + foodName + "中" + mContext.getString(R.string.lipid_dha_epa) + content2 + "。";
        }


        // The DHA/EPA sentence already starts with the food name, so the prefix is added only when
        // the text begins with the pufa notes.
        if (!content.equals("") && !content.startsWith(foodName)) {
            content = foodName + "中，" + content;
        }

        // Guarantees non-empty text closes with a Chinese full stop.
        if (!content.equals("") && !content.endsWith("。")) {
            content = content + "。";
        }

        return content;
    }

    /**
     * Unlike commentOthers, the result always starts with the food name, so it is never empty even
     * when no test passes.
     */
    private String commentRichLipid(ItemSheet itemSheet) {
        String foodName = itemSheet.getFoodName();
        String content = foodName + "中";

        HashMap<String, ColumnSheet> columnSheetHashMap = itemSheet.lipidSheet.getSheets();

        //脂肪 //总脂质 //n-9
        float sfa = usefulValue(itemSheet, "sfa");
        float sfaWeight = usefulValue(itemSheet, "sfa_weight");
        float mufa = usefulValue(itemSheet, "mufa");
        float pufa = usefulValue(itemSheet, "pufa");
        //n-6
        float la = columnSheetHashMap.get("la_weight").getValue();
        //n-3
        float ala = columnSheetHashMap.get("ala_weight").getValue();

        float dha = columnSheetHashMap.get("dha_weight").getValue();
        float epa = columnSheetHashMap.get("epa_weight").getValue();

        // Either a high sfa value or more than 5 in sfa_weight triggers the saturated-fat note.
        if (sfa > 35 || sfaWeight > 5) {//饱和脂肪含量较高
            content = content + mContext.getString(R.string.lipid_fat_sfa_high);
        }
        if (mufa >= 30) {//单不饱和脂肪酸
            content = content + mContext.getString(R.string.lipid_fat_mufa);
        }

        // At 20 or more linoleic acid takes the excess-LA message and skips the general pufa
        // notes; only the ALA note can follow.
        if (la >= 20) {//亚油酸过多
            // The format takes the food name, and the Chinese word for percent sign in the result
            // is turned into a literal %.
            content = content + String.format(mContext.getString(R.string.lipid_la_too_much), foodName).replace("百分号", "%");

            if (ala > 0.5) {//亚麻酸
                content = content + "，" + mContext.getString(R.string.lipid_ala_possible_good) + "，这也是人体必需脂肪酸。";
            }
        } else {//除亚油酸外的多不饱和
            if (pufa > 30) {//多不饱和脂肪酸
                content = content + mContext.getString(R.string.lipid_pufa_good);
                if (la > 5) {//多不饱和-亚油酸
                    content = content + "，" + mContext.getString(R.string.lipid_la_good);
                }

                if (ala > 0.5) {//多不饱和-亚麻酸
                    content = content + "，" + mContext.getString(R.string.lipid_ala_possible_good);
                }

                if (la > 5 || ala > 0.5) {//说明
                    content = content + "，这是人体必需脂肪酸。";
                }
            }
        }


        String content2 = "";
        if (dha > 0) {
            content2 = content2 + "DHA " + String.format(Locale.ENGLISH, "%.1f", dha * 1000) + "mg";
        }
        if (epa > 0) {
            epa = epa * 1000;
            if (!content2.equals("")) {
                content2 = content2 + "，";
            }
            content2 = content2 + "EPA " + String.format(Locale.ENGLISH, "%.1f", epa) + "mg";
        }

        if (!content2.equals("")) {
            // This sentence repeats the food name after the text built so far.
            content = content + foodName + "中" + mContext.getString(R.string.lipid_dha_epa) + content2 + "。";
        }


        return content;
    }

    /**
     * Works on values already resolved by getComments and applies higher LA and ALA limits (15 and
     * 5) than the other two builders.
     */
    private String commentFat(float sfa, float mufa, float pufa, float la, float ala) {
        String content = "", result = "";

        if (sfa > 35) {
            content = content + mContext.getString(R.string.lipid_fat_sfa_high);
        }
        if (pufa >= 30) {
            content = content + mContext.getString(R.string.lipid_pufa_good);
            if (la > 15) {
                content = content + "，" + mContext.getString(R.string.lipid_la_good);
            }
            if (ala > 5) {
                content = content + "，" + mContext.getString(R.string.lipid_ala_possible_good);
            }
            if (la > 15 || ala > 5) {
                content = content + "，这是人体必需脂肪酸。";
            }
        }
        if (mufa >= 30) {
            content = content + mContext.getString(R.string.lipid_fat_mufa);
        }

        // The opening string is added only when at least one note matched; otherwise the result is
        // empty.
        if (!content.equals("")) {
            result = mContext.getString(R.string.lipid_fat_start) + content;
        }

        return result;
    }
}
