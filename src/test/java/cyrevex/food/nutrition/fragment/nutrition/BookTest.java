/*
 * Walks the nutrition book on the main screen. The book is an 11-page pager of chapters, each a
 * list of sections that open and close when their title is tapped; a section may carry a button
 * that opens a dialog, a link or a table. Setup builds the activity, takes the "Nutrition"
 * fragment, closes the privacy dialog shown at start and keeps the pager. The helpers chain
 * together: chapter turns the pager and takes that page's fragment from BookAdapter, and section
 * scrolls to a row and returns its view. open toggles the row, and tapButton opens it and finds
 * the resulting dialog by tag in the chapter's child fragment manager. Other tests cover the
 * table-of-contents dialog, its jumps and double taps, and which dialogs come back when the screen
 * is recreated.
 */
package cyrevex.food.nutrition.fragment.nutrition;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cyrevex.food.nutrition.MonkeyMain;
import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.view.TableView;
import cyrevex.food.nutrition.view.UserRequirementView;

import static cyrevex.food.nutrition.Robo.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fixed portrait screen of 392 by 820 dp at mdpi, so the layouts and width checks run against
 * known sizes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w392dp-h820dp-port-mdpi")
public class BookTest {
    private MonkeyMain activity;
    private NutritionMainFragment book;
    private ViewPager pager;

    @Before
    public void openBook() {
        activity = Robolectric.buildActivity(MonkeyMain.class).setup().get();
        settle(700);
        book = (NutritionMainFragment) activity.getSupportFragmentManager().findFragmentByTag("Nutrition");
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog privacy")).dismiss();
        pager = book.getView().findViewById(R.id.nutrition_pager);
    }

    private Fragment chapter(int page) {
        // Passing false skips the page animation.
        pager.setCurrentItem(page, false);
        settle(200);
        // Returns null if the adapter hasn't created that page's fragment.
        return ((BookAdapter) pager.getAdapter()).getRegisteredFragment(page);
    }

    private View section(Fragment chapter, int row) {
        RecyclerView sections = chapter.getView().findViewById(R.id.nutrition_chapter);
        // Scrolling first gets the row bound; otherwise the holder lookup can return null.
        sections.scrollToPosition(row);
        settle(100);
        return sections.findViewHolderForAdapterPosition(row).itemView;
    }

    private View open(Fragment chapter, int row) {
        // Each call toggles the row: an odd number of calls leaves it open, an even number closes
        // it.
        section(chapter, row).findViewById(R.id.nutrition_sub_title_panel).performClick();
        settle(100);
        // The row is looked up again, so the caller gets it as it is after the toggle.
        return section(chapter, row);
    }

    private DialogFragment tapButton(Fragment chapter, int row, String tag) {
        open(chapter, row).findViewById(R.id.nutrition_contents_button).performClick();
        settle(300);
        // Null if the button opened no dialog under that tag.
        return (DialogFragment) chapter.getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The dialog's window is at least 60% of the screen's width, so its content shows across it.
     */
    private void assertWide(DialogFragment dialog) {
        int screen = activity.getWindow().getDecorView().getWidth();
        // At mdpi a 392dp screen is about 392 px wide, so the dialog must be at least about 235 px
        // wide.
        assertTrue(dialog.getDialog().getWindow().getDecorView().getWidth() >= screen * 0.6);
    }

    @Test
    public void sectionsOpenAndCloseToShowTheirText() {
        // There are 11 chapter pages, and index 3 is titled with ch_protein.
        assertEquals(11, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.ch_protein), pager.getAdapter().getPageTitle(3));
        Fragment general = chapter(1);
        View row = section(general, 0);
        TextView title = row.findViewById(R.id.nutrition_sub_title_text);
        // A section title is its number, ". " and the first entry of its sub array; the body shown
        // below is the second entry.
        assertEquals("1. " + activity.getResources().getStringArray(R.array.ch_general_sub_0)[0], title.getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.nutrition_sub_contents_panel).getVisibility());

