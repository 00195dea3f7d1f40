package cyrevex.food.nutrition.fragment.user.user;

public interface UserInfoCallback {

    /**
     * Delivers a UserInfo together with a customized flag chosen by the caller.
     */
    public void receiveUserInfo(UserInfo info, boolean customized);
}
