/*
 * Picks how a chapter row fills its contents: one of three tables, or text.
 */
package cyrevex.food.nutrition.fragment.nutrition.v_1_7_recycler_view;

public enum ViewType {
    PROTEIN, LIPID, CHO, REGULAR
}
