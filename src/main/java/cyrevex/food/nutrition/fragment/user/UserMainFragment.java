/*
 * Hosts a two-page user screen. Once the view exists, it builds a UserPagerAdapter on the child
 * fragment manager, attaches it to the ViewPager, and links the TabLayout to the pager so the tabs
 * take the adapter's page titles. getAdapter exposes that adapter and returns null before
 * onViewCreated has run.
 */
package cyrevex.food.nutrition.fragment.user;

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

/**
 * User main screen, include:
 * 1. user params
 * 2. combine foods with customs
 */

public class UserMainFragment extends Fragment{

    private UserPagerAdapter mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupTabs(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Setup tabs
     * @param view view to setup tabs, normally root view
     */
    private void setupTabs(View view){
        TabLayout tabs = view.findViewById(R.id.user_tabs);
        ViewPager pager = view.findViewById(R.id.user_pager);
        // The child fragment manager ties the pages to this fragment rather than to the activity.
        mAdapter = new UserPagerAdapter(getChildFragmentManager());
        pager.setAdapter(mAdapter);
        tabs.setupWithViewPager(pager);
    }

    public UserPagerAdapter getAdapter(){
        return mAdapter;
    }
}
