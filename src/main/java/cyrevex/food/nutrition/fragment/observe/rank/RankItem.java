/*
 * Holds one ranked entry: a name, the name of its main category, and a score. The score is either
 * fixed by the second constructor or kept as a running mean through add, and compareTo orders
 * entries by descending score. The second constructor also builds the display text extra from
 * category, state and alias.
 */
package cyrevex.food.nutrition.fragment.observe.rank;

import androidx.annotation.NonNull;

public class RankItem implements Comparable<RankItem> {
    String name;
    String main;
    float score = 0;
    private float scoreSum = 0;
    private float count = 0;
    int code = 0;
    String extra = "";
    boolean showDetails = false;

    RankItem(String name) {
        main = "";
        this.name = name;
    }

    RankItem(int code, String name, String main, String sub, String state, String alias, float score) {
        this.code = code;
        this.name = name;
        this.main = main;
        this.score = score;
        createExtra(main, sub, state, alias);
    }

    /**
     * Negative scores are left out of the mean, so adding 4, -1 and 2 gives 3. When nothing has
     * been counted, the score keeps its earlier value, 0 by default.
     */
    void add(float score) {
        if (score >= 0) {
            this.scoreSum += score;
            count++;
        }
        calcScore();
    }

    private void createExtra(String main, String sub, String state, String alias) {
        // Appends 类 unless the sub-category already ends with it. Underscores in aliases become 、.
        this.extra += main + "—" + (sub.endsWith("类") ? sub : sub + "类");
        if (alias.equals("")) {
            this.extra += "\t\t状态：" + getState(state);
        } else {
            this.extra += "\n状态：" + getState(state) + "\t\t别名：" + alias.replaceAll("_", "、");
        }
    }

    /**
     * Any state other than the three named ones, including "dried", shows as 熟、干.
     */
    private String getState(String state) {
        return state.equals("fresh") ? "生、鲜" :
                state.equals("raw;dried") ? "生、干" :
                        state.equals("cooked") ? "烹制品" : "熟、干";
    }

    private void calcScore() {
        if (count > 0) {
            this.score = scoreSum / count;
        }
    }

    @Override
    public int compareTo(@NonNull RankItem rankItem) {
        if (rankItem.score - score > 0) {
            return 1;
        } else if (rankItem.score - score < 0) {
            return -1;
        } else {
            return 0;
        }
    }
}
