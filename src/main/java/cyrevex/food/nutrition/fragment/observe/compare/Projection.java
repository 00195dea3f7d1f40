/*
 * Groups, for each nutrient section of the compare page, its view id, underline id, title string
 * and two string arrays into one int row. The idx_ constants are positions within a row. res lists
 * the five rows in a fixed order, so for example res[1][idx_title] is
 * R.string.compare_lipid_title.
 */
package cyrevex.food.nutrition.fragment.observe.compare;

import cyrevex.food.nutrition.R;

class Projection {

    /**
     * These five indexes match the order of the entries written in every row below.
     */
    static final int idx_view = 0;
    static final int idx_underline = 1;
    static final int idx_title = 2;
    static final int idx_res_title = 3;
    static final int idx_res_contents = 4;

    static int[] protein = {
            R.id.compare_protein, R.id.protein_underline,
            R.string.compare_protein_title, R.array.compare_protein_title, R.array.compare_protein_contents};
    static int[] lipid = {
            R.id.compare_lipid, R.id.lipid_underline,
            R.string.compare_lipid_title, R.array.compare_lipid_title, R.array.compare_lipid_contents};
    static int[] cho = {
            R.id.compare_cho, R.id.cho_underline,
            R.string.compare_cho_title, R.array.compare_cho_title, R.array.compare_cho_contents};
    static int[] vitamin = {
            R.id.compare_vitamin, R.id.vitamin_underline,
            R.string.compare_vitamin_title, R.array.compare_vitamin_title, R.array.compare_vitamin_contents};
    static int[] element = {
            R.id.compare_element, R.id.element_underline,
            R.string.compare_element_title, R.array.compare_element_title, R.array.compare_element_contents};

    static int[][] res = {protein, lipid, cho, vitamin, element};
}
