/*
 * Drives the user page of the Me tab through Robolectric: the sample user written on first start,
 * the add and edit form with its checks, expanding a user into a details row with daily needs,
 * deleting, sharing, and the needs table's wait for layout. State lives in the USER_PREFERENCES
 * shared preferences, where a string set under USER_KEY lists the per-user keys and each key holds
 * one user's string, so the tests check the screen and these entries together. openUsers assigns
 * the controller, activity and users fields that later helpers read. Private fields such as the
 * page's share bitmap and the table's handler and pending runnable are read through reflection.
 */
package cyrevex.food.nutrition.fragment.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cyrevex.food.nutrition.FakeMediaStore;
import cyrevex.food.nutrition.MonkeyMain;
import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.fragment.user.user.UserInfo;
import cyrevex.food.nutrition.view.ChoiceView;
import cyrevex.food.nutrition.view.UserRequirementView;

import static cyrevex.food.nutrition.Robo.agreeAndGrant;
import static cyrevex.food.nutrition.Robo.assertReadable;
import static cyrevex.food.nutrition.Robo.grantStorage;
import static cyrevex.food.nutrition.Robo.settle;
import static cyrevex.food.nutrition.Robo.sharedImage;
import static cyrevex.food.nutrition.Robo.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserTest {
    /**
     * Set by openUsers; calling openUsers again replaces it with a new activity that reloads the
     * users from preferences.
     */
    private ActivityController<MonkeyMain> controller;
    private MonkeyMain activity;
    private Fragment users;

    /**
     * Dismisses the privacy dialog shown on start, opens the Me tab and returns the user list from
     * the user page, without changing the pager.
     */
    private RecyclerView openUsers() {
        controller = Robolectric.buildActivity(MonkeyMain.class).setup();
        activity = controller.get();
        settle(700);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog privacy")).dismiss();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_me);
        settle(800);
        users = ((UserMainFragment) activity.getSupportFragmentManager().findFragmentByTag("Me")).getAdapter().getUserPage();
        return users.getView().findViewById(R.id.user_rv);
    }

    /**
     * Scrolls first, because findViewHolderForAdapterPosition returns null for a position that is
     * not laid out.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
    }

    /**
     * Waits, then returns the form dialog, which is tagged "dialog" in the user page's child
     * fragment manager.
     */
    private DialogFragment userDialog() {
        settle(300);
        return (DialogFragment) users.getChildFragmentManager().findFragmentByTag("dialog");
    }

    /**
     * Checks the choice at the given position, then clicks the view so that the form reacts to the
     * new choice.
     */
    private static void choose(View dialog, int id, int position) {
        ChoiceView choices = dialog.findViewById(id);
        choices.check(position);
        choices.performClick();
    }

    @Test
    public void firstStartWritesTheSampleUser() {
        RecyclerView list = openUsers();
        assertEquals("示例用户", text(row(list, 0), R.id.user_name));
        assertTrue(prefs().getStringSet("USER_KEY", null).contains("USER_KEY_0"));
        assertTrue(prefs().getString("USER_KEY_0", "").contains("示例用户"));
    }

    @Test
    public void addingAUserChecksTheFormAndKeepsTheUserAcrossRestarts() {
        openUsers();
        users.getView().findViewById(R.id.user_add_bt).performClick();
        View form = userDialog().getDialog().getWindow().getDecorView();
        EditText name = form.findViewById(R.id.user_dialog_username);
        EditText age = form.findViewById(R.id.user_dialog_age);
        View confirm = form.findViewById(R.id.user_dialog_confirm);

        // The checks run in this order: age empty, age zero, age too large (150), then a missing
        // name once the age of 30 passes.
        confirm.performClick();
        assertEquals(activity.getString(R.string.user_dialog_error_null), age.getError().toString());
        age.setText("0");
        confirm.performClick();
        assertEquals(activity.getString(R.string.user_dialog_error_age_zero), age.getError().toString());
        age.setText("150");
        confirm.performClick();
        assertEquals(activity.getString(R.string.user_dialog_error_age), age.getError().toString());
        age.setText("30");
        confirm.performClick();
        assertEquals(activity.getString(R.string.user_dialog_error_null), name.getError().toString());

        // The female rows appear for a woman of 16 to 59, the stage row only for pregnancy.
        View femaleStates = form.findViewById(R.id.user_dialog_female_state);
        assertTrue(femaleStates.getVisibility() != View.VISIBLE);
        // Position 1 of the gender choices, together with age 31, shows the female state rows.
        choose(form, R.id.user_dialog_gender_group, 1);
        age.setText("31");
        assertEquals(View.VISIBLE, femaleStates.getVisibility());
        choose(form, R.id.user_dialog_female_state, 0);
        assertEquals(View.VISIBLE, form.findViewById(R.id.user_dialog_stage_part).getVisibility());
        // Changing the age to 62 alone hides both the state rows and the stage row.
        age.setText("62");
        assertTrue(femaleStates.getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, form.findViewById(R.id.user_dialog_stage_part).getVisibility());

        name.setText("小王");
        confirm.performClick();
        settle(600);
        assertNull(users.getChildFragmentManager().findFragmentByTag("dialog"));
        assertEquals(2, prefs().getStringSet("USER_KEY", null).size());

        // A new activity reads the users back from preferences, and the added user is at position
        // 1, after the sample user.
        RecyclerView again = openUsers();
        assertEquals("小王", text(row(again, 1), R.id.user_name));
        assertTrue(text(row(again, 1), R.id.user_brief).contains("62岁"));
    }

    @Test
    public void expandingAUserShowsTheDailyNeeds() {
        RecyclerView list = openUsers();
        // Expanding a user inserts a details row right after it, at position 1.
        row(list, 0).performClick();
        settle(600);
        View details = row(list, 1);
        assertTrue(text(details, R.id.user_energy), text(details, R.id.user_energy).contains("2100kcal"));
        for (int id : new int[]{R.id.user_protein, R.id.user_lipid, R.id.user_cho, R.id.user_lipid_vitamin,
                R.id.user_water_vitamin, R.id.user_macro_element, R.id.user_micro_element}) {
            // Each needs section must have been laid out with a real height, not only made
            // visible.
            assertTrue(details.findViewById(id).getHeight() > 0);
        }
        row(list, 0).performClick();
        settle(600);
        // After collapsing, two rows are left.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void editingAndDeletingAUser() {
        RecyclerView list = openUsers();
        row(list, 0).performClick();
        settle(600);
        // The edit and delete buttons are in the details row, not in the user's own row.
        row(list, 1).findViewById(R.id.user_edit_bt).performClick();
        View form = userDialog().getDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.user_dialog_username)).setText("妈妈");
        form.findViewById(R.id.user_dialog_confirm).performClick();
        settle(600);
        // The edited name is written back under the same key, USER_KEY_0.
        assertTrue(prefs().getString("USER_KEY_0", "").contains("妈妈"));
        assertEquals("妈妈", text(row(list, 0), R.id.user_name));

        row(list, 1).findViewById(R.id.user_delete_bt).performClick();
        settle(100);
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertReadable(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(600);
        // Deleting removes the user's key from the set and its own preference entry.
        assertTrue(prefs().getStringSet("USER_KEY", null).isEmpty());
        assertNull(prefs().getString("USER_KEY_0", null));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void sharingTheNeedsAsksForStorageThroughMonkeyMain() {
        FakeMediaStore.register();
        RecyclerView list = openUsers();
        row(list, 0).performClick();
        settle(600);
        row(list, 1).findViewById(R.id.user_share_bt).performClick();
        settle(400);
        assertEquals(MonkeyMain.PERMISSION_EXTERNAL_STORAGE_USER_SHARE, agreeAndGrant(activity));
        sharedImage(activity);

        // With storage already granted, the second share starts the share activity without asking
        // again.
        grantStorage();
        row(list, 1).findViewById(R.id.user_share_bt).performClick();
        settle(400);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Two users, the sample one and 小王, stored as the user page stores them.
     */
    private static void storeTwoUsers() {
        // USER_COUNTER is stored as 1 next to the two users, whose keys 0 and 1 are both listed in
        // the USER_KEY set.
        SharedPreferences.Editor editor = org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE).edit();
        editor.putBoolean("USER_INIT", false).putBoolean("V_1_7_UPDATED", true).putInt("USER_COUNTER", 1);
        editor.putString("USER_KEY_0", new UserInfo().setKey(0).setName("示例用户").setAge(35).setSex(true)
                .setALevel(1).setIconRes(R.mipmap.avatar_adult_f2).parseToPreferenceString());
        editor.putString("USER_KEY_1", new UserInfo().setKey(1).setName("小王").setAge(62).setSex(false)
                .setALevel(0).setIconRes(R.mipmap.avatar_old_m1).parseToPreferenceString());
        editor.putStringSet("USER_KEY", new java.util.HashSet<>(java.util.Arrays.asList("USER_KEY_0", "USER_KEY_1")));
        editor.commit();
    }

    /**
     * Fills the background colour first so that pixels the view leaves transparent compare equal
     * with the shared image.
     */
    private static Bitmap capture(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#ffe0f2f1"));
        view.draw(canvas);
        return bitmap;
    }

    @Test
    public void eachExpandedUsersShareCarriesThatUsersRow() throws Exception {
        storeTwoUsers();
        RecyclerView list = openUsers();
        // Expanding user 0 puts its details at position 1 and moves the second user to position 2,
        // which is expanded next.
        row(list, 0).performClick();
        settle(600);
        row(list, 2).performClick();
        settle(600);
        list.scrollToPosition(0);
        settle(100);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.user_share_bt).performClick();
        settle(400);
        java.lang.reflect.Field field = users.getClass().getDeclaredField("mShareBitmap");
        field.setAccessible(true);
        Bitmap shared = (Bitmap) field.get(users);
        // The top-left part of the shared bitmap, sized to row 0, must match row 0, so sharing
        // from the first user's details carries the first user's row and not the second's.
        assertTrue(Bitmap.createBitmap(shared, 0, 0, first.getWidth(), first.getHeight()).sameAs(capture(first)));
    }

    @Test
    public void theFormClosesWhenLeftRightAfterConfirmOrWhenReCreated() {
        openUsers();
        users.getView().findViewById(R.id.user_add_bt).performClick();
        View form = userDialog().getDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.user_dialog_age)).setText("30");
        ((EditText) form.findViewById(R.id.user_dialog_username)).setText("小王");
        // Confirm is clicked and the activity stops at once; after settling, the form must be
        // closed and the user stored anyway.
        form.findViewById(R.id.user_dialog_confirm).performClick();
        controller.pause().stop();
        settle(400);
        assertNull(users.getChildFragmentManager().findFragmentByTag("dialog"));
        assertEquals(2, prefs().getStringSet("USER_KEY", null).size());

        controller.restart().resume();
        settle(300);
        users.getView().findViewById(R.id.user_add_bt).performClick();
        // Only waits so the form is shown before the recreation.
        userDialog();
        // Re-created by the system, with no callback handed to it again.
        controller.recreate();
        settle(800);
        for (Fragment tab : controller.get().getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                assertNull(page.getChildFragmentManager().findFragmentByTag("dialog"));
            }
        }
    }

    /**
     * True while the table's handler still has its waitLayout runnable posted, meaning it is still
     * waiting for a layout.
     */
    private static boolean waitsForLayout(UserRequirementView table) throws Exception {
        java.lang.reflect.Field handler = UserRequirementView.class.getDeclaredField("mHandler");
        java.lang.reflect.Field wait = UserRequirementView.class.getDeclaredField("waitLayout");
        handler.setAccessible(true);
        wait.setAccessible(true);
        return ((Handler) handler.get(table)).hasCallbacks((Runnable) wait.get(table));
    }

    @Test
    public void aNeedsTableClearedOrRemovedBeforeItsLayoutStopsWaiting() throws Exception {
        openUsers();
        // Cleared before its first layout: the wait for a width ends without reading the data.
        UserRequirementView cleared = new UserRequirementView(activity);
        // Added with a width of 392 but not yet laid out, so the data set next has to wait for a
        // width.
        new FrameLayout(activity).addView(cleared, 392, 100);
        cleared.setData("蛋白质：65g", new String[]{"亮氨酸"}, new String[]{"39mg"});
        // Cleared before the layout call, so when the layout comes the data that was set is never
        // read.
        cleared.clearData();
        cleared.layout(0, 0, 392, 100);
        settle(300);

        // Taken off the page before it was laid out, it waits no more, and once back it is drawn.
        ViewGroup content = activity.findViewById(android.R.id.content);
        UserRequirementView table = new UserRequirementView(activity);
        table.setVisibility(View.GONE);
        content.addView(table);
        table.setData("蛋白质：65g", new String[]{"亮氨酸"}, new String[]{"39mg"});
        settle(300);
        // Removed while still GONE and not laid out; removal must drop the pending wait.
        content.removeView(table);
        assertFalse(waitsForLayout(table));
        table.setVisibility(View.VISIBLE);
        content.addView(table);
        settle(300);
        assertFalse(waitsForLayout(table));
        // Once visible and back on the page, the table is laid out and gets a height above zero.
        assertTrue(table.getLayoutParams().height > 0);
    }
}
