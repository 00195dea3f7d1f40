/*
 * Receives the comparison level a user picks for one nutrient table.
 */
package cyrevex.food.nutrition.display.util;

public interface LevelChangeCallback {
    void changeTo(String tableName, String level);
}
