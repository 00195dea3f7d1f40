/*
 * Supplies the two pages of the user screen, a PageUserSetting at position 0 and a PageCombine at
 * position 1, with fixed tab titles. Each page is created once and cached. instantiateItem also
 * records whichever fragment the pager returns, so the getters hand out the page actually in use,
 * and they return null until that page exists.
 */
package cyrevex.food.nutrition.fragment.user;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cyrevex.food.nutrition.fragment.user.combine.PageCombine;
import cyrevex.food.nutrition.fragment.user.user.PageUserSetting;

public class UserPagerAdapter extends FragmentPagerAdapter {
    private final int PAGE_USER = 0;
    private final int PAGE_COMBINE = 1;

    private PageUserSetting mUserPage;
    private PageCombine mCombinePage;

    UserPagerAdapter(FragmentManager fm){
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case PAGE_USER:
                if(mUserPage == null)
                    mUserPage = new PageUserSetting();
                return mUserPage;
            case PAGE_COMBINE:
                if(mCombinePage == null)
                    mCombinePage = new PageCombine();
                return mCombinePage;
            default:
                // Positions other than 0 and 1 return null; getCount keeps the pager to those two.
                return null;
        }
    }

    /**
     * A page restored with a re-created screen never went through getItem, so the getters keep
     * whichever page is shown.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == PAGE_USER) mUserPage = (PageUserSetting) fragment;
        if (position == PAGE_COMBINE) mCombinePage = (PageCombine) fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position){
            case PAGE_USER:
                return "用户设定";
            case PAGE_COMBINE:
                return "我的配粮";
        }

        // Any other position falls back to the base class title.
        return super.getPageTitle(position);
    }

    public PageUserSetting getUserPage(){
        return mUserPage;
    }

    public PageCombine getCombinePage(){
        return mCombinePage;
    }
}
