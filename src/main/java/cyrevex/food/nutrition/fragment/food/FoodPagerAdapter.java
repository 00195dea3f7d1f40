/*
 * Turns the three-level category maps into one list of subcategory cards per tab page and gives
 * each list to a FoodPage fragment. The constructor runs refineData once, so the maps must be
 * complete when the adapter is built, and later changes to them are not seen. Each main code below
 * 14000000 gets its own page and title, in ascending code order. All later main codes are merged
 * into two final pages with two fixed titles. Pages and titles are built in the same order, so one
 * position indexes both lists.
 */
package cyrevex.food.nutrition.fragment.food;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import cyrevex.food.nutrition.fragment.Constants;

public class FoodPagerAdapter extends FragmentPagerAdapter {

    /**
     * The outer index is the page position, and each inner list holds the subcategory cards shown
     * on that page.
     */
    private ArrayList<ArrayList<CategoryFood>> mData;
    private ArrayList<String> mTitles;
    private final SparseArray<String> mMains;
    private final SparseArray<SparseArray<String>> mSubs;
    private final SparseArray<SparseArray<SparseArray<String[]>>> mItems;

    public FoodPagerAdapter(FragmentManager fragmentManager, SparseArray<String> mains,
                            SparseArray<SparseArray<String>> subs, SparseArray<SparseArray<SparseArray<String[]>>> items) {
        super(fragmentManager);
        mMains = mains;
        mSubs = subs;
        mItems = items;
        refineData();
    }

    /**
     * Walks mMains by index. SparseArray keeps its keys in ascending order, so index moves through
     * the three code ranges in turn and each loop resumes where the previous one stopped.
     */
    private void refineData() {
        mData = new ArrayList<>();
        mTitles = new ArrayList<>();
        int index = 0;
        //one page per main category below 14000000
        while (mMains.keyAt(index) < 14000000) {
            ArrayList<CategoryFood> categories = new ArrayList<>();
            int mainCode = mMains.keyAt(index);
            mTitles.add(mMains.get(mainCode));
            SparseArray<String> subs = mSubs.get(mainCode);
            int size = subs.size();
            for (int i = 0; i < size; i++) {
                int subCode = subs.keyAt(i);
                String subTitle = subs.get(subCode);
                int resId = Constants.getFoodRes(mainCode, subCode);
                SparseArray<SparseArray<String[]>> all = mItems.get(mainCode);
                // The empty default makes a subcategory with no item map behave like one with no
                // items, instead of being null.
                SparseArray<String[]> items = all.get(subCode, new SparseArray<String[]>());
                ArrayList<ItemFood> itemFoods = new ArrayList<>();
                if (items.size() > 0) {
                    for (int j = 0; j < items.size(); j++) {
                        int itemCode = items.keyAt(j);
                        String name = items.get(itemCode)[0];
                        String alias = items.get(itemCode)[1];
                        String state = items.get(itemCode)[2];
                        itemFoods.add(new ItemFood(itemCode, name, alias, state));
                    }
                } else continue;
                categories.add(new CategoryFood(subCode, subTitle, resId, itemFoods));
            }
            mData.add(categories);
            index++;
        }
        // These two titles label the pages appended last. The first labels bottomCat2 and the
        // second labels bottomCat1, matching the order of the adds at the end of this method.
        mTitles.add("\u8c03\u5473\u54c1");
        mTitles.add("\u5176\u4ed6");
        //main categories from 14000000 up to 18000000, shown on the last page
        ArrayList<CategoryFood> bottomCat1 = new ArrayList<>();
        // The do-while processes the first main code at or above 14000000 before testing any
        // bound. The data is therefore expected to hold at least one main code in this range and
        // one more after it. Example: keys 13000000, 14000000, 15000000 and 18000000 put 13000000
        // on page 0, 14000000 and 15000000 into bottomCat1, and 18000000 into bottomCat2.
        do {
            int mainCode = mMains.keyAt(index);
            SparseArray<String> subs = mSubs.get(mainCode);
            int size = subs.size();
            for (int i = 0; i < size; i++) {
                int subCode = subs.keyAt(i);
                String subTitle = subs.get(subCode);
                int resId = Constants.getFoodRes(mainCode, subCode);
                SparseArray<SparseArray<String[]>> all = mItems.get(mainCode);
                SparseArray<String[]> items = all.get(subCode, new SparseArray<String[]>());
                ArrayList<ItemFood> itemFoods = new ArrayList<>();
                if (items.size() > 0) {
                    for (int j = 0; j < items.size(); j++) {
                        int itemCode = items.keyAt(j);
                        String name = items.get(itemCode)[0];
                        String alias = items.get(itemCode)[1];
                        String state = items.get(itemCode)[2];
                        itemFoods.add(new ItemFood(itemCode, name, alias, state));
                    }
                } else continue;
                bottomCat1.add(new CategoryFood(subCode, subTitle, resId, itemFoods));
            }
            index++;
        } while (mMains.keyAt(index) < 18000000);
        //remaining main categories, shown on the page before the last
        ArrayList<CategoryFood> bottomCat2 = new ArrayList<>();
        do {
            int mainCode = mMains.keyAt(index);
            // Only this loop accepts a main code without subcategories; it uses an empty map, so
            // nothing is added for that code.
            SparseArray<String> subs = mSubs.get(mainCode, new SparseArray<String>());
            int size = subs.size();
            for (int i = 0; i < size; i++) {
                int subCode = subs.keyAt(i);
                String subTitle = subs.get(subCode);
                int resId = Constants.getFoodRes(mainCode, subCode);
                SparseArray<SparseArray<String[]>> all = mItems.get(mainCode);
                SparseArray<String[]> items = all.get(subCode, new SparseArray<String[]>());
                ArrayList<ItemFood> itemFoods = new ArrayList<>();
                if (items.size() > 0) {
                    for (int j = 0; j < items.size(); j++) {
                        int itemCode = items.keyAt(j);
                        String name = items.get(itemCode)[0];
                        String alias = items.get(itemCode)[1];
                        String state = items.get(itemCode)[2];
                        itemFoods.add(new ItemFood(itemCode, name, alias, state));
                    }
                } else continue;
                bottomCat2.add(new CategoryFood(subCode, subTitle, resId, itemFoods));
            }
            index++;
        } while (index < mMains.size());
        // bottomCat2 is added before bottomCat1, so the highest codes become the second-to-last
        // page and the 14000000 range becomes the last page.
        mData.add(bottomCat2);
        mData.add(bottomCat1);

    }

    @Override
    public Fragment getItem(int position) {
        FoodPage page = new FoodPage();
        page.setData(mData.get(position));
        return page;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page restored with a re-created screen never went through getItem.
        FoodPage page = (FoodPage) super.instantiateItem(container, position);
        page.setData(mData.get(position));
        return page;
    }

    @Override
    public int getCount() {
        // With the sample keys above, the count is 1 + 2 = 3, and mTitles holds the same number of
        // entries.
        return mData.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
