/*
 * Robolectric tests for nutrient rankings: the rank panels in the Observation tab and the
 * RankDetailActivity each panel opens. There is no @Before; each test builds MonkeyMain itself
 * through openOverview, and openDetail goes on from there to tap a panel's details and build the
 * detail activity from the captured intent. The tests check top-three lines per state and tag,
 * empty states, held back queries, per-gram amino acid ranks, row expansion, floating-menu dialogs
 * and sharing. A last test checks that ChoiceView takes a pick from raw touch events.
 */
package cyrevex.food.nutrition.fragment.observe;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cyrevex.food.nutrition.FakeMediaStore;
import cyrevex.food.nutrition.MonkeyMain;
import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.database.NutritionContract;
import cyrevex.food.nutrition.display.item.DisplayActivity;
import cyrevex.food.nutrition.fragment.observe.rank.DialogProtein;
import cyrevex.food.nutrition.fragment.observe.rank.DialogRankExplain;
import cyrevex.food.nutrition.fragment.observe.rank.RankDetailActivity;
import cyrevex.food.nutrition.requirement.DialogRequirement;
import cyrevex.food.nutrition.requirement.DialogTextRequirement;
import cyrevex.food.nutrition.view.ChoiceView;

import static cyrevex.food.nutrition.Robo.grantStorage;
import static cyrevex.food.nutrition.Robo.settle;
import static cyrevex.food.nutrition.Robo.sharedImage;
import static cyrevex.food.nutrition.Robo.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RankTest {

    /**
     * Checking a position alone does not notify listeners; performClick makes the view act on it,
     * and the wait lets the ranking reload.
     */
    private static void choose(ChoiceView choices, int position) {
        choices.check(position);
        choices.performClick();
        settle(1000);
    }

    private MonkeyMain activity;

    /**
     * Builds a fresh activity, switches to the compare tab and returns its rank_panels list; it
     * also sets the activity field used by later steps.
     */
    private RecyclerView openOverview() {
        activity = Robolectric.buildActivity(MonkeyMain.class).setup().get();
        settle(700);
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_compare);
        settle(1500);
        Fragment observe = activity.getSupportFragmentManager().findFragmentByTag("Observation");
        return observe.getView().findViewById(R.id.rank_panels);
    }

    @Test
    public void overviewShowsTheTopThreeSubCategoriesPerNutrientAndState() {
        RecyclerView panels = openOverview();
        // Five panels, with panel 0 the protein panel.
        assertEquals(5, panels.getAdapter().getItemCount());
        View protein = panels.findViewHolderForAdapterPosition(0).itemView;
        String top = text(protein, R.id.rank_result);
        // The default state lists two foods with their protein figures as NO.1 and NO.2.
        assertTrue(top, top.matches("(?s)NO.1\\s+乳类及制品 - 奶粉\\S*\\s+28.15 g.*NO.2\\s+干豆类及制品 - 大豆\\S*\\s+23.60 g.*"));

        Fragment observe = activity.getSupportFragmentManager().findFragmentByTag("Observation");
        // State 1 re-ranks the protein panel, so the view holder is looked up again.
        choose(observe.getView().findViewById(R.id.rank_states), 1);
        protein = panels.findViewHolderForAdapterPosition(0).itemView;
        top = text(protein, R.id.rank_result);
        assertTrue(top, top.matches("(?s)NO.1\\s+禽肉类及制品 - 鸡\\S*\\s+19.35 g.*NO.3\\s+鱼虾蟹贝类 - 鱼\\S*\\s+17.15 g.*"));

        ViewGroup tags = protein.findViewById(R.id.rank_tags);
        // Tapping tag 1 switches the panel's nutrient; the result must still have a NO.1 line.
        tags.getChildAt(1).performClick();
        settle(1000);
        assertTrue(text(panels.findViewHolderForAdapterPosition(0).itemView, R.id.rank_result).contains("NO.1"));
    }

    @Test
    public void aStateWithNoFoodsRanksNothingInsteadOfKeepingTheOldRanking() {
        // No food of the protein table is raw and dried.
        RuntimeEnvironment.getApplication().getContentResolver().delete(
                NutritionContract.ProteinEntry.CONTENT_URI, "state=?", new String[]{"raw;dried"});
        RecyclerView panels = openOverview();
        Fragment observe = activity.getSupportFragmentManager().findFragmentByTag("Observation");
        choose(observe.getView().findViewById(R.id.rank_states), 2);
        View protein = panels.findViewHolderForAdapterPosition(0).itemView;
        String top = text(protein, R.id.rank_result);
        // With no foods in state 2, each place shows 0.00 g instead of keeping the previous
        // ranking.
        assertTrue(top, top.matches("(?s)NO.1\\s.*\\s0.00 g.*NO.3\\s.*\\s0.00 g"));

        protein.findViewById(R.id.rank_details).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        RankDetailActivity detail = Robolectric.buildActivity(RankDetailActivity.class, intent).setup().get();
        settle(1000);
        assertEquals(detail.getString(R.string.blank_item), blankRow(detail.findViewById(R.id.rank_list)));
    }

    /**
     * Requires exactly one row in the list and returns its text, which callers compare with the
     * blank item string.
     */
    private static String blankRow(RecyclerView list) {
        assertEquals(1, list.getAdapter().getItemCount());
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString();
    }

    /**
     * Scrolls so the panel's view holder exists. A tag of 0 clicks no tag, while a positive tag
     * clicks that tag first. The detail activity is then built from the intent the details tap
     * started.
     */
    private RankDetailActivity openDetail(int panel, int tag) {
        RecyclerView panels = openOverview();
        panels.scrollToPosition(panel);
        settle(500);
        View view = panels.findViewHolderForAdapterPosition(panel).itemView;
        if (tag > 0) {
            ((ViewGroup) view.findViewById(R.id.rank_tags)).getChildAt(tag).performClick();
            settle(500);
        }
        view.findViewById(R.id.rank_details).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        RankDetailActivity detail = Robolectric.buildActivity(RankDetailActivity.class, intent).setup().get();
        settle(1000);
        return detail;
    }

    private static String row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the list is
        // scrolled and settled first.
        list.scrollToPosition(position);
        settle(100);
        return text(list.findViewHolderForAdapterPosition(position).itemView, R.id.rank_item_main_info);
    }

    @Test
    public void detailRanksFoodsAndFiltersByState() {
        RankDetailActivity detail = openDetail(0, 0);
        assertEquals("蛋白质 — 总量\t\t排行榜", text(detail.getWindow().getDecorView(), R.id.rank_title));
        RecyclerView list = detail.findViewById(R.id.rank_list);
        assertTrue(row(list, 0).contains("脱脂牛奶粉"));
        assertTrue(row(list, 1).contains("黄豆"));

        choose(detail.findViewById(R.id.rank_states), 1);
        assertTrue(row(list, 0).contains("兔肉"));
        // The state change toasts the chosen state's name through a format string.
        assertEquals(String.format(detail.getString(R.string.toast_rank_state), "生鲜"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefetchEmptiesTheListUntilItsResultComes() {
        RankDetailActivity detail = openDetail(0, 0);
        RecyclerView list = detail.findViewById(R.id.rank_list);
        ChoiceView states = detail.findViewById(R.id.rank_states);
        // Four raw and dried foods: the blank row below them is on the screen.
        choose(states, 2);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        List<Runnable> queries = new ArrayList<>();
        // AsyncTask work is queued in this list instead of run, so the refetch started by the
        // state change stays pending.
        ShadowPausedAsyncTask.overrideExecutor(queries::add);
        states.check(1);
        states.performClick();
        // A row tapped as it goes does nothing.
        first.performClick();
        settle(1000);
        // While the query is held back, the list shows only the blank row and not the old results.
        assertEquals(detail.getString(R.string.blank_item), blankRow(list));

        // Running the held queries delivers the result, and the list fills again.
        queries.forEach(Runnable::run);
        settle(1000);
        assertTrue(row(list, 0).contains("兔肉"));
    }

    @Test
    public void aminoAcidsRankPerGramOfProtein() {
        // Tag 4 on the protein panel selects the amino acid ranking, the only case here expected
        // to show the per-gram toggle.
        RankDetailActivity detail = openDetail(0, 4);
        RecyclerView list = detail.findViewById(R.id.rank_list);
        assertTrue(row(list, 0).contains("脱脂牛奶粉"));
        View perGram = detail.findViewById(R.id.rank_per_gram);
        assertEquals(View.VISIBLE, perGram.getVisibility());
        perGram.performClick();
        settle(1000);
        // After the toggle, its label switches to the per-gram text and the top food changes.
        assertEquals(detail.getString(R.string.rank_per_gram), ((TextView) perGram).getText().toString());
        assertTrue(row(list, 0).contains("鸡胸脯肉"));
    }

    @Test
    public void aRowExpandsAndOpensTheFoodsDetailPage() {
        RankDetailActivity detail = openDetail(0, 0);
        RecyclerView list = detail.findViewById(R.id.rank_list);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        first.performClick();
        settle(300);
        // The expand tap re-binds the row, so its view is fetched again before checking the extra
        // section.
        first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, first.findViewById(R.id.rank_item_extra).getVisibility());
        first.findViewById(R.id.rank_item_details).performClick();
        settle(300);
        Intent food = shadowOf(detail).getNextStartedActivity();
        assertEquals(DisplayActivity.class.getName(), food.getComponent().getClassName());
        // The food's detail page is started with the food code in the extra key.
        assertEquals(10002002, food.getIntExtra("cyrevex.food.nutrition.code", -1));
    }

    /**
     * Taps a floating-menu item and returns the dialog it shows under the given tag, or null if
     * none.
     */
    private DialogFragment tapFab(RankDetailActivity detail, int fab, String tag) {
        detail.findViewById(fab).performClick();
        settle(300);
        return (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * A second tap on OK before the dialog closes changes nothing.
     */
    private static void tapOkTwice(RankDetailActivity detail, String tag) {
        View ok = ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(R.id.dialog_ok);
        ok.performClick();
        settle(100);
        ok.performClick();
        settle(300);
        // One dialog closes after the two taps, and none is left under the tag.
        assertNull(detail.getSupportFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void fabMenuExplainsScalesSharesAndGoesBack() {
        RankDetailActivity protein = openDetail(0, 0);
        DialogFragment scale = tapFab(protein, R.id.fab_item_scale, "requirement");
        assertTrue(scale instanceof DialogProtein);
        // Wide enough for its table's columns.
        assertTrue(scale.getDialog().getWindow().getDecorView().getWidth() >= 300);
        tapOkTwice(protein, "requirement");
        protein.findViewById(R.id.fab_item_back).performClick();
        // The back item finishes the detail activity.
        assertTrue(protein.isFinishing());

        RankDetailActivity amino = openDetail(0, 4);
        assertTrue(tapFab(amino, R.id.fab_item_explain, "amino acid explain") instanceof DialogRankExplain);
        tapOkTwice(amino, "amino acid explain");
        assertTrue(tapFab(amino, R.id.fab_item_scale, "requirement") instanceof DialogRequirement);

        // Panel 1 with tag 9 leads to a requirement dialog that is text only.
        RankDetailActivity cholesterol = openDetail(1, 9);
        DialogFragment text = tapFab(cholesterol, R.id.fab_item_scale, "requirement");
        assertTrue(text instanceof DialogTextRequirement);

        FakeMediaStore.register();
        grantStorage();
        cholesterol.findViewById(R.id.fab_item_share).performClick();
        settle(500);
        sharedImage(cholesterol);
    }

    @Test
    public void aChoiceTappedThroughItsParentIsPickedWithoutAClickListener() {
        openOverview();
        FrameLayout row = new FrameLayout(activity);
        ChoiceView choices = new ChoiceView(activity);
        row.addView(choices, 392, 60);
        // Two options, with the first checked and the FILL style, on a 392 px wide row.
        choices.setParams(new String[]{"全部", "生鲜"}, true, 0, ChoiceView.Style.FILL);
        row.measure(View.MeasureSpec.makeMeasureSpec(392, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 392, 60);
        settle(300);
        // Two options of one width: the second one's box holds the point two thirds across.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 392 * 2 / 3f + 2, 8, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 392 * 2 / 3f + 2, 8, 0));
        // The down and up pair dispatched through the parent is enough to check position 1 with no
        // click listener set.
        assertEquals(1, choices.getCheckedPos());
    }
}
