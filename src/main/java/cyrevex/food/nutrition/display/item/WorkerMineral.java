/*
 * Builds the mineral part of a food item's detail view. getMineralData turns each mineral column
 * of the item's element sheet into a Result and wraps the Results with display names and units
 * into RadarData. Each Result holds the item's value, an estimate and a min/max range taken from
 * the statistics at the chosen level. getContents writes the ash amount and the size of the
 * comparison group, then appends the text from additional. That text compares each macro- and
 * trace-mineral value with reference intake and upper-limit values for a fixed default user.
 * setLevel must be called first, because both public builders switch on the stored level string.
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
import cyrevex.food.nutrition.requirement.ElementReq;
import cyrevex.food.nutrition.view.RadarData;

class WorkerMineral {
    private Context mContext;
    /**
     * Chooses the statistics group used for comparison: "top" is all foods, "main" the main
     * category and "sub" the subcategory. Any other value falls back to all foods in
     * getMineralData but to the subcategory in getContents.
     */
    private String mLevel;

    void setLevel(String mLevel) {
        this.mLevel = mLevel;
    }

    WorkerMineral(Context context) {
        this.mContext = context;
    }

    RadarData getMineralData(ItemSheet itemSheet) {
        // The three resource arrays are read in parallel: index i of the key array matches the
        // display name and the unit at the same index, and the unit loop below relies on that.
        String[] cons = mContext.getResources().getStringArray(R.array.mineral_el);
        String[] consName = mContext.getResources().getStringArray(R.array.mineral_el_name);
        String[] consUnit = mContext.getResources().getStringArray(R.array.mineral_el_unit);
        HashMap<String, ColumnSheet> elementMap = itemSheet.elementSheet.getSheets();

        // 建立数据映射，供雷达图使用
        HashMap<String, Result>[] datas = new HashMap[1];

        // Keyed by mineral key, plus a "name_zh" entry that carries the food's name instead of
        // numbers.
        HashMap<String, Result> bottomMap = new HashMap<>();
        bottomMap.put("name_zh", new Result(itemSheet.getFoodName()));
        for (String key : cons) {
            // Every key in the resource array needs a column in the element sheet; a missing
            // column gives null here, and the calls below would then fail.
            ColumnSheet sheet = elementMap.get(key);

            StatCell statCell;
            // Switching on a null string throws NullPointerException, so setLevel has to run
            // before this method.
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
            // The upper bound is raised to the estimate whenever the estimate is larger, so the
            // estimate always lies inside the plotted range. For example, a group max of 80 and an
            // estimate of 95 give a max of 95.
            float max = topMax < est ? est : topMax;

            Result result = new Result();
            result.setSelfValue(sheet.getValue());
            result.setEstimatedFloat(est);
            result.setMaxFloat(max);
            result.setMinFloat(statCell.getMin());


            bottomMap.put(key, result);
        }

        // 将铜、锰单位设置为ug
        Result copper = bottomMap.get("cu");
        // All four fields get the same factor, so the value, the estimate and the range keep their
        // ratios; for example, 0.12 becomes 120. This relies on "cu" and "mn" being in the key
        // array, otherwise get returns null. The sheet itself is not touched, because only the
        // float copies in the Result change.
        copper.setSelfValue(copper.getSelfValue() * 1000);
        copper.setMinFloat(copper.getMinFloat() * 1000);
        copper.setMaxFloat(copper.getMaxFloat() * 1000);
        copper.setEstimatedFloat(copper.getEstimatedFloat() * 1000);

        Result mn = bottomMap.get("mn");
        mn.setSelfValue(mn.getSelfValue() * 1000);
        mn.setMinFloat(mn.getMinFloat() * 1000);
        mn.setMaxFloat(mn.getMaxFloat() * 1000);
        mn.setEstimatedFloat(mn.getEstimatedFloat() * 1000);

        HashMap<String, String> units = new HashMap<>();
        // Maps each key to its unit by index, so the unit array must be at least as long as the
        // key array.
        for (int i = 0; i < cons.length; i++) {
            units.put(cons[i], consUnit[i]);
        }

        datas[0] = bottomMap;

        // The data array has exactly one entry, this item's map.
        return new RadarData(cons, consName, datas, units);

    }

    String getContents(ItemSheet itemSheet) {
        String contents;
        StatCell statCell;

        // 组分部分
        contents = mContext.getString(R.string.component_first) + "\n";

        String ashName = mContext.getString(R.string.mineral_ash);
        ColumnSheet ashSheet = itemSheet.basicsSheet.getSheets().get("ash");
        float ash = ashSheet.getValue();
        // A negative stored value marks ash as missing. In that case the estimate is shown
        // instead, and the label gets a leading asterisk to flag it.
        if (ash < 0) {
            ash = ashSheet.getEstValue();
            ashName = "*" + ashName;
        }

        // The ash label string is itself the format pattern, so it must contain a float
        // placeholder.
        contents += String.format(ashName, ash) + "\n\n";
        String itemName = itemSheet.getFoodName();
        String[] tags = {itemSheet.getMainCatName(),
                itemSheet.getSubCatName()};
        String catName;
        switch (mLevel) {
            case "top":
                catName = mContext.getString(R.string.component_all);
                statCell = ashSheet.getAllCell();
                break;
            case "main":
                catName = tags[0];
                statCell = ashSheet.getMainCell();
                break;
            case "sub":
                catName = tags[1];
                statCell = ashSheet.getSubCell();
                break;
            default:
                catName = tags[1];
                statCell = ashSheet.getSubCell();
        }
        // The group size comes from the ash column's statistics cell for the chosen level.
        int num = statCell.getCount();
        // content_range is filled with the food name, the group name and the group size, in that
        // order.
        contents += String.format(mContext.getString(R.string.content_range), itemName, catName, num);

        contents += additional(itemSheet);
        return contents;
    }

    // 补充信息
    private String additional(ItemSheet itemSheet) {
        String itemName = itemSheet.getFoodName();
        // The leading part of the item code (code divided by one million) picks the richness
        // threshold: main code 4 or 6 uses 20 percent of the reference intake, and every other
        // code uses 30. For example, 6012003 gives 6 and REF 20.
        int mainCode = itemSheet.getItemCode() / 1000000;
        int REF;
        switch (mainCode) {
            case 4:
            case 6:
                REF = 20;
                break;
            default:
                REF = 30;
        }

        String richStr = "";
        String limitStr = "";
        String microRichStr = "";
        String microLimitStr = "";
        // 集合用户信息进行计算可能的符合Item
        UserInfo userInfo = new UserInfo().setAge(20).setSex(true); // 默认用户

        // 遍历用户信息，获得标准摄入量值和可耐受最高摄入值
        HashMap<String, Float> rniMap = new HashMap<>(); // 标准需要量，后面var为Reference Nutrient Intake value
        HashMap<String, Float> ulMap = new HashMap<>(); // 可耐受最高摄入量，var为Upper Limit value
        // 遍历宏量元素
        String[] names = {"钙", "磷", "钾", "钠", "镁",};
        // sheetNames and names are parallel: the key finds requirement data and sheet columns, and
        // the Chinese name is what goes into the text.
        String[] sheetNames = {"ca", "p", "k", "na", "mg"};
        for (int i = 0; i < names.length; i++) {
            String name = sheetNames[i];
            // When requirement data is missing, the gap is logged and the mineral is skipped, so
            // it is left out of both checks below.
            ElementReq elementReq = ElementReq.getElementByName(name);
            if (elementReq == null) {
                Log.e("Mineral Worker", "Element not exist: " + name);
                continue;
            }
            Container container = elementReq.data;
            // 获取参考估计值和最高摄入上限，-404表示空值
            float RNI, UL;
            // RNI falls back to AI, and UL falls back to PI, when the first value is NOT_EXIST.
            // Only real values are stored, so the later loops use containsKey to skip minerals
            // without data.
            RNI = container.getRNI(userInfo);
            if (RNI == Container.NOT_EXIST) {
                RNI = container.getAI(userInfo);
            }
            if (RNI != Container.NOT_EXIST) { // 不是空值则保存
                rniMap.put(name, RNI);
            }
            UL = container.getUL(userInfo);
            if (UL == Container.NOT_EXIST) {
                UL = container.getPI(userInfo);
            }
            if (UL != Container.NOT_EXIST) { // 不是空值则保存
                ulMap.put(name, UL);
            }
        }


        // 遍历宏量元素，计算可能的超出上限
        HashMap<String, ColumnSheet> sheetHashMap = itemSheet.elementSheet.getSheets();
        // This upper-limit loop must run before the richness loop. A mineral above 70 percent of
        // its limit is removed from rniMap, so it is reported only as near the limit and never
        // also as rich. For example, 1500 against a limit of 2000 gives 75 and is removed.
        for (int i = 0; i < names.length; i++) {
            String name = sheetNames[i];
            // 摄取量NRV超过70以上，表示有超出摄取上限的可能性
            if (ulMap.containsKey(name)) {
                float nutrientIntakeValue = sheetHashMap.get(name).getValue();
                float nrv = nutrientIntakeValue / ulMap.get(name) * 100;
                if (nrv > 70) {
                    rniMap.remove(name);
                    // Each name is prefixed with the list separator; the leading separator is
                    // stripped once the list is complete.
                    limitStr += "、" + names[i];
                }
            }

        }
        // 遍历宏量元素，计算丰富
        for (int i = 0; i < names.length; i++) {
            String name = sheetNames[i];

            if (rniMap.containsKey(name)) {
                float nutrientIntakeValue = sheetHashMap.get(name).getValue();
                // This is the percentage of the reference intake. For example, 300 against an RNI
                // of 800 gives 37.5, which passes both 20 and 30.
                float rni = nutrientIntakeValue / rniMap.get(name) * 100;
                if (rni >= REF) {
                    richStr += "、" + names[i];
                }
            }
        }


        // 遍历微量元素
        names = new String[]{"铁", "铜", "锌", "硒", "锰",};
        sheetNames = new String[]{"fe", "cu", "zn", "se", "mn"};
        // Trace minerals go through the same lookup and reuse rniMap and ulMap; their keys differ
        // from the macro keys, so no entries collide. A missing requirement is skipped here
        // without logging.
        for (int i = 0; i < names.length; i++) {
            String name = sheetNames[i];
            ElementReq elementReq = ElementReq.getElementByName(name);
            if (elementReq == null) {
                continue;
            }
            Container container = elementReq.data;
            // 获取参考估计值和最高摄入上限，-404表示空值
            float RNI, UL;
            RNI = container.getRNI(userInfo);
            if (RNI == Container.NOT_EXIST) {
                RNI = container.getAI(userInfo);
            }
            if (RNI != Container.NOT_EXIST) { // 不是空值则保存
                rniMap.put(name, RNI);
            }
            UL = container.getUL(userInfo);
            if (UL == Container.NOT_EXIST) {
                UL = container.getPI(userInfo);
            }
            if (UL != Container.NOT_EXIST) { // 不是空值则保存
                ulMap.put(name, UL);
            }
        }

        // 可能的超出上限
        for (int i = 0; i < names.length; i++) {
            String name = sheetNames[i];
            // 摄取量NRV超过70以上，表示有超出摄取上限的可能性
            if (ulMap.containsKey(name)) {
                float nutrientIntakeValue = sheetHashMap.get(name).getValue();
                float nrv = nutrientIntakeValue / ulMap.get(name) * 100;
                if (nrv > 70) {
                    rniMap.remove(name);
                    microLimitStr += "、" + names[i];
                }
            }
        }

        // 遍历微量元素，计算丰富
        for (int i = 0; i < names.length; i++) {
            String name = sheetNames[i];

            if (rniMap.containsKey(name)) {
                float nutrientIntakeValue = sheetHashMap.get(name).getValue();
                float rni = nutrientIntakeValue / rniMap.get(name) * 100;
                if (rni >= REF) {
                    microRichStr += "、" + names[i];
                }
            }
        }

        String preStr = "";
        if (!richStr.equals("")) {
            // Drops the leading separator added in the loops; for example, "、钙、镁" becomes "钙、镁".
            richStr = richStr.replaceFirst("、", "");
            preStr += String.format(mContext.getString(R.string.mineral_rich), richStr);
        }
        if (!limitStr.equals("")) {
            limitStr = limitStr.replaceFirst("、", "");
            // When the rich part is already present, the limit part is joined to it with a comma.
            String nowStr = mContext.getString(R.string.mineral_limit);
            // 如果有了内容就需要连接
            if (!preStr.equals("")) {
                preStr += "，";
            }
            preStr += String.format(nowStr, limitStr);
            // The placeholder word is swapped for % only after String.format has run. The swap
            // applies to the whole macro text built so far.
            preStr = preStr.replace("百分号", "%");
        }
        if (!preStr.equals("")) {
            // The macro heading and the closing full stop are added only when at least one list
            // has content.
            preStr = mContext.getString(R.string.mineral_macro_start) + preStr + "。";
        }

        String postStr = "";
        if (!microRichStr.equals("")) {
            microRichStr = microRichStr.replaceFirst("、", "");
            postStr += String.format(mContext.getString(R.string.mineral_rich), microRichStr);
        }
        if (!microLimitStr.equals("")) {
            microLimitStr = microLimitStr.replaceFirst("、", "");
            String nowStr = mContext.getString(R.string.mineral_limit);
            // 如果有了内容就需要连接
            if (!postStr.equals("")) {
                postStr += "，";
            }
            postStr += String.format(nowStr, microLimitStr);
            postStr = postStr.replace("百分号", "%");
        }
        if (!postStr.equals("")) {
            postStr = mContext.getString(R.string.mineral_micro_start) + postStr + "。";
        }

        // The macro part comes before the trace part. When neither has content, a not-rich message
        // with the food name is used instead. The result always starts with a blank line to
        // separate it from the range sentence before it.
        String result = "";
        if (!preStr.equals("")) {
            result += preStr;
        }

        if (!postStr.equals("")) {
            result += postStr;
        }

        if (result.equals("")) {
            result = String.format(mContext.getString(R.string.mineral_not_rich), itemName);
        }

        result = "\n\n" + result;

        return result;
    }

    String getLevel() {
        return mLevel;
    }

}
