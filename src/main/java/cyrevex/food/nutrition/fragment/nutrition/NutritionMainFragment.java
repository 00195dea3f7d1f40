/*
 * Hosts the nutrition book as a tabbed ViewPager fed by BookAdapter, with a floating button that
 * opens the search dialog. The fragment acts as that dialog's SearchCallback: locateTo turns the
 * page and then asks the page's chapter fragment to move to a place. setupTabs must run before any
 * locateTo call, since locateTo uses mPager and mAdapter.
 */
package cyrevex.food.nutrition.fragment.nutrition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.fragment.nutrition.v_1_7_recycler_view.ChapterFragmentV17;

public class NutritionMainFragment extends Fragment implements SearchCallback {

    private ViewPager mPager;
    private BookAdapter mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nutrition_main,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTabs(view);
        FloatingActionButton searchButton = view.findViewById(R.id.nutrition_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sets this fragment as the callback, then shows the dialog through a transaction on the child
     * fragment manager that is added to the back stack.
     */
    private void showSearchDialog(){
        DialogNutritionSearch dialog = new DialogNutritionSearch();
        dialog.setCallback(this);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.addToBackStack(null);
        dialog.show(transaction,"Nutrition Search");
    }

    @Override
    public void locateTo(int page, int place) {
        // Passing false switches pages without the scroll animation.
        mPager.setCurrentItem(page,false);
        // Reads back the index the pager actually selected rather than reusing page.
        int cur = mPager.getCurrentItem();
        // The cast requires the page at this position to be a ChapterFragmentV17, and the adapter
        // must already hold a fragment for that position.
        ChapterFragmentV17 chapterFragment = (ChapterFragmentV17) mAdapter.getRegisteredFragment(cur);
        chapterFragment.moveTo(place);
    }

    private void setupTabs(View root) {
        mPager = root.findViewById(R.id.nutrition_pager);
        TabLayout tabs = root.findViewById(R.id.nutrition_tabs);
        // Uses the child fragment manager, so the page fragments are managed under this fragment.
        mAdapter = new BookAdapter(getChildFragmentManager(), getContext());
        mPager.setAdapter(mAdapter);
        tabs.setupWithViewPager(mPager);
    }

}
