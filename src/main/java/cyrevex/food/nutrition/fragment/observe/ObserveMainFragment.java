/*
 * Shows a tab strip above a swipeable pager whose two pages come from ObservePagerAdapter. The
 * view is inflated first, and then onViewCreated attaches the adapter and links the tabs, so tab
 * titles come from the adapter's getPageTitle. Other code reaches the pages through getAdapter.
 */
package cyrevex.food.nutrition.fragment.observe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cyrevex.food.nutrition.R;

public class ObserveMainFragment extends Fragment {

    private ObservePagerAdapter mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.observe_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TabLayout tabs = view.findViewById(R.id.observe_tabs);
        ViewPager pager = view.findViewById(R.id.observe_pager);

        // Using the child fragment manager makes the pages nested in this fragment, so they are
        // created and destroyed with it rather than with the activity.
        mAdapter = new ObservePagerAdapter(getChildFragmentManager());
        pager.setAdapter(mAdapter);

        tabs.setupWithViewPager(pager);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns null until onViewCreated has run, and again after a new view is built it returns a
     * new adapter.
     */
    public ObservePagerAdapter getAdapter() {
        return mAdapter;
    }
}
