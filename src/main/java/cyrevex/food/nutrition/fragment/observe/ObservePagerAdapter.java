/*
 * Supplies the two observe pages: position 0 is the rank list and position 1 is the food
 * comparison, each with a fixed tab title. The page fragments are built in the constructor, and
 * getItem returns those instances. instantiateItem keeps mComparePage pointing at whichever
 * compare fragment the fragment manager actually attached, so getComparePage gives callers the
 * live page.
 */
package cyrevex.food.nutrition.fragment.observe;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cyrevex.food.nutrition.fragment.observe.compare.CompareFragment;
import cyrevex.food.nutrition.fragment.observe.rank.RankFragment;
import cyrevex.food.nutrition.fragment.observe.rank.RankRecyclerFragment;

public class ObservePagerAdapter extends FragmentPagerAdapter {

    private final int PAGE_RANK = 0;
    private final int PAGE_COMPARE = 1;

    private CompareFragment mComparePage;
    private RankFragment mRankPage;
    private RankRecyclerFragment mRankRPage;

    /**
     * Page fragments are created once here, and getItem hands out these same objects. A manager
     * that restores its pages calls no getItem, so instantiateItem keeps the compare page it
     * actually shows.
     */
    ObservePagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
        mComparePage = new CompareFragment();
        mRankRPage = new RankRecyclerFragment();
    }

    @Nullable
    @Override
    public Fragment getItem(int pos) {
        switch (pos) {
            case PAGE_RANK:
                return mRankRPage;
            case PAGE_COMPARE:
                return mComparePage;
        }
        return null;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass returns either a restored fragment or the one from getItem, and this is
        // the object that is actually shown.
        Object page = super.instantiateItem(container, position);
        if (position == PAGE_COMPARE) mComparePage = (CompareFragment) page;
        return page;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case PAGE_RANK:
                return "排行榜";
            case PAGE_COMPARE:
                return "食材比较";
        }
        return super.getPageTitle(position);
    }

    public CompareFragment getComparePage() {
        return mComparePage;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
