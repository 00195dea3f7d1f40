/*
 * Drives the saved-recipe list on the Me tab and the recipe editor through Robolectric, checking
 * both the screens and the rows in the recorder content provider. Tests that need the list seed a
 * recipe row directly through the content resolver and then navigate to it with openRecipes, which
 * assigns the shared controller, activity and recipes fields that later steps read. Editor tests
 * build CreateRecipeActivity on their own, with an empty intent for a new recipe or with the
 * intent the list's edit button starts. Each step that opens a dialog, posts work or changes a
 * lifecycle state is followed by a settle call before its result is read.
 */
package cyrevex.food.nutrition.fragment.user;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cyrevex.food.nutrition.FakeMediaStore;
import cyrevex.food.nutrition.MonkeyMain;
import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.database.NutritionContract;
import cyrevex.food.nutrition.fragment.user.combine.CreateRecipeActivity;
import cyrevex.food.nutrition.reasoning.DataHelper;

import static cyrevex.food.nutrition.Robo.agreeAndGrant;
import static cyrevex.food.nutrition.Robo.settle;
import static cyrevex.food.nutrition.Robo.sharedImage;
import static cyrevex.food.nutrition.Robo.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w392dp-h820dp")
public class RecipeTest {
    /**
     * Fixed epoch time in milliseconds used as the seeded recipe's date; the edit test expects the
     * same value back in the intent extra.
     */
    private static final long DATE = 1700000000000L;
    /**
     * Kept so tests can recreate the activity; it is set by openRecipes, so it is null in tests
     * that never call that.
     */
    private ActivityController<MonkeyMain> controller;
    private MonkeyMain activity;
    /**
     * The combine page fragment, whose child fragment manager holds the insight dialog.
     */
    private Fragment recipes;

    private static void saveRecipe() {
        saveRecipe(DATE);
    }

    /**
     * Stores one recipe as a row whose content lists each ingredient as code_grams, each entry
     * ending in a semicolon; the edit test shows the grams part is what the editor changes (100
     * becomes 110).
     */
    private static void saveRecipe(long date) {
        ContentValues values = new ContentValues();
        values.put("name", "早餐");
        values.put("date", date);
        values.put("content", "1001001_100;11001001_50;");
        RuntimeEnvironment.getApplication().getContentResolver().insert(NutritionContract.RecorderEntry.CONTENT_URI, values);
    }

