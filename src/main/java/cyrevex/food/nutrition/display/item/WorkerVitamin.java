/*
 * Turns an item's vitamin sheet into the data for a six-axis radar chart and into the text around
 * it, at the comparison level set through setLevel. getRadarData takes min and max for each
 * vitamin from one statistics cell, then rescales some vitamins from mg to μg. getContents writes
 * the range header and appends the verdict that additional works out from reference intakes.
 * getOthers formats the sheet's extra note. setLevel must be called before getRadarData or
 * getContents, since both switch on the level and a switch on a null String throws
 * NullPointerException.
 */
package cyrevex.food.nutrition.display.item;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.fragment.user.user.UserInfo;
import cyrevex.food.nutrition.reasoning.ColumnSheet;
import cyrevex.food.nutrition.reasoning.ItemSheet;
import cyrevex.food.nutrition.reasoning.StatCell;
import cyrevex.food.nutrition.requirement.Container;
import cyrevex.food.nutrition.requirement.VitaminReq;
import cyrevex.food.nutrition.view.RadarData;

class WorkerVitamin {
    private Context mContext;
    /**
     * Comparison level: getRadarData handles "main" and "sub" and treats anything else as all
     * items, while getContents expects "top" for all items and treats any other value as sub.
     */
    private String mLevel;

    void setLevel(String level) {
        mLevel = level;
    }

    WorkerVitamin(Context context) {
        mContext = context;
    }

    /**
     * Builds one Result per vitamin, keyed by its column key, plus a "name_zh" entry that holds
     * the food name, and a unit per key. The six keys and the six display names match by position.
     * The vitamin sheet needs a column for each key, because a missing one leaves columnSheet
     * null.
     */
    RadarData getRadarData(ItemSheet itemSheet) {
        String[] factorNames = new String[]{"vitamin_a", "vitamin_b1", "vitamin_b2", "vitamin_b3", "vitamin_c", "vitamin_e"};
        String[] factorDisplayName = new String[]{"维生素A RE", "硫胺素", "核黄素", "烟酸 NE", "维生素C", "维生素E"};
        HashMap<String, ColumnSheet> vitamin = itemSheet.vitaminSheet.getSheets();
        HashMap<String, Result> data = new HashMap<>();
        data.put("name_zh", new Result(itemSheet.getFoodName()));
        for (String factorName : factorNames) {
            ColumnSheet columnSheet = vitamin.get(factorName);
            StatCell statCell;
            switch (mLevel) {
                case "main":
                    statCell = columnSheet.getMainCell();
                    break;
                case "sub":
                    statCell = columnSheet.getSubCell();
                    break;
                default:
                    statCell = columnSheet.getAllCell();
                    break;
            }
            // The axis maximum is widened to cover the estimate, e.g. a cell max of 0.8 with an
            // estimate of 1.2 gives maxFloat 1.2, so the estimated point is not beyond the
            // maximum.
            float estVal = columnSheet.getEstValue();
            float maxVal = statCell.getMax();
            if (maxVal < estVal) maxVal = estVal;
            Result result = new Result();
            result.setSelfValue(columnSheet.getValue());
            result.setEstimatedFloat(estVal);
            result.setMaxFloat(maxVal);
            result.setMinFloat(statCell.getMin());
            data.put(factorName, result);
        }
        // Vitamin A is labelled μg and C mg in every case. B1, B2, B3 and E switch to μg when
        // their value, or their estimate if the value is negative, is below 1, e.g. a B1 of 0.05
        // mg becomes 50 μg, with min and max scaled the same way.
        HashMap<String, String> unitMap = new HashMap<>();
        unitMap.put(factorNames[0], "μg");
        Result resB1 = data.get(factorNames[1]);
        if (getPositiveValue(resB1) < 1) {
            changeToSmallerUnit(resB1);
            data.put(factorNames[1], resB1);
            unitMap.put(factorNames[1], "μg");
        } else unitMap.put(factorNames[1], "mg");
        Result resB2 = data.get(factorNames[2]);
        if (getPositiveValue(resB2) < 1) {
            changeToSmallerUnit(resB2);
            data.put(factorNames[2], resB2);
            unitMap.put(factorNames[2], "μg");
        } else unitMap.put(factorNames[2], "mg");
        Result resB3 = data.get(factorNames[3]);
        if (getPositiveValue(resB3) < 1) {
            changeToSmallerUnit(resB3);
            data.put(factorNames[3], resB3);
            unitMap.put(factorNames[3], "μg");
        } else unitMap.put(factorNames[3], "mg");
        unitMap.put(factorNames[4], "mg");
        Result resE = data.get(factorNames[5]);
        if (getPositiveValue(resE) < 1) {
            changeToSmallerUnit(resE);
            data.put(factorNames[5], resE);
            unitMap.put(factorNames[5], "μg");
        } else unitMap.put(factorNames[5], "mg");

        // The chart takes an array of series, and here it holds only this item's series.
        HashMap[] array = new HashMap[1];
        array[0] = data;
        return new RadarData(factorNames, factorDisplayName, array, unitMap);
    }

