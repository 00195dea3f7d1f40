package cyrevex.food.nutrition.fragment.nutrition;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class ChapterAdapter extends FragmentPagerAdapter {

    private Chapter mChapter;

    /**
     *         构造适配器时，指定 FragmentManager，
     *         转而传给 FragmentPagerAdapter，
     *         用 mChapter 存储该章节的数据源，
     *
     * @param fm FragmentManager，getChildFragmentManager()
     * @param chapter 此对象被 ChapterFragment 使用，储存了该章节的数据源
     */
    public ChapterAdapter(FragmentManager fm, Chapter chapter) {
        super(fm);
        mChapter = chapter;
    }

    @Override
    public Fragment getItem(int position) {
        // Each entry is a string-array resource id. Position must stay below contents.length.
        int contentRes = mChapter.contents[position];
        ContentCard fragment = new ContentCard();
        fragment.setContents(contentRes);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A card restored with a re-created screen never went through getItem.
        ContentCard fragment = (ContentCard) super.instantiateItem(container, position);
        fragment.setContents(mChapter.contents[position]);
        return fragment;
    }

    @Override
    public int getCount() {
        // One page per content card. An empty contents array yields a chapter with no pages.
        return mChapter.contents.length;
    }

}
