/*
 * Opens the main activity, switches the bottom navigation to the food tab and checks the "Foods"
 * fragment. The checks cover its category pager, the expandable list on the first category page,
 * opening a food's detail page, and the search dialog. Food picks are checked through the next
 * started intent's "cyrevex.food.nutrition.code" extra. Search history is kept in the
 * SEARCH_PREFERENCE preferences under SEARCH_HISTORY, as entries each ended by '#' with fields
 * split by '_'. Tests write it before opening search and read it back after a pick.
 */
package cyrevex.food.nutrition.fragment.food;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cyrevex.food.nutrition.MonkeyMain;
import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.display.item.DisplayActivity;

import static cyrevex.food.nutrition.Robo.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FoodTabTest {
    private MonkeyMain activity;
    /**
     * Set in openFoodTab and reset by the recreation test to the new instance, since firstPageList
     * reads from it.
     */
    private FoodSearchFragment foods;

    @Before
    public void openFoodTab() {
        activity = Robolectric.buildActivity(MonkeyMain.class).setup().get();
        settle(700);
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_food);
        settle(1000);
        foods = (FoodSearchFragment) activity.getSupportFragmentManager().findFragmentByTag("Foods");
    }

    /**
     * The first child fragment of the food fragment is taken as the first category page.
     */
    private RecyclerView firstPageList() {
        Fragment page = foods.getChildFragmentManager().getFragments().get(0);
        return page.getView().findViewById(R.id.food_rv);
    }

    @Test
    public void browsesCategoriesAndOpensASubCategory() {
        ViewPager pager = foods.getView().findViewById(R.id.food_pager);
        int pages = pager.getAdapter().getCount();
        assertEquals("谷类及制品", pager.getAdapter().getPageTitle(0));
        // The last two pages are fixed whatever number of categories lies between.
        assertEquals("调味品", pager.getAdapter().getPageTitle(pages - 2));
        assertEquals("其他", pager.getAdapter().getPageTitle(pages - 1));

        RecyclerView list = firstPageList();
        // Collapsed, the first page shows two group rows; opening the first adds its two foods
        // right below it, 2 + 2 = 4.
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle(300);
        assertEquals(4, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder food = list.findViewHolderForAdapterPosition(1);
        assertEquals("小麦粉(标准粉)", ((TextView) food.itemView.findViewById(R.id.food_item_name)).getText().toString());
        // The alias row shows the state, two tabs, then the alias.
        assertEquals("生、干\t\t标准粉、面粉", ((TextView) food.itemView.findViewById(R.id.food_item_alias)).getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle(300);
        // Tapping the header again collapses back to the two group rows.
        assertEquals(2, list.getAdapter().getItemCount());

        // The arrow opens the group too, and turns once per toggle.
        View arrow = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.food_category_more);
        // After collapsing, position 1 is the second group's header, whose arrow alone opens it.
        arrow.performClick();
        settle(600);
        assertEquals(4, list.getAdapter().getItemCount());
        // One toggle turns the arrow to 180.
        assertEquals(180f, arrow.getRotation(), 0.01f);
    }

    @Test
    public void theFoodListsComeBackWhenTheScreenIsRecreated() {
        ActivityController<MonkeyMain> controller = Robolectric.buildActivity(MonkeyMain.class).setup();
        settle(700);
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_food);
        settle(1000);
        // recreate() builds a new activity, so the "Foods" fragment is looked up again before its
        // list is read.
        controller.recreate();
        settle(1000);
        foods = (FoodSearchFragment) controller.get().getSupportFragmentManager().findFragmentByTag("Foods");
        assertEquals(2, firstPageList().getAdapter().getItemCount());
    }

    @Test
    public void aRebuiltFoodViewGetsItsTabsAndSearchAgain() {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Detach then attach destroys and rebuilds the fragment's view without removing the
        // fragment.
        fm.beginTransaction().detach(foods).commitNow();
        fm.beginTransaction().attach(foods).commitNow();
        settle(1000);
        ViewPager pager = foods.getView().findViewById(R.id.food_pager);
        assertNotNull(pager.getAdapter());
        // The search opening on the rebuilt view shows that its button listener was set again.
        assertNotNull(openSearch());
    }

    @Test
    public void tappingAFoodOpensItsDetailPage() {
        RecyclerView list = firstPageList();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle(300);
        // With the first group open, position 2 is that group's second food, code 1001002; a
        // missing extra would read as -1.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1001002, started.getIntExtra("cyrevex.food.nutrition.code", -1));
    }

    private DialogFragment openSearch() {
        foods.getView().findViewById(R.id.food_search_bt).performClick();
        settle(800);
        // The search dialog is a child fragment of the food fragment, not of the activity.
        return (DialogFragment) foods.getChildFragmentManager().findFragmentByTag("search dialog");
    }

    private int iconOf(RecyclerView results, int position) {
        ImageView icon = results.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.result_icon);
        // Rows are told apart by the resource their icon drawable was created from.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void searchListsMatchesThenHistoryThenRandomFoods() {
        // One history entry, written synchronously with commit so the dialog can read it.
        activity.getSharedPreferences("SEARCH_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("SEARCH_HISTORY", "6001001_苹果_fresh_null_Apple_apple#").commit();
        DialogFragment search = openSearch();
        RecyclerView results = search.getDialog().findViewById(R.id.search_rv);
        // With empty input there are 20 rows: the history entry at position 0, then random foods
        // from position 1.
        assertEquals(20, results.getAdapter().getItemCount());
        assertEquals(R.drawable.ic_history, iconOf(results, 0));
        assertEquals(R.drawable.ic_random, iconOf(results, 1));

        ((EditText) search.getDialog().findViewById(R.id.food_search_input)).setText("鸡蛋");
        settle(300);
        // Measuring and laying the list out 4000 px tall binds more rows;
        // findViewHolderForAdapterPosition returns null for unbound positions, which the loop
        // below walks into.
        results.measure(0, 0);
        results.layout(0, 0, 400, 4000);
        TextView first = results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.result_name);
        assertTrue(first.getText().toString().contains("鸡蛋"));
        assertEquals(R.drawable.ic_search, iconOf(results, 0));
        int history = 0;
        while (iconOf(results, history) == R.drawable.ic_search) history++;
        assertEquals(R.drawable.ic_history, iconOf(results, history));
        assertEquals(R.drawable.ic_random, iconOf(results, history + 1));
    }

    @Test
    public void pickingASearchResultOpensItAndKeepsItInHistory() {
        DialogFragment search = openSearch();
        ((EditText) search.getDialog().findViewById(R.id.food_search_input)).setText("带鱼");
        settle(300);
        RecyclerView results = search.getDialog().findViewById(R.id.search_rv);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle(300);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(12001002, started.getIntExtra("cyrevex.food.nutrition.code", -1));
        String history = activity.getSharedPreferences("SEARCH_PREFERENCE", Context.MODE_PRIVATE)
                .getString("SEARCH_HISTORY", "");
        assertTrue(history, history.startsWith("12001002_带鱼_fresh_"));
        // A pick also closes the search dialog.
        assertNull(foods.getChildFragmentManager().findFragmentByTag("search dialog"));
    }

    @Test
    public void aPickGoesFirstInHistoryAndTheOldestOfFiveLeaves() {
        // Five stored entries, A to E, in order.
        String older = "6001001_A_fresh_null_A_a#6001002_B_fresh_null_B_b#6001003_C_fresh_null_C_c#"
                + "6001004_D_fresh_null_D_d#";
        activity.getSharedPreferences("SEARCH_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("SEARCH_HISTORY", older + "6001005_E_fresh_null_E_e#").commit();
        DialogFragment search = openSearch();
        ((EditText) search.getDialog().findViewById(R.id.food_search_input)).setText("带鱼");
        settle(300);
        RecyclerView results = search.getDialog().findViewById(R.id.search_rv);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle(300);
        String history = activity.getSharedPreferences("SEARCH_PREFERENCE", Context.MODE_PRIVATE)
                .getString("SEARCH_HISTORY", "");
        assertTrue(history, history.startsWith("12001002_带鱼_fresh_"));
        // After the pick the new entry leads and E is dropped, while A to D keep their order:
        // everything after the first '#' equals the four older entries.
        assertEquals(older, history.substring(history.indexOf('#') + 1));
    }
}
