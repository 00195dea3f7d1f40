/*
 * Holds static tables that describe each nutrient category on the ranking screen: carbohydrates,
 * protein, lipids, vitamins and minerals. Each category is one two-dimensional String array. Its
 * row 0 pairs the category's content URI with its title string resource id, and rows 1 to 3 hold
 * the column keys, display names and units, which callers read through colIdx, nameIdx and
 * unitIdx. shouldAmplify flags four column keys for special handling by its callers.
 */
package cyrevex.food.nutrition.fragment.observe.rank;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.database.NutritionContract;

class Projection {

    /**
     * Row indexes into each category table. Row 0 has no constant: the URI sits at [0][0] and the
     * title resource id at [0][1]. The three rows are parallel, so entry i of the column, name and
     * unit rows all describe the same nutrient. Adding a nutrient means inserting into all three
     * at the same position, or the lengths and labels fall out of step.
     */
    final static int colIdx = 1;
    final static int nameIdx = 2;
    final static int unitIdx = 3;

    /**
     * Returns true only for the exact keys aa, epa, dha and vitamin_b1, compared case-sensitively.
     * Any other key gives false, and a null key throws NullPointerException because equals is
     * called on it.
     */
    static boolean shouldAmplify(String col) {
        return col.equals("aa") ||
                col.equals("epa") ||
                col.equals("dha") ||
                col.equals("vitamin_b1");
    }

    /**
     * gi is the one carbohydrate column whose unit below is an empty string.
     */
    private static String[] ChoCols = new String[]{
            "cho",
            "dietary_fiber",
            "gi",
    };

    private static String[] ChoNames = new String[]{
            "总量",
            "膳食纤维",
            "升糖指数",
    };

    private static String[] ChoUnits = new String[]{
            "g",
            "g",
            "",
    };

    /**
     * Every cell is a String, so the title resource id is stored as its decimal text. A reader
     * must parse [0][1] back to an int before using it as a resource id. The URI string is built
     * once, when the class is initialised.
     */
    static String[][] Cho = new String[][]{
            {NutritionContract.CHOEntry.CONTENT_URI.toString(), Integer.toString(R.string.rank_cho_title)},
            ChoCols, ChoNames, ChoUnits};

    private static String[] ProteinCols = new String[]{
            "protein",
            "score",
            "ile",
            "leu",
            "lys",
            "saa",
            "aaa",
            "thr",
            "trp",
            "val",
            "his",
    };

    private static String[] ProteinNames = new String[]{
            "总量",
            "评分",
            "异亮氨酸",
            "亮氨酸",
            "赖氨酸",
            "含硫氨基酸",
            "芳香族氨基酸",
            "苏氨酸",
            "色氨酸",
            "缬氨酸",
            "组氨酸"
    };

    /**
     * score has an empty unit. The amino acid rows are in mg, while total protein is in g.
     */
    private static String[] ProteinUnits = new String[]{
            "g",
            "",
            "mg",
            "mg",
            "mg",
            "mg",
            "mg",
            "mg",
            "mg",
            "mg",
            "mg",
    };

    static String[][] Protein = new String[][]{
            {NutritionContract.ProteinEntry.CONTENT_URI.toString(), Integer.toString(R.string.rank_protein_title)},
            ProteinCols, ProteinNames, ProteinUnits};

    private static String[] LipidCols = new String[]{
            "fat",
            "sfa",
            "mufa",
            "pufa",
            "la",
            "ala",
            "aa",
            "epa",
            "dha",
            "cholesterol",
    };

    private static String[] LipidNames = new String[]{
            "总量",
            "饱和脂肪酸",
            "单不饱和脂肪酸",
            "多不饱和脂肪酸",
            "亚油酸",
            "18:3",
            "花生四烯酸",
            "EPA",
            "DHA",
            "胆固醇"
    };

    /**
     * Units switch from g to mg at aa. The three fatty acids in mg, aa, epa and dha, are the same
     * lipid keys that shouldAmplify flags.
     */
    private static String[] LipidUnits = new String[]{
            "g",
            "g",
            "g",
            "g",
            "g",
            "g",
            "mg",
            "mg",
            "mg",
            "mg"
    };

    static String[][] Lipid = new String[][]{
            {NutritionContract.FatEntry.CONTENT_URI.toString(), Integer.toString(R.string.rank_lipid_title)},
            LipidCols, LipidNames, LipidUnits};

    private static String[] VitaminCols = new String[]{
            "vitamin_a",
            "vitamin_b1",
            "vitamin_b2",
            "vitamin_b3",
            "vitamin_c",
            "vitamin_e",
    };

    private static String[] VitaminNames = new String[]{
            "维生素A RE",
            "硫胺素",
            "核黄素",
            "烟酸NE",
            "维生素C",
            "维生素E",
    };

    /**
     * vitamin_a and vitamin_b1 are in μg and the rest in mg. vitamin_b1 is the one vitamin key
     * flagged by shouldAmplify.
     */
    private static String[] VitaminUnits = new String[]{
            "\u03bcg",
            "\u03bcg",
            "mg",
            "mg",
            "mg",
            "mg"
    };

    static String[][] Vitamin = new String[][]{
            {NutritionContract.VitaminEntry.CONTENT_URI.toString(), Integer.toString(R.string.rank_vitamin_title)},
            VitaminCols, VitaminNames, VitaminUnits};

    private static String[] ElementCols = new String[]{
            "ca",
            "p",
            "k",
            "mg",
            "na",
            "fe",
            "se",
            "cu",
            "zn",
            "mn"
    };

    /**
     * Unlike the other categories, every mineral name is padded with one space on each side.
     */
    private static String[] ElementNames = new String[]{
            " 钙 ",
            " 磷 ",
            " 钾 ",
            " 镁 ",
            " 钠 ",
            " 铁 ",
            " 硒 ",
            " 铜 ",
            " 锌 ",
            " 锰 "
    };

    /**
     * se is the only mineral in μg.
     */
    private static String[] ElementUnits = new String[]{
            "mg",
            "mg",
            "mg",
            "mg",
            "mg",
            "mg",
            "\u03bcg",
            "mg",
            "mg",
            "mg"
    };

    static String[][] Element = new String[][]{
            {NutritionContract.MineralEntry.CONTENT_URI.toString(), Integer.toString(R.string.rank_element_title)},
            ElementCols, ElementNames, ElementUnits};
}
