package cyrevex.food.nutrition.fragment.nutrition;

/**
 * Called with a start position and a length to move to.
 */
public interface SearchCallback {
    void locateTo(int location,int length);
}
