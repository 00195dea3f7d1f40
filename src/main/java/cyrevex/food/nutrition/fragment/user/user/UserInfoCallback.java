package cyrevex.food.nutrition.fragment.user.user;

public interface UserInfoCallback {

    /**
     * Delivers a UserInfo to save, or to remove when isRemove is true.
     */
    public void receiveUserInfo(UserInfo info, boolean isRemove);
}
