/*
 * Receives the food chosen from a search result row.
 */
package cyrevex.food.nutrition.search;

public interface FoodSearchCallback {
    void onSelectFood(ItemInfo itemInfo);
}
