/*
 * Robolectric tests for the compare page inside the Observation tab of MonkeyMain. Each test
 * starts from openCompare, which dismisses the privacy dialog, switches the bottom navigation to
 * the compare tab and pages the observe pager to its second page. The pick helper drives the
 * "compare search" dialog to fill one side. Other tests then read the resulting labels, dialogs,
 * toasts and preferences, or read CompareBarView's private arrays by reflection. Together they
 * check estimates, history order, double taps, state and weight dialogs, the dice, sharing and a
 * chart cleared before layout.
 */
package cyrevex.food.nutrition.fragment.observe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import cyrevex.food.nutrition.FakeMediaStore;
import cyrevex.food.nutrition.MonkeyMain;
import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.display.util.DialogDisplayExplain;
import cyrevex.food.nutrition.fragment.observe.compare.CompareFragment;
import cyrevex.food.nutrition.view.CompareBarView;

import static cyrevex.food.nutrition.Robo.agreeAndGrant;
import static cyrevex.food.nutrition.Robo.grantStorage;
import static cyrevex.food.nutrition.Robo.settle;
import static cyrevex.food.nutrition.Robo.sharedImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompareTest {
    /**
     * Kept so the recreate test can rebuild the activity through the same controller; the other
     * fields hold the first activity and the compare page found at setup.
     */
    private ActivityController<MonkeyMain> controller;
    private MonkeyMain activity;
    private CompareFragment compare;

    @Before
    public void openCompare() {
        // setup() takes the activity through create, start and resume, so its fragments and views
        // exist before the lookups that follow.
        controller = Robolectric.buildActivity(MonkeyMain.class).setup();
        activity = controller.get();
        settle(700);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog privacy")).dismiss();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_compare);
        settle(1000);
        ObserveMainFragment observe = (ObserveMainFragment) activity.getSupportFragmentManager().findFragmentByTag("Observation");
        ((ViewPager) observe.getView().findViewById(R.id.observe_pager)).setCurrentItem(1, false);
        settle(500);
        // Taken from the adapter rather than the fragment manager, and kept for every test; views
        // are always found again through compare.getView().
        compare = observe.getAdapter().getComparePage();
    }

    /**
     * Looks up the section container first because child ids such as compare_text and
     * compare_chart repeat in each section, so a lookup from the root alone would not say which
     * one.
     */
    private View view(int parent, int id) {
        return compare.getView().findViewById(parent).findViewById(id);
    }

    /**
     * Taps the side's target, types the query into the "compare search" dialog and clicks the
     * first result. It needs the search to list at least one row, or the view holder lookup
     * returns null.
     */
    private void pick(int side, int target, String query) {
        view(side, target).performClick();
        settle(500);
        DialogFragment search = (DialogFragment) compare.getChildFragmentManager().findFragmentByTag("compare search");
        ((EditText) search.getDialog().findViewById(R.id.food_search_input)).setText(query);
        settle(300);
        RecyclerView results = search.getDialog().findViewById(R.id.search_rv);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle(800);
    }

    /**
     * Reads CompareBarView's private mValues, indexed as [food side][row]: index 0 is the left
     * food and 1 the right.
     */
    private String[][] chartValues(int section) throws Exception {
        CompareBarView chart = (CompareBarView) view(section, R.id.compare_chart);
        Field values = CompareBarView.class.getDeclaredField("mValues");
        values.setAccessible(true);
        return (String[][]) values.get(chart);
    }

    private String text(int parent, int id) {
        return ((TextView) view(parent, id)).getText().toString();
    }

    @Test
    public void comparesTwoPickedFoodsWithEstimatesForMissingValues() throws Exception {
        pick(R.id.compare_food_1, R.id.compare_left, "大豆油");
        pick(R.id.compare_food_2, R.id.compare_right, "黄豆");
        assertEquals("大豆油", text(R.id.compare_food_1, R.id.compare_text));
        assertEquals("黄豆", text(R.id.compare_food_2, R.id.compare_text));
        // With both sides picked, all six nutrient sections are expected to be shown.
        for (int section : new int[]{R.id.compare_component, R.id.compare_protein, R.id.compare_lipid,
                R.id.compare_cho, R.id.compare_vitamin, R.id.compare_element}) {
            assertEquals(View.VISIBLE, compare.getView().findViewById(section).getVisibility());
        }
        String[][] protein = chartValues(R.id.compare_protein);
        // Soybean oil has no amino acid figures: they show as * with an estimate.
        assertTrue(protein[0][2], protein[0][2].startsWith("*"));
        assertTrue(protein[1][2], !protein[1][2].startsWith("*"));
    }

    @Test
    public void energyBarIsTheShareOfAnAdultsDailyEnergy() throws Exception {
        pick(R.id.compare_food_1, R.id.compare_left, "大豆油");
        pick(R.id.compare_food_2, R.id.compare_right, "黄豆");
        Field ratios = CompareBarView.class.getDeclaredField("mRatios");
        ratios.setAccessible(true);
        // mRatios has the same [side][row] layout as mValues; row 0 of the component chart is
        // energy.
        float[][] bars = (float[][]) ratios.get(view(R.id.compare_component, R.id.compare_chart));
        // 899 and 359 kcal of a day's 2000.
        assertEquals(0.45f, bars[0][0], 0.01f);
        assertEquals(0.18f, bars[1][0], 0.01f);
    }

    @Test
    public void aPickGoesFirstInHistoryAndTheOldestOfFiveLeaves() {
        // History is a #-terminated list of entries with fields joined by _. Five entries are
        // seeded here, with E as the last.
        String older = "6001001_A_fresh_null_A_a#6001002_B_fresh_null_B_b#6001003_C_fresh_null_C_c#"
                + "6001004_D_fresh_null_D_d#";
        activity.getSharedPreferences("SEARCH_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("SEARCH_HISTORY", older + "6001005_E_fresh_null_E_e#").commit();
        pick(R.id.compare_food_1, R.id.compare_left, "黄豆");
        String history = activity.getSharedPreferences("SEARCH_PREFERENCE", Context.MODE_PRIVATE)
                .getString("SEARCH_HISTORY", "");
        // The new pick must lead the list, and what follows the first # must be exactly A to D, so
        // E, the fifth, has been dropped to keep five entries.
        assertTrue(history, history.startsWith("3001001_黄豆_"));
        assertEquals(older, history.substring(history.indexOf('#') + 1));
    }

    @Test
    public void aDoubleTapOnAResultPicksItOnce() {
        view(R.id.compare_food_1, R.id.compare_left).performClick();
        settle(500);
        DialogFragment search = (DialogFragment) compare.getChildFragmentManager().findFragmentByTag("compare search");
        ((EditText) search.getDialog().findViewById(R.id.food_search_input)).setText("黄豆");
        settle(300);
        View first = ((RecyclerView) search.getDialog().findViewById(R.id.search_rv)).findViewHolderForAdapterPosition(0).itemView;
        first.performClick();
        // The second click comes 50 ms after the first, before the dialog has closed. The
        // assertions expect one pick and no dialog left open.
        settle(50);
        first.performClick();
        settle(800);
        assertEquals("黄豆", text(R.id.compare_food_1, R.id.compare_text));
        assertNull(compare.getChildFragmentManager().findFragmentByTag("compare search"));
    }

    @Test
    public void aCategoryShowsNoEstimateLeftFromTheFoodBefore() throws Exception {
        pick(R.id.compare_food_1, R.id.compare_left, "羊乳");
        pick(R.id.compare_food_2, R.id.compare_right, "苹果");
        // cho, dietary_fiber, gi: goat milk has no GI, so it shows an estimate.
        String goatMilk = chartValues(R.id.compare_cho)[0][2];
        assertTrue(goatMilk, goatMilk.startsWith("*"));
        pick(R.id.compare_food_1, R.id.compare_left, "谷类");
        // After a category replaces the left food, the estimate cell must be redrawn rather than
        // keep the goat-milk value.
        assertNotEquals(goatMilk, chartValues(R.id.compare_cho)[0][2]);
    }

    /**
     * Picks a category on the left and a food on the right. The category's config button must be
     * visible, and tapping it opens the "compare config" dialog returned here.
     */
    private DialogFragment openStates() {
        pick(R.id.compare_food_1, R.id.compare_left, "谷类");
        pick(R.id.compare_food_2, R.id.compare_right, "苹果");
        assertEquals(View.VISIBLE, view(R.id.compare_basics, R.id.compare_left_config).getVisibility());
        view(R.id.compare_basics, R.id.compare_left_config).performClick();
        settle(500);
        return (DialogFragment) compare.getChildFragmentManager().findFragmentByTag("compare config");
    }

    @Test
    public void aCategoryCanBePickedAndItsStateChanged() {
        DialogFragment states = openStates();
        // Wide enough for its tags and its line on the category.
        assertTrue(states.getDialog().getWindow().getDecorView().getWidth() >= 300);
        ViewGroup tags = states.getDialog().findViewById(R.id.dialog_states);
        // Taps the last state tag to change the category's state before confirming.
        tags.getChildAt(tags.getChildCount() - 1).performClick();
        settle(100);
        View ok = states.getDialog().findViewById(R.id.dialog_ok);
        ok.performClick();
        settle(100);
        // A second tap before the dialog closes changes nothing more.
        ok.performClick();
        settle(600);
        // The toast names the category and the left info line shows the chosen state, so the
        // change reached both.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("谷类及制品"));
        assertTrue(text(R.id.compare_basics, R.id.compare_left_info).contains("烹制品"));
        assertNull(compare.getChildFragmentManager().findFragmentByTag("compare config"));
    }

    @Test
    public void aStateDialogMadeAgainByTheSystemClosesItself() {
        openStates();
        controller.recreate();
        settle(1000);
        // Walks activity fragments, then their child pages, and checks each page's child manager,
        // since the config dialog lives two levels below the activity.
        for (Fragment tab : controller.get().getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                assertNull(page.getChildFragmentManager().findFragmentByTag("compare config"));
            }
        }
    }

    @Test
    public void weightDialogRejectsZeroAndTooMuch() {
        pick(R.id.compare_food_1, R.id.compare_left, "苹果");
        pick(R.id.compare_food_2, R.id.compare_right, "梨");
        view(R.id.compare_basics, R.id.compare_left_modify).performClick();
        settle(300);
        DialogFragment weight = (DialogFragment) compare.getChildFragmentManager().findFragmentByTag("weight edit dialog");
        EditText input = weight.getDialog().findViewById(R.id.recipe_weight_input);
        View ok = weight.getDialog().findViewById(R.id.dialog_ok);
        // Empty, zero and 2501 are each refused: the input keeps an error and the dialog stays
        // open.
        for (String refused : new String[]{"", "0", "2501"}) {
            input.setText(refused);
            ok.performClick();
            settle(300);
            assertNotNull(input.getError());
            assertNotNull(compare.getChildFragmentManager().findFragmentByTag("weight edit dialog"));
        }
        // The loop ends on 2501, so the last error is the too-much message.
        assertEquals(activity.getString(R.string.dialog_edit_weight_too_much), input.getError().toString());
        input.setText("250");
        ok.performClick();
        settle(600);
        assertNull(compare.getChildFragmentManager().findFragmentByTag("weight edit dialog"));
        // A valid weight closes the dialog and updates the left weight label.
        assertEquals("重量：250g", text(R.id.compare_basics, R.id.compare_left_weight));
    }

    @Test
    public void diceNeverPicksTheAllFoodsKeyOrTheDog() throws Exception {
        compare.getView().findViewById(R.id.dice).performClick();
        settle(1000);
        // The dice tap must show a dialog before the private randomSearch is driven directly.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Method roll = CompareFragment.class.getDeclaredMethod("randomSearch");
        roll.setAccessible(true);
        Field first = CompareFragment.class.getDeclaredField("mFoodCode1");
        Field second = CompareFragment.class.getDeclaredField("mFoodCode2");
        first.setAccessible(true);
        second.setAccessible(true);
        // Three hundred rolls, each checking both side codes against 0 and 8009001; the shown
        // dialog is dismissed each round before the next roll.
        for (int i = 0; i < 300; i++) {
            roll.invoke(compare);
            for (Field side : new Field[]{first, second}) {
                int code = side.getInt(compare);
                assertNotEquals(0, code);
                assertNotEquals(8009001, code);
            }
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void explainButtonsOpenTheSectionExplanations() {
        pick(R.id.compare_food_1, R.id.compare_left, "苹果");
        pick(R.id.compare_food_2, R.id.compare_right, "梨");
        view(R.id.compare_protein, R.id.compare_explain).performClick();
        settle(300);
        assertTrue(compare.getChildFragmentManager().findFragmentByTag("compare explain") instanceof DialogDisplayExplain);
    }

    @Test
    public void shareAfterTheTabIsMadeAgainReachesThePageShown() {
        FakeMediaStore.register();
        pick(R.id.compare_food_1, R.id.compare_left, "苹果");
        pick(R.id.compare_food_2, R.id.compare_right, "梨");
        Fragment observe = activity.getSupportFragmentManager().findFragmentByTag("Observation");
        // Detach and attach rebuild the Observation tab's views. The share tap is then made
        // through the compare field kept from setup.
        activity.getSupportFragmentManager().beginTransaction().detach(observe).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(observe).commitNow();
        settle(500);
        compare.getView().findViewById(R.id.compare_share).performClick();
        settle(300);
        // The share asks for storage through MonkeyMain; agreeAndGrant is expected to answer with
        // the compare-share request code, after which an image must be shared.
        assertEquals(MonkeyMain.PERMISSION_EXTERNAL_STORAGE_COMPARE_SHARE, agreeAndGrant(activity));
        settle(500);
        sharedImage(activity);
    }

    @Test
    public void shareNeedsBothSidesThenAsksForStorageThroughMonkeyMain() {
        compare.getView().findViewById(R.id.compare_share).performClick();
        settle(300);
        // Even with no foods picked, the permission is asked first. The incomplete toast comes
        // only after it is granted.
        assertEquals(MonkeyMain.PERMISSION_EXTERNAL_STORAGE_COMPARE_SHARE, agreeAndGrant(activity));
        assertEquals(activity.getString(R.string.compare_not_complete), ShadowToast.getTextOfLatestToast());

        FakeMediaStore.register();
        pick(R.id.compare_food_1, R.id.compare_left, "苹果");
        pick(R.id.compare_food_2, R.id.compare_right, "梨");
        // Storage is granted in advance here, so the second share needs no grant step before the
        // image is checked.
        grantStorage();
        compare.getView().findViewById(R.id.compare_share).performClick();
        settle(500);
        sharedImage(activity);
    }

    @Test
    public void aChartClearedBeforeItsLayoutStaysEmpty() {
        CompareBarView chart = new CompareBarView(activity);
        // The chart is given a 392 by 200 slot, and its data are cleared before it is ever laid
        // out.
        new FrameLayout(activity).addView(chart, 392, 200);
        chart.setData(new String[]{"水分"}, new String[][]{{"12.7g"}, {"40.5g"}}, new float[][]{{0.3f}, {1f}});
        chart.clearData();
        chart.layout(0, 0, 392, 200);
        settle(300);
        // The height param stays at the 200 it was added with after layout.
        assertEquals(200, chart.getLayoutParams().height);
    }
}