    /**
     * Joins the intro text, a range line filled with the food name, the comparison group's name
     * and its sample count, and the vitamin verdict from additional.
     */
    String getContents(ItemSheet itemSheet) {
        String head = mContext.getString(R.string.component_first) + "\n\n";
        String comment = "";
        String name = itemSheet.getFoodName();
        String range = "";
        String level;
        switch (mLevel) {
            case "top":
                level = mContext.getString(R.string.component_all);
                range = "all";
                break;
            case "main":
                level = itemSheet.getMainCatName();
                range = "main";
                break;
            default:
                level = itemSheet.getSubCatName();
                range = "sub";
                break;
        }
        // largest sample count among all vitamin columns in the chosen range
        HashMap<String, ColumnSheet> sheets = itemSheet.vitaminSheet.sheets;
        // Starting at -1 means the count stays -1 only when the sheet has no columns, e.g. columns
        // with 12, 30 and 25 samples in range give 30.
        int count = -1;
        for (String key : sheets.keySet()) {
            ColumnSheet columnSheet = sheets.get(key);
            int cellCount = 0;
            // For the three known levels this picks the same cell that getRadarData uses: "top"
            // maps to "all", and "main" and "sub" keep their names.
            switch (range) {
                case "all":
                    cellCount = columnSheet.getAllCell().getCount();
                    break;
                case "sub":
                    cellCount = columnSheet.getSubCell().getCount();
                    break;
                case "main":
                    cellCount = columnSheet.getMainCell().getCount();
                    break;
            }
            if (cellCount > count) count = cellCount;
        }
        String head2 = String.format(mContext.getString(R.string.content_range), name, level, count);
        comment += additional(itemSheet);
        return head + head2 + comment;
    }

