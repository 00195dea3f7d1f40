/*
 * Receives the food code of a ranked row whose details button was tapped.
 */
package cyrevex.food.nutrition.fragment.observe.rank;

public interface RankCallback {

    void showDetails(int code);
}
