package cyrevex.food.nutrition.fragment.observe.rank;

import androidx.annotation.NonNull;

/**
 * Category or food entry. Its score is either given directly or is the running mean of added
 * values. Sorting puts higher scores first.
 */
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

    RankItem(int code, String name, String main, String state, String sameAs, String extra, float score) {
        this.code = code;
        this.name = name;
        this.main = main;
        this.score = score;
        createExtra(main, state, sameAs, extra);
    }

    void add(float score) {
        // Negative values are not counted. The score stays 0 until a value is accepted.
        if (score >= 0) {
            this.scoreSum += score;
            count++;
        }
        calcScore();
    }

    private void createExtra(String main, String state, String sameAs, String extra) {
        // Appends 类 unless the state already ends with it. Underscores in aliases become 、.
        this.extra += main + "—" + (state.endsWith("类") ? state : state + "类");
        if (extra.equals("")) {
            this.extra += "\t\t状态：" + getState(sameAs);
        } else {
            this.extra += "\n状态：" + getState(sameAs) + "\t\t别名：" + extra.replaceAll("_", "、");
        }
    }

    private String getState(String sameAs) {
        // Any other value, including "dried", is shown as 熟、干.
        return sameAs.equals("fresh") ? "生、鲜" :
                sameAs.equals("raw;dried") ? "生、干" :
                        sameAs.equals("cooked") ? "烹制品" : "熟、干";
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
