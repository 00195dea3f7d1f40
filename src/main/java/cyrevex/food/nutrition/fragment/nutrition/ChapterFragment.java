package cyrevex.food.nutrition.fragment.nutrition;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import me.relex.circleindicator.CircleIndicator;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.fragment.VerticalViewPager;

/**
 * 章节内容 Fragment
 *
 * 每一小节 Fragment 包含的小章节的内容
 * 本质为可上下滑的 ViewPager
 */

public class ChapterFragment extends Fragment {

    /*======= Step 1: setChapter ======================================*/

    private Chapter mChapter;   // 当前章节的数据源
    /**
     * Created on the thread that constructs the fragment, so every posted runnable runs on that
     * thread.
     */
    private Handler mHandler = new Handler();


    /**
     *         使用 setter 方法，取用 FragmentPagerAdapter 提供的每页 Fragment 需要的章节数据。
     *
     * @param chapter Chapter 结构体，为该章节的数据源，用于获取章节标题与内容
     */
    public void setChapter(Chapter chapter) {
        mChapter = chapter;
    }

    // 等待章节数据被设置后再构建视图
    Runnable waitBundle = new Runnable() {
        public void run() {
            // Polls every 50 ms until setChapter has been called. Only onStop ends the polling
            // early.
            if (mChapter == null) mHandler.postDelayed(this, 50);
            else setupViews();
        }};

    /*======= Step 2: setupViews ======================================*/
    private View mRootView;
    private VerticalViewPager mPager;

    /**
     *         按照标准方法 创建Fragment 的 View
     * @param inflater Fragment本身提供的 LayoutInflater
     * @param container Fragment 的容器
     * @param savedInstanceState 用于重建 Fragment
     * @return 返回 R.layout.nutrition_sub 布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept because setupViews runs in a later post and needs to find the pager in this view.
        return mRootView = inflater.inflate(R.layout.nutrition_sub, container, false);
    }


    /**
     *         为ViewPager设置适配器，使其能获取并显示各个子页
     *
     * @param view onCreateView时layout所在的View
     * @param savedInstanceState 无用的参数
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posted rather than called directly, so a setChapter that comes after view creation still
        // builds the pager.
        mHandler.post(waitBundle);
    }

    private void setupViews() {
        // 连接本地变量和相应的layout控件
        mPager = mRootView.findViewById(R.id.nutrition_sub_pager);
        CircleIndicator circleIndicator = mRootView.findViewById(R.id.nutrition_indicator);
        ChapterAdapter adapter = new ChapterAdapter(getChildFragmentManager(), mChapter);

        // 设置Pager 的 Adapter 为生成的 adapter
        mPager.setAdapter(adapter);
        // 设置Indicator 的 ViewPager
        circleIndicator.setViewPager(mPager);
    }


    /*======= Step 3: moveTo =======================================*/
    private int locatePos = 0;

    @Override
    public void onStop() {
        super.onStop();
        // Both pollers repost themselves, so they are removed here to stop them running after the
        // fragment stops.
        mHandler.removeCallbacks(waitView);
        mHandler.removeCallbacks(waitBundle);
    }

    public void moveTo(int pos) {
        // A second moveTo before the move runs overwrites this value, so only the latest target is
        // used.
        locatePos = pos;
        mHandler.post(waitView);
    }

    // 等待 ViewPager 创建完成后再跳转
    private Runnable waitView = new Runnable() {
        // Polls every 100 ms until setupViews has assigned mPager, then waits a further 100 ms
        // before moving.
        public void run() { if (mPager == null) mHandler.postDelayed(this, 100);
        else mHandler.postDelayed(move, 100); }};

    private Runnable move = new Runnable() {
                        public void run() { doMove(); }};

    private void doMove() {
        // Smooth-scrolls to the stored target.
        mPager.setCurrentItem(locatePos, true);
    }

}
