/*
 * Mutable row model: text, optional button, expanded flag and chart type for each row.
 */
package cyrevex.food.nutrition.fragment.nutrition.v_1_7_recycler_view;

class ChapterDataV17 {
    String title = "", contents = "";
    boolean hasButton = false;
    String buttonTitle = "";
    String buttonContents = "";
    boolean selected = false;
    ViewType viewType = ViewType.REGULAR;
}
