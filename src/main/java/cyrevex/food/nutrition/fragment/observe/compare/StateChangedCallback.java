package cyrevex.food.nutrition.fragment.observe.compare;

/**
 * 食材比较的Dialog的回调部分
 */

public interface StateChangedCallback {
    /**
     * mCode被点击了，改变了mCode的烹饪状态mState
     * @param mCode 在TagTextViews里被点击了
     * @param mState 现在mCode的烹饪状态是mState
     */
    void onStateChanged(int mCode, int mState);
}