    /**
     * Returns an open cursor over every recorder row; callers that only check getCount leave it
     * open.
     */
    private static Cursor stored() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(
                NutritionContract.RecorderEntry.CONTENT_URI, null, null, null, null);
    }

    /**
     * A first start shows a privacy dialog that would sit over the navigation, so it is dismissed
     * before the Me tab is selected. Page 1 of the user pager is the combine page, and the long
     * settle gives its list time to load the seeded row before the view holder is read.
     */
    private RecyclerView openRecipes() {
        controller = Robolectric.buildActivity(MonkeyMain.class).setup();
        activity = controller.get();
        settle(700);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog privacy")).dismiss();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_me);
        settle(300);
        UserMainFragment me = (UserMainFragment) activity.getSupportFragmentManager().findFragmentByTag("Me");
        ((ViewPager) me.getView().findViewById(R.id.user_pager)).setCurrentItem(1, false);
        settle(1500);
        recipes = me.getAdapter().getCombinePage();
        return recipes.getView().findViewById(R.id.recipe_rv);
    }

    /**
     * Clicks the positive button of the most recently shown framework alert dialog, with short
     * waits before and after so the dialog exists and its action has run.
     */
    private static void confirm() {
        settle(100);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(400);
    }

    @Test
    public void savedRecipesListExpandAndDelete() {
        saveRecipe();
        RecyclerView list = openRecipes();
        // Position 0 holds the only seeded recipe. The list also keeps one extra trailing row
        // after the recipes.
        View meal = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("早餐", text(meal, R.id.meal_name));
        // 100 g of flour (344 kcal) and 50 g of egg (144 kcal per 100 g).
        assertTrue(text(meal, R.id.meal_date), text(meal, R.id.meal_date).matches("2023-11-1\\d\t\t416kcal\t\t150g"));
        // Tapping the brief part expands the details section of the same row.
        meal.findViewById(R.id.meal_brief).performClick();
        assertEquals(View.VISIBLE, meal.findViewById(R.id.meal_details).getVisibility());

        meal.findViewById(R.id.meal_delete_bt).performClick();
        confirm();
        assertEquals(0, stored().getCount());
        // The provider is empty but the adapter still counts one item, which is the trailing row
        // left after the deleted recipe.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void afterADeleteTheTrailingRowStaysBlank() {
        saveRecipe();
        // A second recipe with a date one second later, so the two rows are told apart by date.
        saveRecipe(DATE + 1000);
        RecyclerView list = openRecipes();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.meal_delete_bt).performClick();
        confirm();
        assertEquals(2, list.getAdapter().getItemCount());
        // After deleting one of two recipes, the count of 2 is the remaining recipe plus the
        // trailing row, and position 1 is that trailing row, with no meal name view in it.
        assertNull(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.meal_name));
    }

    @Test
    public void insightMeasuresTheRecipeAgainstEachUser() {
        saveRecipe();
        RecyclerView list = openRecipes();
        // The insight dialog is tagged "insight" in the combine page's child fragment manager, not
        // in the activity's.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.meal_insight_bt).performClick();
        settle(800);
        DialogFragment insight = (DialogFragment) recipes.getChildFragmentManager().findFragmentByTag("insight");
        ViewGroup chips = insight.getDialog().findViewById(R.id.dialog_users);
        // One chip, because the only stored user at this point is the sample user written on first
        // start.
        assertEquals(1, chips.getChildCount());
        assertEquals(View.VISIBLE, insight.getDialog().findViewById(R.id.dialog_container).getVisibility());
        insight.dismiss();
        settle(300);

        // With the user key set removed, the same button shows a toast asking for a user first
        // instead of the dialog.
        activity.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE).edit().remove("USER_KEY").commit();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.meal_insight_bt).performClick();
        settle(300);
        assertEquals(activity.getString(R.string.toast_should_add_user_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecreatedInsightCloses() {
        saveRecipe();
        RecyclerView list = openRecipes();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.meal_insight_bt).performClick();
        // The insight dialog is open when the activity is recreated.
        settle(800);
        // Re-created by the system, with no recipe handed to it again.
        controller.recreate();
        settle(800);
        // Walks tab fragments, then their pages, then each page's children, since that is where
        // the insight dialog lives.
        for (Fragment tab : controller.get().getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                assertNull(page.getChildFragmentManager().findFragmentByTag("insight"));
            }
        }
    }

    @Test
    public void sharingARecipeCardAsksForStorageThroughMonkeyMain() {
        // Registered before the share so the saved image has somewhere to go.
        FakeMediaStore.register();
        saveRecipe();
        RecyclerView list = openRecipes();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.meal_share_bt).performClick();
        settle(400);
        // The share goes through MonkeyMain's permission request, and this constant is the request
        // code it is expected to use for recipe shares.
        assertEquals(MonkeyMain.PERMISSION_EXTERNAL_STORAGE_RECIPE_SHARE, agreeAndGrant(activity));
        sharedImage(activity);
    }

    /**
     * Builds and fully starts the editor for the given intent; the 1500 ms wait gives it time to
     * load its data.
     */
    private CreateRecipeActivity editor(Intent intent) {
        CreateRecipeActivity editor = Robolectric.buildActivity(CreateRecipeActivity.class, intent).setup().get();
        settle(1500);
        return editor;
    }

    /**
     * Waits before reading the holder so that clicks made just before have been drawn into the
     * list.
     */
    private static RecyclerView.ViewHolder ingredient(CreateRecipeActivity editor, int position) {
        RecyclerView list = editor.findViewById(R.id.recipe_rv);
        settle(100);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * The last row of the editor list is the add row, and its "useful" view opens the search
     * dialog. The first search result is picked, which adds that food with a 10 g starting weight,
     * as the 10.0g check in the analysis test shows.
     */
    private static void addIngredient(CreateRecipeActivity editor, String query) {
        RecyclerView list = editor.findViewById(R.id.recipe_rv);
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView
                .findViewById(R.id.useful).performClick();
        settle(500);
        DialogFragment search = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("recipe search");
        ((EditText) search.getDialog().findViewById(R.id.food_search_input)).setText(query);
        settle(300);
        ((RecyclerView) search.getDialog().findViewById(R.id.search_rv)).findViewHolderForAdapterPosition(0)
                .itemView.performClick();
        settle(500);
    }

    /**
     * Adds 10 g to the first ingredient and saves; returns the name and content of the one stored
     * recipe.
     */
    private static String[] addTenGramsAndSave(CreateRecipeActivity editor) {
        ingredient(editor, 0).itemView.findViewById(R.id.combine_item_add).performClick();
        settle(100);
        editor.findViewById(R.id.recipe_save).performClick();
        settle(100);
        Cursor rows = stored();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // Column indices are looked up by name, so the order of columns in the table does not
        // matter here.
        String[] row = {rows.getString(rows.getColumnIndex("name")), rows.getString(rows.getColumnIndex("content"))};
        rows.close();
        return row;
    }

    @Test
    public void editorBuildsARecipeAndItsAnalysisFollows() {
        CreateRecipeActivity editor = editor(new Intent());
        View panel = editor.findViewById(R.id.recipe_comment_panel);
        // With no ingredients, the general analysis block is hidden.
        assertEquals(View.GONE, panel.findViewById(R.id.recipe_general).getVisibility());

        addIngredient(editor, "黄豆");
        assertEquals(View.VISIBLE, panel.findViewById(R.id.recipe_general).getVisibility());
        assertEquals("重量：10.0g", text(panel, R.id.item_comment_weight));
        // Each add or minus click changes the weight by 10 g: 10 → 20 → 10.
        ingredient(editor, 0).itemView.findViewById(R.id.combine_item_add).performClick();
        settle(100);
        assertEquals("重量：20.0g", text(panel, R.id.item_comment_weight));
        ingredient(editor, 0).itemView.findViewById(R.id.combine_item_minus).performClick();
        settle(100);
        assertEquals("重量：10.0g", text(panel, R.id.item_comment_weight));

        ingredient(editor, 0).itemView.findViewById(R.id.combine_item_amount).performClick();
        settle(300);
        DialogFragment weight = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("recipe weight");
        EditText grams = weight.getDialog().findViewById(R.id.recipe_weight_input);
        // A weight of zero is rejected with an error on the input, and the dialog stays open so
        // the next value can be typed into it.
        grams.setText("0");
        weight.getDialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals(editor.getString(R.string.dialog_edit_weight_zero), grams.getError().toString());
        grams.setText("200");
        weight.getDialog().findViewById(R.id.dialog_ok).performClick();
        settle(400);
        assertEquals("重量：200.0g", text(panel, R.id.item_comment_weight));
        // 200 g of this food gives 718 kcal, so 359 kcal per 100 g.
        assertTrue(text(panel, R.id.item_comment_energy).contains("718"));

        // Once the last ingredient is removed the panel is empty again.
        ingredient(editor, 0).itemView.findViewById(R.id.combine_item_del).performClick();
        confirm();
        // Only the trailing add row is left.
        assertEquals(1, ((RecyclerView) editor.findViewById(R.id.recipe_rv)).getAdapter().getItemCount());
        assertEquals(View.GONE, panel.findViewById(R.id.recipe_general).getVisibility());

        // Saving with no ingredients shows a dialog titled as an empty recipe instead of writing a
        // row.
        editor.findViewById(R.id.recipe_save).performClick();
        settle(100);
        assertEquals(editor.getString(R.string.dialog_recipe_empty_title),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void editorRenamesSavesAndUpdatesByDate() {
        CreateRecipeActivity editor = editor(new Intent());
        // Saving an untouched new recipe only shows a "not changed" toast.
        editor.findViewById(R.id.recipe_save).performClick();
        settle(100);
        assertEquals(editor.getString(R.string.toast_recipe_not_changed), ShadowToast.getTextOfLatestToast());

        editor.findViewById(R.id.recipe_edit).performClick();
        settle(300);
        DialogFragment rename = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("recipe dialog");
        ((EditText) rename.getDialog().findViewById(R.id.recipe_name_input)).setText("午餐");
        rename.getDialog().findViewById(R.id.dialog_ok).performClick();
        settle(400);
        assertEquals("午餐", text(editor.getWindow().getDecorView(), R.id.recipe_name));
        assertEquals(editor.getString(R.string.toast_recipe_name_changed), ShadowToast.getTextOfLatestToast());
        // The new name is a change: leaving asks about it.
        editor.findViewById(R.id.recipe_exit).performClick();
        settle(100);
        assertEquals(editor.getString(R.string.dialog_recipe_exit_contents),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // The new ingredient starts at 10 g, and the helper's add click makes it 20 g, which
        // matches the stored 6001001_20;.
        addIngredient(editor, "苹果");
        // This first save shows a dialog with the save title, which is dismissed without
        // confirming, so nothing is stored yet.
        editor.findViewById(R.id.recipe_save).performClick();
        settle(100);
        assertEquals(editor.getString(R.string.dialog_recipe_save_title),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // The helper then asserts that exactly one row was stored, with the new name and the
        // single ingredient.
        String[] row = addTenGramsAndSave(editor);
        assertEquals("午餐", row[0]);
        assertEquals("6001001_20;", row[1]);

        // Leaving asks first; the unsaved change is named.
        ShadowDialog.getLatestDialog().dismiss();
        // A further 10 g that is not saved, so leaving must ask first.
        ingredient(editor, 0).itemView.findViewById(R.id.combine_item_add).performClick();
        settle(100);
        editor.findViewById(R.id.recipe_exit).performClick();
        settle(100);
        assertEquals(editor.getString(R.string.dialog_recipe_exit_contents),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Confirming the exit dialog finishes the editor.
        confirm();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void editButtonOpensTheRecipeInTheEditor() {
        saveRecipe();
        RecyclerView list = openRecipes();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.meal_edit_bt).performClick();
        // Robolectric records the started intent instead of launching the editor, so the test
        // builds the editor itself from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DATE, intent.getLongExtra("cyrevex.food.nutrition.combine.date", -1));
        CreateRecipeActivity editor = editor(intent);
        // Two ingredients loaded from the stored row, plus the trailing add row.
        assertEquals(3, ((RecyclerView) editor.findViewById(R.id.recipe_rv)).getAdapter().getItemCount());
        assertEquals("1001001_110;11001001_50;", addTenGramsAndSave(editor)[1]);
    }

    @Test
    public void anEditorLeftBeforeTheDataSettledFillsInOnReturn() throws Exception {
        // Waits up to 100 × 100 ms for the data helper to finish, then forces its private settled
        // flag back to false so the editor starts as if the data were not ready.
        DataHelper helper = DataHelper.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 100 && !helper.isSettled(); i++) settle(100);
        java.lang.reflect.Field settled = DataHelper.class.getDeclaredField("mSettled");
        settled.setAccessible(true);
        settled.set(helper, false);
        ActivityController<CreateRecipeActivity> editor = Robolectric.buildActivity(CreateRecipeActivity.class, new Intent()).setup();
        settle(300);
        // The editor is stopped while the flag is false and restarted only after the flag is set
        // back to true, so whatever it fills in must happen when it returns.
        editor.pause().stop();
        settled.set(helper, true);
        settle(300);
        editor.restart().resume();
        settle(300);
        // Back on the returned editor must show the exit dialog with its confirm message.
        editor.get().onBackPressed();
        settle(100);
        assertEquals(editor.get().getString(R.string.dialog_recipe_exit_confirm),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void theRenameClosesWhenLeftRightAfterOkOrWhenReCreated() {
        ActivityController<CreateRecipeActivity> editor = Robolectric.buildActivity(CreateRecipeActivity.class, new Intent()).setup();
        settle(1500);
        editor.get().findViewById(R.id.recipe_edit).performClick();
        settle(300);
        DialogFragment rename = (DialogFragment) editor.get().getSupportFragmentManager().findFragmentByTag("recipe dialog");
        ((EditText) rename.getDialog().findViewById(R.id.recipe_name_input)).setText("午餐");
        // OK is clicked and the activity stops right away, before the dialog's dismissal has had a
        // chance to run; after settling, the rename dialog must still be gone.
        rename.getDialog().findViewById(R.id.dialog_ok).performClick();
        editor.pause().stop();
        settle(400);
        assertNull(editor.get().getSupportFragmentManager().findFragmentByTag("recipe dialog"));

        editor.restart().resume();
        settle(300);
        editor.get().findViewById(R.id.recipe_edit).performClick();
        settle(300);
        // Re-created by the system, with no callback handed to it again.
        editor.recreate();
        settle(1500);
        assertNull(editor.get().getSupportFragmentManager().findFragmentByTag("recipe dialog"));
    }
}
