package cyrevex.food.nutrition.fragment.food;

/**
 * Implemented by FoodPage, which receives the code of the tapped row.
 */
public interface FoodChosenCallback {
    /**
     * @param code 被选中食物的代码
     */
    void display(int code);
}
