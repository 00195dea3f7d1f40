package cyrevex.food.nutrition.fragment.nutrition;

/**
 * Called with a chapter page and the place of a section in it to move to.
 */
public interface SearchCallback {
    void locateTo(int page,int place);
}