        row = open(general, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.nutrition_sub_contents_panel).getVisibility());
        TextView body = row.findViewById(R.id.nutrition_contents_text);
        assertEquals(activity.getResources().getStringArray(R.array.ch_general_sub_0)[1], body.getText().toString());

        // A second open on the same row closes it again.
        row = open(general, 0);
        assertEquals(View.GONE, row.findViewById(R.id.nutrition_sub_contents_panel).getVisibility());
    }

    @Test
    public void requirementSectionsShowTheirTables() {
        // Each table must have a size once its row is open.
        View protein = open(chapter(3), 3);
        TableView proteinTable = protein.findViewById(R.id.protein_table);
        assertTrue(proteinTable.getHeight() > 0 && proteinTable.getWidth() > 0);
        View fat = open(chapter(4), 3);
        TableView fatValues = fat.findViewById(R.id.table_values);
        assertTrue(fatValues.getHeight() > 0 && fatValues.getWidth() > 0);
        View cho = open(chapter(5), 2);
        TableView choTable = cho.findViewById(R.id.table);
        assertTrue(choTable.getHeight() > 0 && choTable.getWidth() > 0);
        // The chapter 5 row shows only its table, and its text view is gone.
        assertEquals(View.GONE, cho.findViewById(R.id.nutrition_contents_text).getVisibility());
    }

    @Test
    public void sectionButtonsOpenTheirDialogs() {
        // The button on chapter 3, row 4 opens a DialogExtra holding a requirement table.
        DialogFragment extra = tapButton(chapter(3), 4, "dialog extra");
        assertTrue(extra instanceof DialogExtra);
        settle(300);
        UserRequirementView table = extra.getDialog().findViewById(R.id.dialog_table);
        assertTrue(table.getHeight() > 0);
        assertWide(extra);

        // Chapter 8, row 1 opens a "requirement" dialog with its own title; row 1 of chapters 7, 5
        // and 3 opens the same kind.
        DialogFragment requirement = tapButton(chapter(8), 1, "requirement");
        assertEquals("维A RE 参考摄入量",
                ((TextView) requirement.getDialog().findViewById(R.id.dialog_title)).getText().toString());
        assertNotNull(tapButton(chapter(7), 1, "requirement"));
        assertNotNull(tapButton(chapter(5), 1, "requirement"));
        assertNotNull(tapButton(chapter(3), 1, "requirement"));

        // Chapter 5, row 3 opens a text dialog showing the cho_fiber_explain string.
        DialogFragment fiber = tapButton(chapter(5), 3, "dialog more");
        assertEquals(activity.getString(R.string.cho_fiber_explain),
                ((TextView) fiber.getDialog().findViewById(R.id.dialog_contents)).getText().toString());
        assertWide(fiber);

        Fragment general = chapter(1);
        DialogFragment more = tapButton(general, 1, "dialog more");
        // The general chapter's row 1 dialog shows entry 3 of ch_general_sub_1.
        assertEquals(activity.getResources().getStringArray(R.array.ch_general_sub_1)[3],
                ((TextView) more.getDialog().findViewById(R.id.dialog_contents)).getText().toString());
    }

    @Test
    public void chartRowsKeepOneChartWhenReopened() {
        // Each pair is {chapter, row}.
        for (int[] at : new int[][]{{4, 3}, {5, 2}}) {
            Fragment chapter = chapter(at[0]);
            open(chapter, at[1]);
            open(chapter, at[1]);
            // Open, close, open leaves the row open after it has been bound again; this must not
            // add a second chart.
            ViewGroup charts = open(chapter, at[1]).findViewById(R.id.nutrition_chart_container);
            // The item layout's protein table and one chart.
            assertEquals(2, charts.getChildCount());
        }
    }

    /**
     * Depth-first: the tag is checked in this manager, then in each child manager until a match is
     * found; returns null when no fragment anywhere has the tag.
     */
    private static Fragment find(FragmentManager fm, String tag) {
        Fragment found = fm.findFragmentByTag(tag);
        for (Fragment f : fm.getFragments()) if (found == null) found = find(f.getChildFragmentManager(), tag);
        return found;
    }

    /**
     * The Extra table and the More text come back; the table of contents, whose jump target can't
     * be kept, closes.
     */
    @Test
    public void dialogsWhenTheScreenIsRecreated() {
        // A separate controller is built so that the screen can be recreated.
        ActivityController<MonkeyMain> controller = Robolectric.buildActivity(MonkeyMain.class).setup();
        settle(700);
        activity = controller.get();
        book = (NutritionMainFragment) activity.getSupportFragmentManager().findFragmentByTag("Nutrition");
        pager = book.getView().findViewById(R.id.nutrition_pager);
        tapButton(chapter(3), 4, "dialog extra");
        // The table of contents is opened on top of the extra dialog before recreation.
        book.getView().findViewById(R.id.nutrition_search).performClick();
        settle(300);
        controller.recreate();
        settle(700);
        assertNull(find(controller.get().getSupportFragmentManager(), "Nutrition Search"));
        DialogFragment extra = (DialogFragment) find(controller.get().getSupportFragmentManager(), "dialog extra");
        // The restored extra dialog keeps its title, ch_protein_sub_4 entry 2, and lays its table
        // out again.
        assertEquals(activity.getResources().getStringArray(R.array.ch_protein_sub_4)[2],
                ((TextView) extra.getDialog().findViewById(R.id.dialog_title)).getText().toString());
        assertTrue(((UserRequirementView) extra.getDialog().findViewById(R.id.dialog_table)).getHeight() > 0);

        extra.dismiss();
        // After recreate the activity, the book fragment and the pager are new instances, so all
        // three are fetched again before the helpers use them.
        activity = controller.get();
        book = (NutritionMainFragment) activity.getSupportFragmentManager().findFragmentByTag("Nutrition");
        pager = book.getView().findViewById(R.id.nutrition_pager);
        tapButton(chapter(1), 1, "dialog more");
        // Only the more dialog is open for the second recreation, and its text must survive it.
        controller.recreate();
        settle(700);
        DialogFragment more = (DialogFragment) find(controller.get().getSupportFragmentManager(), "dialog more");
        assertEquals(activity.getResources().getStringArray(R.array.ch_general_sub_1)[3],
                ((TextView) more.getDialog().findViewById(R.id.dialog_contents)).getText().toString());
    }

    @Test
    public void openLinkButtonViewsTheAddress() {
        // Chapter 0, row 6 carries a link button instead of a dialog button.
        Button link = open(chapter(0), 6).findViewById(R.id.nutrition_contents_button);
        assertEquals("打开链接", link.getText().toString());
        link.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Only the scheme of the address is checked.
        assertTrue(view.getData().toString().startsWith("https://"));
    }

    @Test
    public void tableOfContentsJumpsToASection() {
        book.getView().findViewById(R.id.nutrition_search).performClick();
        settle(300);
        DialogFragment toc = (DialogFragment) book.getChildFragmentManager().findFragmentByTag("Nutrition Search");
        ViewGroup tags = toc.getDialog().findViewById(R.id.dialog_tags);
        // At the top level the dialog lists one tag per chapter, 11 in all.
        assertEquals(11, tags.getChildCount());
        assertWide(toc);

        tags.getChildAt(3).performClick();
        settle(300);
        String[] sections = activity.getResources().getStringArray(R.array.ch_protein_sub);
        // Tapping chapter 3 replaces the tags with that chapter's sections, inside the same
        // dialog.
        assertEquals(sections.length, tags.getChildCount());
        toc.getDialog().findViewById(R.id.dialog_back).performClick();
        settle(100);
        // Back inside a chapter returns to the chapter list and keeps the dialog open.
        assertEquals(11, tags.getChildCount());

        tags.getChildAt(3).performClick();
        settle(300);
        // Picking section 3 jumps to it: a toast names it, the dialog closes, the pager moves to
        // page 3 and that row is opened.
        tags.getChildAt(3).performClick();
        settle(1000);
        assertEquals(activity.getString(R.string.dialog_locate_to) + " " + sections[3], ShadowToast.getTextOfLatestToast());
        assertNull(book.getChildFragmentManager().findFragmentByTag("Nutrition Search"));
        assertEquals(3, pager.getCurrentItem());
        View row = section(((BookAdapter) pager.getAdapter()).getRegisteredFragment(3), 3);
        assertEquals(View.VISIBLE, row.findViewById(R.id.nutrition_sub_contents_panel).getVisibility());
    }

    @Test
    public void aDoubleTapOnASectionJumpsOnce() {
        book.getView().findViewById(R.id.nutrition_search).performClick();
        settle(300);
        DialogFragment toc = (DialogFragment) book.getChildFragmentManager().findFragmentByTag("Nutrition Search");
        ViewGroup tags = toc.getDialog().findViewById(R.id.dialog_tags);
        tags.getChildAt(3).performClick();
        settle(300);
        // Two quick taps on the same section must give one toast and one jump.
        tags.getChildAt(3).performClick();
        tags.getChildAt(3).performClick();
        settle(1000);
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(book.getChildFragmentManager().findFragmentByTag("Nutrition Search"));

        // A section tapped just before Back closes the dialog jumps nowhere.
        book.getView().findViewById(R.id.nutrition_search).performClick();
        settle(300);
        toc = (DialogFragment) book.getChildFragmentManager().findFragmentByTag("Nutrition Search");
        tags = toc.getDialog().findViewById(R.id.dialog_tags);
        tags.getChildAt(3).performClick();
        settle(300);
        tags.getChildAt(2).performClick();
        toc.getDialog().cancel();
        settle(1000);
        // The count stays at 1, from the jump earlier in this test.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void backClosesTheTableOfContents() {
        book.getView().findViewById(R.id.nutrition_search).performClick();
        settle(300);
        DialogFragment toc = (DialogFragment) book.getChildFragmentManager().findFragmentByTag("Nutrition Search");
        // Back at the top level closes the dialog, unlike Back inside a chapter.
        toc.getDialog().findViewById(R.id.dialog_back).performClick();
        settle(500);
        assertNull(book.getChildFragmentManager().findFragmentByTag("Nutrition Search"));
    }
}