    /**
     * A vitamin above 70% of its upper limit is listed as one to limit and is dropped from the
     * rich check. Any other vitamin above richPercent of its recommended intake is listed as rich.
     * Names are joined with the "、" separator.
     */
    private String additional(ItemSheet itemSheet) {
        String name = itemSheet.getFoodName();
        // The category is the part of the item code above the millions, e.g. code 4012345 gives 4.
        // Categories 4 and 6 count as rich from 20% of the intake, and all others from 30%.
        int bigCatId = (int) (itemSheet.getItemCode() / 1e6);
        int richPercent = bigCatId == 4 || bigCatId == 6 ? 20 : 30;
        String[] vitaminNames = {"维生素A", "维生素E", "维生素C", "硫胺素", "核黄素", "烟酸"};
        String[] vitaminKeys = {"vitamin_a", "vitamin_e", "vitamin_c", "vitamin_b1", "vitamin_b2", "vitamin_b3"};
        // Reference values are looked up for the fixed profile built here, age 20 with
        // setSex(true), whichever item is shown.
        UserInfo userInfo = new UserInfo()
                .setAge(20)
                .setSex(true);
        HashMap<String, Float> rniMap = new HashMap<>();
        HashMap<String, Float> ulMap = new HashMap<>();

        for (String vitaminKey : vitaminKeys) {
            VitaminReq vitamin = VitaminReq.getVitaminByName(vitaminKey);
            if (vitamin != null) {
                Container container = vitamin.data;
                float rni = container.getRNI(userInfo);
                // The AI stands in when no RNI exists, and the PI when no UL exists. A vitamin
                // with neither is left out of that map, so the matching check below skips it.
                if (rni == Container.NOT_EXIST) rni = container.getAI(userInfo);
                if (rni != Container.NOT_EXIST) rniMap.put(vitaminKey, rni);

                float ul = container.getUL(userInfo);
                if (ul == Container.NOT_EXIST) ul = container.getPI(userInfo);
                if (ul != Container.NOT_EXIST) ulMap.put(vitaminKey, ul);
            } else Log.e("Vitamin Worker", "Vitamin not exist: " + vitaminKey);
        }

        HashMap<String, ColumnSheet> vitaminSheets = itemSheet.vitaminSheet.getSheets();

        String limitStr = "";
        for (int i = 0; i < vitaminKeys.length; i++) {
            String key = vitaminKeys[i];
            if (ulMap.containsKey(key)) {
                String name2 = vitaminNames[i];
                float ul = ulMap.get(key);
                // Percent of the upper limit, e.g. 2400 against a UL of 3000 is 80%, which is over
                // 70, so the vitamin is flagged to limit.
                float ulValue = (vitaminSheets.get(key).getValue() / ul) * 100f;
                if (ulValue > 70) {
                    // Removing the key from rniMap keeps a vitamin from being reported as both
                    // rich and to be limited.
                    rniMap.remove(key);
                    limitStr += "、" + name2;
                }
            }
        }

        String richStr = "";
        for (int i = 0; i < vitaminKeys.length; i++) {
            String key = vitaminKeys[i];
            if (rniMap.containsKey(key)) {
                float rni = rniMap.get(key);
                // E.g. 300 against an RNI of 800 is 37.5%, which counts as rich under either the
                // 20% or the 30% threshold.
                float rniValue = (vitaminSheets.get(key).getValue() / rni) * 100;
                if (rniValue > richPercent) {
                    richStr += "、" + vitaminNames[i];
                }
            }
        }

        String content = "";
        if (!richStr.equals("")) {
            // Each name was added with a leading separator, so dropping the first one leaves
            // separators only between names.
            richStr = richStr.replaceFirst("、", "");
            content += String.format(mContext.getString(R.string.vitamin_rich), name, richStr);
        }
        if (!limitStr.equals("")) {
            limitStr = limitStr.replaceFirst("、", "");
            String limit = mContext.getString(R.string.vitamin_limit);
            // The literal word is swapped for a percent sign only after String.format, so the sign
            // is never read as a format specifier.
            String limit2 = String.format(limit, limitStr).replace("百分号", "%");
            content += limit2;
        }
        // When both lists are empty the not-rich sentence is used instead, so the result always
        // starts with two newlines and the comments heading.
        if (content.equals("")) {
            String notRichStr = mContext.getString(R.string.vitamin_not_rich);
            content = "\n\n" + mContext.getString(R.string.vitamin_comments_start) + String.format(notRichStr, name);
        } else {
            content = "\n\n" + mContext.getString(R.string.vitamin_comments_start) + content;
        }
        return content;
    }

    /**
     * Returns an empty string when the sheet has no extra info. Otherwise the underscore-separated
     * names in it are re-joined with "、" and placed, together with the food name, into the
     * extra-info sentence.
     */
    String getOthers(ItemSheet itemSheet) {
        String extStr = "";
        String extraInfo = itemSheet.vitaminSheet.getExtraInfo();
        if (extraInfo.length() > 0) {
            String foodName = itemSheet.getFoodName();
            extraInfo = extraInfo.replaceAll("_", "、");
            String extExtraStr = mContext.getString(R.string.vitamin_extra);
            extExtraStr = String.format(extExtraStr, foodName, extraInfo);
            extStr += extExtraStr;
        }
        return extStr;
    }

    /**
     * Multiplies value, min and max by 1000 for mg to μg. The estimate is scaled only when it is
     * positive, so a zero or negative estimate keeps its value.
     */
    private void changeToSmallerUnit(Result result) {
        result.setSelfValue(result.getSelfValue() * 1000);
        result.setMinFloat(result.getMinFloat() * 1000);
        result.setMaxFloat(result.getMaxFloat() * 1000);
        float estVal = result.getEstimatedFloat();
        if (estVal > 0) result.setEstimatedFloat(estVal * 1000);
    }

    /**
     * Uses the item's own value when it is zero or more and falls back to the estimate when it is
     * negative, e.g. -1 with an estimate of 0.4 gives 0.4.
     */
    private float getPositiveValue(Result result) {
        return result.getSelfValue() >= 0 ? result.getSelfValue() : result.getEstimatedFloat();
    }

    String getLevel() {
        return mLevel;
    }
}
