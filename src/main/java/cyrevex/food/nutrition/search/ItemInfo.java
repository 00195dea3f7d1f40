/*
 * Holds one searchable food entry with its code, names, state, alias and the score from the last
 * match call. Codes divisible by 1,000,000 are scored as main groups and other codes divisible by
 * 1000 as sub groups, both through one group rule. All other codes use the item rule, which can
 * also score through optional main- and sub-group name arrays. compareTo orders by descending
 * score for sorting. parseToString and parseFromString turn an entry into a '_'-separated string
 * and back, for history and for copies.
 */
package cyrevex.food.nutrition.search;

import android.util.Log;

public class ItemInfo implements Comparable<ItemInfo> {
    /**
     * Row kinds that ResultAdapter turns into icons; entries loaded from the database are SEARCH.
     */
    static final int HISTORY = 0, RANDOM = 1;
    public static final int SEARCH = 2;
    public int code;
    public String zhName;
    String enName = "";
    String enMain = "";
    String state = "";
    String alias = "";
    int itemType;
    int foodType;
    float score = 0;
    /**
     * Indexes into mainNames and subNames: Chinese, English and main English name.
     */
    private final int name_zh = 0, name_en = 1, main_en = 2;
    private String[] mainNames;
    private String[] subNames;
    /**
     * Score bases: a full hit gives 150 for an item and 160 for a group, and a main English hit
     * gives 120 or 130. A partial hit gives 50 or 60 times the share of matched characters.
     */
    private int partialMatch = 50, totalMatch = 150, mainEnMatch = 120, bonus = 10;

    public ItemInfo(int code, int itemType, String zhName, String state) {
        this.code = code;
        this.itemType = itemType;
        this.zhName = zhName;
        if (state != null) {
            this.state = state;
        }
    }

    public void setSubNames(String[] subNames) {
        this.subNames = subNames;
    }

    public void setMainNames(String[] mainNames) {
        this.mainNames = mainNames;
    }

    /**
     * Replacing '_' keeps the alias from adding pieces when parseFromString splits on '_';
     * setMainEn does the same for the main English name.
     */
    public void setAlias(String alias) {
        this.alias = alias.replaceAll("_", "、");
    }

    public void setNameEn(String nameEn) {
        this.enName = nameEn;
    }

    public void setMainEn(String mainEn) {
        this.enMain = mainEn.replaceAll("_", "-");
    }

    void match(String query) {
        if (query.equals("")) {
            score = 0.0f;
            return;
        }
        if (this.isMain()) {
            scoreGroup(query);
        } else if (this.isSub()) {
            scoreGroup(query);
        } else {
            scoreItem(query);
        }
    }

    private void scoreGroup(String query) {
        if (zhName.contains(query) || enName.contains(query)) {
            //满分
            score = totalMatch + bonus;
        } else if (!enMain.equals("") && query.contains(enMain)) {
            score = mainEnMatch + bonus;
        } else {
            //部分匹配
            float matchRatio = partialMatchRatio(query);
            // Example: 3 of 4 query characters found in the Chinese name give 60 times 0.75 = 45.
            score = (partialMatch + bonus) * matchRatio;
        }
    }

    private void scoreItem(String query) {
        if (zhName.contains(query) || alias.contains(query) || enName.contains(query)) {
            //满分
            score = totalMatch;
        } else if (!enMain.equals("") && query.contains(enMain)) {
            //主要英文名匹配
            score = mainEnMatch;
        } else if (mainNames != null || subNames != null) {
            score = calcCatScore(query);
        } else {
            score = 0;
        }
        // Also turns a -1 from calcCatScore into the partial-match score.
        if (score <= 0) {
            //部分匹配
            float matchRatio = partialMatchRatio(query);
            score = partialMatch * matchRatio;
        }
    }

    /**
     * Checks sub-group names before main-group names, each in the order Chinese, English, main
     * English. A Chinese hit scores 85 to 120 and an English hit 50 to 85. A main English hit
     * scores 50 to 78, because its random factor is scaled by 0.8. The random part varies the
     * order of equal hits between searches, and -1 means nothing matched.
     */
    private float calcCatScore(String query) {
        float partialScore = partialMatch;
        float topScore = partialMatch + 35;
        float rnd = (float) Math.random();
        if (subNames != null) {
            String s = subNames[name_zh];
            if (s != null && (query.contains(s) || s.contains(query))) {
                return rnd * 35.0f + topScore;
            }
            s = subNames[name_en];
            if (s != null && (query.contains(s) || s.contains(query))) {
                return rnd * 35.0f + partialScore;
            }
            s = subNames[main_en];
            if (s != null && query.contains(s)) {
                rnd *= 0.8f;
                return rnd * 35.0f + partialScore;
            }
        }
        if (mainNames == null) {
            return -1;
        }
        String s = mainNames[name_zh];
        if (s != null && (query.contains(s) || s.contains(query))) {
            return rnd * 35.0f + topScore;
        }
        s = mainNames[name_en];
        if (s != null && (query.contains(s) || s.contains(query))) {
            return rnd * 35.0f + partialScore;
        }
        s = mainNames[main_en];
        if (s != null && query.contains(s)) {
            rnd *= 0.8f;
            return rnd * 35.0f + partialScore;
        }
        return -1;
    }

    /**
     * Counts each query character, repeats included, that appears anywhere in the Chinese name,
     * divided by the query length. match returns early on an empty query, so the length is never
     * zero here.
     */
    private float partialMatchRatio(String query) {
        float matchRatio = 0.f;
        int length = query.length();
        String sub;
        for (int i = 0; i < length; i++) {
            sub = String.valueOf(query.charAt(i));
            if (zhName.contains(sub)) {
                matchRatio += 1;
            }
        }
        matchRatio /= length;
        return matchRatio;
    }

    private boolean isMain() {
        return code % 1000000 == 0;
    }

    private boolean isSub() {
        return !isMain() && (code % 1000 == 0);
    }

    @Override
    public int compareTo(ItemInfo info) {
        float dif = this.score - info.score;
        if (dif > 0) {
            return -1;
        } else if (dif < 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Empty fields are written as 'null' so none of the six pieces is empty, since split drops
     * trailing empty strings and would otherwise return fewer than six.
     */
    public String parseToString() {
        String str = Integer.toString(code);
        str += "_" + zhName;
        str += "_" + (state.equals("") ? "null" : state);
        str += "_" + (alias.equals("") ? "null" : alias);
        str += "_" + (enName.equals("") ? "null" : enName);
        str += "_" + (enMain.equals("") ? "null" : enMain);
        return str;
    }

    /**
     * Any parse failure is logged and returns null. On success the 'null' placeholders become
     * empty strings again and the result is a HISTORY item.
     */
    public static ItemInfo parseFromString(String str) {
        try {
            String[] strs = str.split("_");
            int code = Integer.parseInt(strs[0]);
            String zhName = strs[1];
            String state = strs[2].replace("null", "");
            ItemInfo info = new ItemInfo(code, HISTORY, zhName, state);
            String alias = strs[3].replace("null", "");
            String enName = strs[4].replace("null", "");
            String enMain = strs[5].replace("null", "");
            info.setAlias(alias);
            info.setNameEn(enName);
            info.setMainEn(enMain);
            return info;
        } catch (Exception e) {
            Log.e("ItemInfo", e.getMessage());
            return null;
        }
    }
}
