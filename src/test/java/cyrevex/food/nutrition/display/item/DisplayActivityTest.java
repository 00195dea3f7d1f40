/*
 * Opens the food detail screen for a food code passed as the "cyrevex.food.nutrition.code" extra,
 * then checks what the screen shows and how its controls behave. open returns the activity, while
 * page returns its controller for tests that recreate the screen. Dialogs are found by fragment
 * tag in the support fragment manager, and toasts and alert dialogs through Robolectric's shadows.
 * The tests cover the section texts, the level and explanation dialogs with their double-tap
 * handling and their state across recreation, and sharing with and without storage. They also
 * cover the back button, the page opened for 8009001 and the radar chart.
 */
package cyrevex.food.nutrition.display.item;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cyrevex.food.nutrition.FakeMediaStore;
import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.display.dog.DogFragment;
import cyrevex.food.nutrition.view.RadarData;
import cyrevex.food.nutrition.view.RadarView;

import static cyrevex.food.nutrition.Robo.assertReadable;
import static cyrevex.food.nutrition.Robo.grantStorage;
import static cyrevex.food.nutrition.Robo.settle;
import static cyrevex.food.nutrition.Robo.sharedImage;
import static cyrevex.food.nutrition.Robo.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode runs real canvas and bitmap drawing instead of Robolectric's shadowed
 * no-ops.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayActivityTest {

    /**
     * The food code reaches the activity only through this intent extra.
     */
    private DisplayActivity open(int code) {
        Intent intent = new Intent().putExtra("cyrevex.food.nutrition.code", code);
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class, intent).setup().get();
        settle(1500);
        return activity;
    }

    @Test
    public void showsTheFoodsValuesInEachSection() {
        DisplayActivity activity = open(12001002);
        assertEquals("带鱼", text(activity.findViewById(R.id.display_basics), R.id.basics_food_name));
        assertTrue(text(activity.findViewById(R.id.display_basics), R.id.basics_contents).contains("鱼虾蟹贝类"));
        assertTrue(text(activity.findViewById(R.id.display_component), R.id.component_contents).contains("127.0kcal"));
        assertTrue(text(activity.findViewById(R.id.display_fat), R.id.fat_comments).contains("DHA"));
        assertTrue(text(activity.findViewById(R.id.display_protein), R.id.radar_contents).contains("17.7g"));
        // Food 12001002 has data for all six sections, so none of them is hidden.
        for (int section : new int[]{R.id.display_cho, R.id.display_component, R.id.display_fat,
                R.id.display_vitamin, R.id.display_mineral, R.id.display_protein}) {
            assertEquals(View.VISIBLE, activity.findViewById(section).getVisibility());
        }
    }

    @Test
    public void fatCommentOfAFattyFoodNamesItsDhaAndEpa() {
        DisplayActivity activity = open(11001002);
        String comments = text(activity.findViewById(R.id.display_fat), R.id.fat_comments);
        // The fat comment for 11001002 gives both amounts with one decimal, joined by a full-width
        // comma.
        assertTrue(comments, comments.contains("DHA 171.5mg，EPA 12.3mg"));
    }

    @Test
    public void switchingTheLevelRedrawsTheSectionAgainstThatGroup() {
        DisplayActivity activity = open(1001001);
        View component = activity.findViewById(R.id.display_component);
        component.findViewById(R.id.component_config).performClick();
        settle(300);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("component config");
        ViewGroup levels = dialog.getDialog().findViewById(R.id.dialog_levels);
        // The level dialog offers three choices; the third (index 2) switches the comparison to
        // the group named in the toast.
        assertEquals(3, levels.getChildCount());
        levels.getChildAt(2).performClick();
        settle(400);
        assertEquals("「主要成分」改为与「小麦」比较", ShadowToast.getTextOfLatestToast());
        // The redrawn section text now phrases its values as a comparison with that group.
        assertTrue(text(component, R.id.component_contents).contains("与小麦中的"));
    }

    @Test
    public void aSecondTagTappedQuicklyIsThePickThatCounts() {
        DisplayActivity activity = open(1001001);
        activity.findViewById(R.id.display_component).findViewById(R.id.component_config).performClick();
        settle(300);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("component config");
        ViewGroup levels = dialog.getDialog().findViewById(R.id.dialog_levels);
        levels.getChildAt(1).performClick();
        settle(50);
        // The second tap comes shortly after the first; only one toast may appear, and it is the
        // one for index 2, so the later tap decides.
        levels.getChildAt(2).performClick();
        settle(400);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("「主要成分」改为与「小麦」比较", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Unlike open, this keeps the controller so a test can call recreate() on the same screen.
     */
    private ActivityController<DisplayActivity> page(int code) {
        Intent intent = new Intent().putExtra("cyrevex.food.nutrition.code", code);
        ActivityController<DisplayActivity> page = Robolectric.buildActivity(DisplayActivity.class, intent).setup();
        settle(1500);
        return page;
    }

    @Test
    public void afterRotationTheExplainDialogKeepsItsTitlesAndTheLevelDialogCloses() {
        ActivityController<DisplayActivity> page = page(1001001);
        page.get().findViewById(R.id.display_basics).findViewById(R.id.basics_explain).performClick();
        page.get().findViewById(R.id.display_component).findViewById(R.id.component_config).performClick();
        settle(300);
        // Both dialogs are open when the screen is recreated.
        page.recreate();
        settle(500);
        DialogFragment explain = (DialogFragment) page.get().getSupportFragmentManager().findFragmentByTag("basics explain");
        ViewGroup tags = explain.getDialog().findViewById(R.id.dialog_tags);
        // The explain dialog is rebuilt with one tag per basics title, while the level dialog does
        // not come back.
        assertEquals(page.get().getResources().getStringArray(R.array.basics_title).length, tags.getChildCount());
        assertNull(page.get().getSupportFragmentManager().findFragmentByTag("component config"));
    }

    @Test
    public void explainButtonShowsTheSectionsExplanations() {
        DisplayActivity activity = open(1001001);
        activity.findViewById(R.id.display_basics).findViewById(R.id.basics_explain).performClick();
        settle(300);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("basics explain");
        ViewGroup tags = dialog.getDialog().findViewById(R.id.dialog_tags);
        String[] titles = activity.getResources().getStringArray(R.array.basics_title);
        String[] contents = activity.getResources().getStringArray(R.array.basics_contents);
        assertEquals(titles.length, tags.getChildCount());
        // Tapping the first tag swaps the dialog to that entry: its contents, and a title of "说明 ·
        // " followed by the tag's title.
        tags.getChildAt(0).performClick();
        settle(300);
        assertEquals(contents[0], text(dialog.getDialog().getWindow().getDecorView(), R.id.dialog_contents));
        assertEquals("说明 · " + titles[0], text(dialog.getDialog().getWindow().getDecorView(), R.id.dialog_title));
    }

    @Test
    public void aDoubleTapOnCloseShutsTheExplainDialogOnce() {
        DisplayActivity activity = open(1001001);
        activity.findViewById(R.id.display_basics).findViewById(R.id.basics_explain).performClick();
        settle(300);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("basics explain");
        View close = dialog.getDialog().findViewById(R.id.dialog_back);
        close.performClick();
        settle(50);
        // The second tap lands after closing has begun; the fragment must be gone afterwards, and
        // the tap must not throw.
        close.performClick();
        settle(500);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("basics explain"));
    }

    @Test
    public void sharesThePageAsAnImageWhenStorageIsAllowed() {
        FakeMediaStore.register();
        DisplayActivity activity = open(1001001);
        // Storage is granted after the page opens and before the share tap, so no permission
        // dialog stands in the way.
        grantStorage();
        activity.findViewById(R.id.fab_item_share).performClick();
        settle(300);
        Intent chooser = sharedImage(activity);
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
    }

    @Test
    public void withoutStorageItExplainsAsksAndReportsTheRefusal() {
        DisplayActivity activity = open(1001001);
        activity.findViewById(R.id.fab_item_share).performClick();
        settle(300);
        // Without storage, tapping share first shows an explanation dialog.
        AlertDialog explain = (AlertDialog) ShadowDialog.getLatestDialog();
        assertReadable(explain.getButton(DialogInterface.BUTTON_NEGATIVE));
        // Accepting that dialog requests storage with request code 101.
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The denial is delivered by hand, in the shape the system would use after the request.
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});
        Dialog refused = ShadowDialog.getLatestDialog();
        // A second, different dialog must be showing, with the permission message as its text.
        assertTrue(refused != explain && refused.isShowing());
        assertEquals(activity.getString(R.string.dialog_permission_contents),
                text(refused.getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void backButtonClosesThePage() {
        DisplayActivity activity = open(1001001);
        activity.findViewById(R.id.fab_item_back).performClick();
        // The back button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void food8009001OpensTheDogPage() {
        DisplayActivity activity = open(8009001);
        // Food 8009001 opens a different layout: a pager with one story page and a list sized to
        // the my_love array.
        ViewPager stories = activity.findViewById(R.id.dog_pager);
        assertEquals(1, stories.getAdapter().getCount());
        RecyclerView love = activity.findViewById(R.id.dog_stories);
        assertEquals(activity.getResources().getStringArray(R.array.my_love).length, love.getAdapter().getItemCount());
    }

    @Test
    public void aRadarGivenCompareDataStaysOnTheChartWhenClicked() {
        DisplayActivity activity = open(1001001);
        RadarView radar = activity.findViewById(R.id.display_vitamin).findViewById(R.id.radar_chart);
        String[] keys = {"vitamin_b1", "vitamin_b2", "vitamin_e"};
        // The map holds the food's name plus one Result per key, each with a self value of 1 and a
        // max of 2.
        java.util.HashMap<String, Result> food = new java.util.HashMap<>();
        food.put("name_zh", new Result("小麦粉(标准粉)"));
        for (String key : keys) {
            Result value = new Result();
            value.setSelfValue(1f);
            value.setMaxFloat(2f);
            food.put(key, value);
        }
        // A raw HashMap array is used, since Java can't create an array of a generic type.
        radar.setData(new RadarData(keys, new String[]{"硫胺素", "核黄素", "维生素E"}, new java.util.HashMap[]{food}), true, true);
        settle(300);
        // The chart must have no click listener; the test passes if the click and the draw below
        // throw nothing.
        assertFalse(radar.hasOnClickListeners());
        radar.performClick();
        settle(300);
        // Bitmap.createBitmap throws on a zero width or height, so the chart must also have been
        // laid out.
        radar.draw(new Canvas(Bitmap.createBitmap(radar.getWidth(), radar.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theDogPageKeepsItsTextAfterRotation() {
        ActivityController<DisplayActivity> page = page(8009001);
        page.recreate();
        settle(500);
        // Only a DogFragment among the restored fragments is checked; its view is a TextView that
        // must again hold the first why_not_eat_dog entry.
        for (Fragment fragment : page.get().getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof DogFragment)) continue;
            assertEquals(page.get().getResources().getStringArray(R.array.why_not_eat_dog)[0],
                    ((TextView) fragment.getView()).getText().toString());
            return;
        }
        // Reached only if recreation left no DogFragment.
        throw new AssertionError("no dog page");
    }
}
