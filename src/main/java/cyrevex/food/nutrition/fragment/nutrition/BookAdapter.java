package cyrevex.food.nutrition.fragment.nutrition;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cyrevex.food.nutrition.fragment.nutrition.v_1_7_recycler_view.ChapterFragmentV17;

/**
 *      总章节列表的数据适配器
 *
 *      遵循创建数据源-getItem-getCount的顺序安排代码（即Adapter的生命周期）
 */
public class BookAdapter extends FragmentPagerAdapter {

    /**
     * Array order is page order: getItem, getCount and getPageTitle all index into it by ViewPager
     * position.
     */
    private Chapter[] mChapters;
    private Context mContext;

    /**
     *         构造适配器时，指定 FragmentManager，
     *         转而传给 FragmentPagerAdapter，
     *         用 mChapters 存储章节的数据源，
     *         用 mContext 存储所使用的 Context
     *
     * @param fm FragmentManager
     * @param context 需要使用的 Context
     */
    public BookAdapter(FragmentManager fm, Context context) {
        super(fm);
        // Kept only so getPageTitle can resolve each chapter's title string resource.
        mContext = context;
        // 创建数据源：章节列表
        ContentsTable contentsTable = new ContentsTable();
        mChapters = contentsTable.chapters;
    }


    /**
     *         用于 ViewPager 中创建对应的每页 Fragment
     *
     *         本项目中，我们创建的是一个章节的全部内容。
     *         此处的方法，是为了传递章节数据，具体章节数据的呈现由 ChapterFragmentV17 完成。
     *
     * @param position 用于判断章节序号
     * @return 一个 ChapterFragmentV17，表示一个章节的全部内容
     */
    @Override
    public ChapterFragmentV17 getItem(int position) {
        // 从数据源中取得该序号的章节的数据源
        Chapter chapter = mChapters[position];
        // 根据章节数据生成章节 Fragment
        ChapterFragmentV17 chapterFragment = new ChapterFragmentV17();
        chapterFragment.setChapter(chapter);
        return chapterFragment;
    }


    /**
     *         基本按照获得数据源的方法获得 ViewPager 子页数目
     *
     * @return ViewPager 子页数目，即章节数目
     */
    @Override
    public int getCount() {
        return mChapters.length;
    }



    /**
     *         返回某一页对应章节的标题
     *
     * @param position 用于判断章节序号
     * @return 该章节的标题文字
     */
    @SuppressWarnings("WeakerAccess")
    @Override
    public CharSequence getPageTitle(int position) {
        // 根据 position 获得相应的 Chapter 结构体
        Chapter chapter = mChapters[position];
        // 获得该章节标题的相应字符串
        return mContext.getString(chapter.title);
    }


    /**
     * Holds only the pages that are currently instantiated, keyed by position.
     * FragmentPagerAdapter can hand back an existing fragment without calling getItem, so this map
     * is filled in instantiateItem instead.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Records whichever fragment super returned, whether it is new or reattached.
        registeredFragments.put(position, fragment);
        // A page restored with a re-created screen never went through getItem.
        ((ChapterFragmentV17) fragment).setChapter(mChapters[position]);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before super destroys the page, so later lookups for this position return null.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null for any position that is not currently instantiated. Callers must handle that.
     */
    Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
