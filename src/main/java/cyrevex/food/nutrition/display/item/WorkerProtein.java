/*
 * Builds the protein part of a food item's detail view from the item's basics and amino-acid
 * sheets. getProteinData turns each amino-acid column into a Result for a radar chart, holding the
 * item's value, an estimate and a min/max range for the chosen level. getContents writes the
 * protein amount, the protein score and the comparison-group size. getComments grades amount and
 * score, then rates each essential amino acid through aminoScore, which divides a per-gram column
 * by a fixed reference. setLevel must be called before getProteinData or getContents, which switch
 * on the level.
 */
package cyrevex.food.nutrition.display.item;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.reasoning.ColumnSheet;
import cyrevex.food.nutrition.reasoning.ItemSheet;
import cyrevex.food.nutrition.reasoning.StatCell;
import cyrevex.food.nutrition.view.RadarData;

class WorkerProtein {

    private Context mContext;
    /**
     * Accepts "top", "main" or "sub". Unknown values fall back to all foods in getProteinData and
     * to the subcategory in getContents.
     */
    private String mLevel;

    void setLevel(String mLevel) {
        this.mLevel = mLevel;
    }

    WorkerProtein(Context context) {
        this.mContext = context;
    }

    RadarData getProteinData(ItemSheet itemSheet) {
        // cons holds the display names and consDetail the column keys; both are passed in parallel
        // to RadarData.
        String[] cons = mContext.getResources().getStringArray(R.array.protein_amino_acid_names);
        String[] consDetail = mContext.getResources().getStringArray(R.array.protein_amino_acid);
        HashMap<String, ColumnSheet> elementMap = itemSheet.proteinSheet.getSheets();

        // 建立数据映射，供雷达图使用
        HashMap<String, Result>[] datas = new HashMap[1];

        HashMap<String, Result> bottomMap = new HashMap<>();
        bottomMap.put("name_zh", new Result(itemSheet.getFoodName()));
        for (String key : consDetail) {

            if (key.contains("_per_gram")) { // 不统计单位每克氨基酸
                continue;
            }

            // Every key left after the per-gram filter must exist in the protein sheet.
            ColumnSheet sheet = elementMap.get(key);

            StatCell statCell;
            switch (mLevel) {
                case "top":
                    statCell = sheet.getAllCell();
                    break;
                case "main":
                    statCell = sheet.getMainCell();
                    break;
                case "sub":
                    statCell = sheet.getSubCell();
                    break;
                default:
                    statCell = sheet.getAllCell();
            }

            float est = sheet.getEstValue();
            float topMax = statCell.getMax();
            // As with minerals, the top of the range is raised to the estimate when the estimate
            // is larger.
            float max = topMax < est ? est : topMax;

            Result result = new Result();
            result.setSelfValue(sheet.getValue());
            result.setEstimatedFloat(est);
            result.setMaxFloat(max);
            result.setMinFloat(statCell.getMin());


            bottomMap.put(key, result);
        }



        datas[0] = bottomMap;

        // No unit map is passed, unlike the mineral chart.
        return new RadarData(consDetail, cons, datas);

    }

    String getContents(ItemSheet itemSheet) {
        String result;
        StatCell statCell;
        // 组分部分
        result = mContext.getString(R.string.component_first) + "\n";
        float amount;
        String str;
        String str1;
        // 蛋白质含量
        amount = itemSheet.basicsSheet.sheets.get("protein").getValue();
        str1 = mContext.getString(R.string.protein_amount);
        // The amount is printed with one decimal and a gram suffix; for example, 12.34 becomes
        // "12.3g".
        str = str1 + String.format("%.1f", amount) + "g";
        result += str + "\n";


        // 蛋白质质量分数
        amount = itemSheet.proteinSheet.sheets.get("score").getValue();
        str1 = mContext.getString(R.string.protein_score);
        str = str1 + String.format("%.1f", amount);
        result += str + "\n";


        result += "\n";

        // 包含范围

        str = mContext.getString(R.string.content_range);
        String itemName = itemSheet.getFoodName();
        String[] name = {itemSheet.getMainCatName(), itemSheet.getSubCatName()};
        String name1;
        // 以赖氨酸列的统计数据为准
        ColumnSheet columnSheet = itemSheet.proteinSheet.sheets.get("lys");
        // The group name and the group size follow the level, and the size is read from the lysine
        // column's statistics cell.
        switch (mLevel) {
            case "main":
                name1 = name[0];
                statCell = columnSheet.getMainCell();
                break;
            case "sub":
                name1 = name[1];
                statCell = columnSheet.getSubCell();
                break;
            case "top":
                name1 = mContext.getString(R.string.component_all);
                statCell = columnSheet.getAllCell();
                break;
            default:
                name1 = name[1];
                statCell = columnSheet.getSubCell();
        }
        int num = statCell.getCount();

        result += String.format(str, itemName, name1, num);

        return result;

    }

    String getLevel() {
        return mLevel;
    }

    String getComments(ItemSheet itemSheet) {
        ColumnSheet protein = itemSheet.basicsSheet.sheets.get("protein");
        HashMap<String, ColumnSheet> stringColumnSheetHashMap = itemSheet.proteinSheet.sheets;
        // 干制品的蛋白质含量按6倍折算
        String stateStr = itemSheet.getStateStr();
        float divisor = 1f;
        // Only the exact state "raw;dried" is divided. For example, 30 g of protein in a dried
        // item becomes 5, which still grades as rich.
        if (stateStr.equals("raw;dried")) {
            divisor = 6f;
        }
        float presentValue = protein.getValue() / divisor;
        float value;

        String amountStr = null;
        // Amount grades: 5 or more is rich, 1 or less is low, and anything in between stays
        // ungraded (null).
        if (presentValue >= 5) { // 丰富
            amountStr = "丰富";
        } else if (presentValue <= 1) { // 较少
            amountStr = "比较少";
        }
        String content = "";
        if (amountStr != null) {
            String preStr = mContext.getString(R.string.protein_comments_amount);
            content += String.format(preStr, amountStr);
            content += "，";
        }

        String ratioStr = null;

        // 氨基酸分数
        value = stringColumnSheetHashMap.get("score").getValue();
        // Score grades: 75 or more is suitable, 50 or less is lacking, and values in between stay
        // ungraded.
        if (value >= 75) {
            ratioStr = "合宜";
        } else if (value <= 50) {
            ratioStr = "有所缺失";
        }

        if (ratioStr != null) {
            String str = mContext.getString(R.string.protein_comments_ratio);
            content += String.format(str, ratioStr);
            content += "，";
        }

        // The closing verdict is checked in this order: nothing graded gives average, then amount
        // below 1, then a low score, then a good score, then a high amount. For example, amount 6
        // with score 60 reaches the amount_good text. An amount of exactly 1 is graded low but
        // skips the too-little text, which needs less than 1.
        if (amountStr == null && ratioStr == null) {
            content += mContext.getString(R.string.protein_comments_avg);
        } else if (presentValue < 1) {
            content += mContext.getString(R.string.protein_comments_too_little);
        } else if (value <= 50) {
            content += mContext.getString(R.string.protein_comments_ratio_low);
        } else {
            if (value >= 75) {
                content += mContext.getString(R.string.protein_comments_good);
            } else if (presentValue >= 5) {
                content += mContext.getString(R.string.protein_comments_amount_good);
            } else {
                content += mContext.getString(R.string.protein_comments_avg);
            }


        }

        // 按各必需氨基酸的氨基酸分数分为偏低、较低和丰富
        String[] names = {"色氨酸", "芳香族氨基酸", "赖氨酸",
                "苏氨酸", "含硫氨基酸", "亮氨酸",
                "异亮氨酸", "缬氨酸"};
        String moreRichStr = "";
        String richStr = "";
        String limitStr = "";
        // Bands per amino acid: below 40 is very low, 40 up to 85 is low, and above 120 is high.
        // Scores from 85 to 120 inclusive are not listed.
        for (String name : names) {
            value = aminoScore(name, stringColumnSheetHashMap);
            if (value < 40) {
                limitStr += "、" + name;
            } else if (value < 85) {
                richStr += "、" + name;
            } else if (value > 120) {
                moreRichStr += "、" + name;
            }
        }

        // The amino paragraph is left out when the adjusted amount is below 1. Its parts come in
        // the order high, low, very low, each after a comma, and the first comma is removed
        // afterwards.
        if (presentValue >= 1 && (!richStr.equals("") || !limitStr.equals("") || !moreRichStr.equals(""))) {
            String str = mContext.getString(R.string.protein_comments_amino);
            if (!moreRichStr.equals("")) {
                str += "，";
                moreRichStr = moreRichStr.replaceFirst("、", "");
                String moreStr = mContext.getString(R.string.protein_comments_amino_high);
                str += String.format(moreStr, moreRichStr);
            }
            if (!richStr.equals("")) {
                str += "，";
                richStr = richStr.replaceFirst("、", "");
                String moreStr = mContext.getString(R.string.protein_comments_amino_low);
                str += String.format(moreStr, richStr);
            }
            if (!limitStr.equals("")) {
                str += "，";
                limitStr = limitStr.replaceFirst("、", "");
                String noStr = mContext.getString(R.string.protein_comments_amino_very_low);
                str += String.format(noStr, limitStr);
            }
            str = str.replaceFirst("，", "");
            str += "。";
            if (!str.equals("")) {
                content += "\n\n";
            }
            content += str;
        }

        return content;
    }

    private float aminoScore(String name, HashMap<String, ColumnSheet> stringColumnSheetHashMap) {
        // amis, refs and names are parallel arrays; index i of each describes the same amino acid.
        String[] amis = {"ile_per_gram", "leu_per_gram", "val_per_gram", "aaa_per_gram", "lys_per_gram", "saa_per_gram", "thr_per_gram", "trp_per_gram"};
        String str = "";
        int ref = 1;
        float value;

        int[] refs = new int[]{40, 70, 50, 60, 55, 35, 40, 10};
        String[] names = new String[]{"异亮氨酸", "亮氨酸", "缬氨酸", "芳香族氨基酸", "赖氨酸", "含硫氨基酸", "苏氨酸", "色氨酸"};
        // Finds the per-gram column and the reference for the given display name, then returns
        // value divided by reference times 100. For example, lysine at 44 against 55 gives 80,
        // which getComments puts in the low band. Every name that getComments passes in appears in
        // this list.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                str = amis[i];
                ref = refs[i];
                break;
            }
        }
        Log.e("Monkey", "ColName: " + str);


        ColumnSheet columnSheet = stringColumnSheetHashMap.get(str);
        value = columnSheet.getValue();

        value = value / (ref * 1f) * 100f;
        return value;
    }

}
