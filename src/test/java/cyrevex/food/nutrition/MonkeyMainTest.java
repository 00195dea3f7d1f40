/*
 * Robolectric tests of MonkeyMain's main screen. They cover the four bottom tabs and the fragments
 * behind them, and check that pages stay the same across tab switches and a re-creation. They also
 * cover the privacy dialog with its stored answer, and the donate purchase when paid and unpaid.
 * Each test builds the activity, then calls settle so that delayed posts and background loads run
 * before it asserts. The stored privacy answer decides whether a donation reaches the purchase or
 * the dialog. PaidIap swaps the static billing client, so unpaid restores the plain one after
 * every test.
 */
package cyrevex.food.nutrition;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.huawei.hms.iap.PaidIap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static cyrevex.food.nutrition.Robo.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonkeyMainTest {

    /**
     * setup runs the activity up to resumed. The 700 ms of settling covers the 500 ms delay before
     * the privacy dialog shows.
     */
    private MonkeyMain start() {
        MonkeyMain activity = Robolectric.buildActivity(MonkeyMain.class).setup().get();
        settle(700);
        return activity;
    }

    /**
     * Preferences are app-wide, so any context works. commit writes synchronously, so the answer
     * is stored before the next activity reads it.
     */
    private static void acceptPrivacy(Context context) {
        context.getSharedPreferences("PRIVACY_V_1_8_2", Context.MODE_PRIVATE).edit()
                .putString("PRIVACY_V_1_8_2", "done").commit();
    }

    /**
     * Returns null while no fragment with this tag is added.
     */
    private static DialogFragment privacyDialog(MonkeyMain activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog privacy");
    }

    /**
     * Runs after every test, failing ones too, so a paid client does not leak into the next test.
     */
    @After
    public void unpaid() {
        PaidIap.uninstall();
    }

    @Test
    public void startsOnTheNutritionPageWithFourTabs() {
        MonkeyMain activity = start();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        Menu menu = navigation.getMenu();
        assertEquals(4, menu.size());
        assertEquals(R.id.navigation_nutrition, menu.getItem(0).getItemId());
        assertEquals(R.id.navigation_food, menu.getItem(1).getItemId());
        assertEquals(R.id.navigation_compare, menu.getItem(2).getItemId());
        assertEquals(R.id.navigation_me, menu.getItem(3).getItemId());
        assertEquals(R.id.navigation_nutrition, navigation.getSelectedItemId());

        Fragment nutrition = activity.getSupportFragmentManager().findFragmentByTag("Nutrition");
        assertTrue(nutrition.isVisible());
        for (String other : new String[]{"Foods", "Observation", "Me"}) {
            assertFalse(activity.getSupportFragmentManager().findFragmentByTag(other).isVisible());
        }
        ViewPager book = nutrition.getView().findViewById(R.id.nutrition_pager);
        // The nutrition book has 11 pages.
        assertEquals(11, book.getAdapter().getCount());
    }

    @Test
    public void bottomTabsShowTheirOwnPagesWithoutReloading() {
        MonkeyMain activity = start();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        int[] items = {R.id.navigation_food, R.id.navigation_compare, R.id.navigation_me, R.id.navigation_nutrition};
        String[] tags = {"Foods", "Observation", "Me", "Nutrition"};
        View[] views = new View[4];
        for (int i = 0; i < 4; i++) {
            navigation.setSelectedItemId(items[i]);
            settle(400);
            Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(tags[i]);
            assertTrue(tags[i], shown.isVisible());
            for (String other : tags) {
                if (!other.equals(tags[i])) {
                    assertFalse(activity.getSupportFragmentManager().findFragmentByTag(other).isVisible());
                }
            }
            views[i] = shown.getView();
        }
        // Selects Foods from Nutrition, then again while it is already selected. The view must be
        // the same instance as on the first visit, which shows the page was not rebuilt.
        navigation.setSelectedItemId(R.id.navigation_food);
        settle(400);
        navigation.setSelectedItemId(R.id.navigation_food);
        settle(400);
        assertSame(views[0], activity.getSupportFragmentManager().findFragmentByTag("Foods").getView());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Foods").isVisible());
    }

    @Test
    public void aRecreatedScreenKeepsItsFourTabsAndTheChosenOne() {
        ActivityController<MonkeyMain> controller = Robolectric.buildActivity(MonkeyMain.class).setup();
        settle(700);
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_me);
        settle(400);
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_food);
        settle(400);
        controller.recreate();
        settle(700);
        FragmentManager fm = controller.get().getSupportFragmentManager();
        int dialogs = 0;
        for (Fragment f : fm.getFragments()) if (f instanceof DialogFragment) dialogs++;
        // Four tab fragments plus one dialog fragment make the 5 fragments. Re-creation must not
        // duplicate either.
        assertEquals(1, dialogs);
        assertEquals(5, fm.getFragments().size());
        BottomNavigationView navigation = controller.get().findViewById(R.id.navigation);
        assertEquals(R.id.navigation_food, navigation.getSelectedItemId());
        assertTrue(fm.findFragmentByTag("Foods").isVisible());
        assertFalse(fm.findFragmentByTag("Nutrition").isVisible());

        navigation.setSelectedItemId(R.id.navigation_nutrition);
        settle(400);
        assertFalse(fm.findFragmentByTag("Foods").isVisible());
        Fragment nutrition = fm.findFragmentByTag("Nutrition");
        assertTrue(nutrition.isVisible());
        // The first child of the Nutrition fragment is the book's first chapter, with 8 sections.
        Fragment chapter = nutrition.getChildFragmentManager().getFragments().get(0);
        RecyclerView sections = chapter.getView().findViewById(R.id.nutrition_chapter);
        assertEquals(8, sections.getAdapter().getItemCount());

        // The Me tab's pages answer the storage result.
        navigation.setSelectedItemId(R.id.navigation_me);
        settle(400);
        // Sends a denied storage result with the share request code, after the Me tab has been
        // shown. The test only checks that some dialog is showing afterwards.
        controller.get().onRequestPermissionsResult(MonkeyMain.PERMISSION_EXTERNAL_STORAGE_USER_SHARE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingRightAfterTheFirstStartKeepsTheAppRunning() {
        ActivityController<MonkeyMain> controller = Robolectric.buildActivity(MonkeyMain.class).setup();
        // The activity leaves before the 500 ms post has run. settle then runs that post while the
        // activity is stopped, and the dialog must not be added.
        controller.pause().saveInstanceState(new android.os.Bundle()).stop();
        settle(700);
        assertNull(privacyDialog(controller.get()));
    }

    @Test
    public void privacyDialogShowsUntilAccepted() {
        MonkeyMain first = start();
        DialogFragment dialog = privacyDialog(first);
        assertNotNull(dialog);
        // Refusing closes the dialog and stores nothing, so reading with an empty default gives an
        // empty string.
        dialog.getDialog().findViewById(R.id.dialog_refuse).performClick();
        settle(400);
        assertNull(privacyDialog(first));
        assertEquals("", first.getSharedPreferences("PRIVACY_V_1_8_2", Context.MODE_PRIVATE).getString("PRIVACY_V_1_8_2", ""));

        // Nothing was stored, so a new start shows the dialog again. Tapping OK there stores an
        // answer, and a third start then shows no dialog.
        MonkeyMain second = start();
        privacyDialog(second).getDialog().findViewById(R.id.dialog_ok).performClick();
        settle(400);
        assertFalse(second.getSharedPreferences("PRIVACY_V_1_8_2", Context.MODE_PRIVATE).getString("PRIVACY_V_1_8_2", "").isEmpty());

        assertNull(privacyDialog(start()));
    }

    /**
     * Taps the 两块钱 button of the 捐赠 section in the book's first chapter.
     */
    private static void tapDonate(MonkeyMain activity) {
        Fragment nutrition = activity.getSupportFragmentManager().findFragmentByTag("Nutrition");
        Fragment chapter = nutrition.getChildFragmentManager().getFragments().get(0);
        RecyclerView sections = chapter.getView().findViewById(R.id.nutrition_chapter);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the list
        // scrolls there and settles first.
        sections.scrollToPosition(5);
        settle(100);
        Button donate = sections.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.nutrition_contents_button);
        assertEquals("两块钱", donate.getText().toString());
        donate.performClick();
    }

    @Test
    public void donationRunsThePurchaseAndAnswersUnpaid() {
        acceptPrivacy(Robolectric.setupActivity(Activity.class));
        MonkeyMain activity = start();
        // Cleared here so that the purchase log checked below can only come from this tap.
        ShadowLog.clear();
        tapDonate(activity);
        assertEquals("稍等一下", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(941, pay.requestCode);

        // Returns RESULT_OK with an empty intent to the plain client. The app then shows the same
        // waiting toast again and logs under the purchase tag.
        shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_OK, new Intent());
        assertEquals("稍等一下", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowLog.getLogsForTag("purchase").isEmpty());
    }

    @Test
    public void donationWithoutPrivacyShowsThePrivacyDialog() {
        MonkeyMain activity = start();
        // Dismissing without answering leaves privacy unaccepted. The donate tap must then bring
        // the dialog back, and must not start the purchase.
        privacyDialog(activity).dismiss();
        settle(100);
        tapDonate(activity);
        settle(700);
        assertNotNull(privacyDialog(activity));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void paidDonationThanksAndConsumes() {
        // Installed before the activity starts, so the purchase uses PaidIap. token-1 from
        // PaidIap's result is what must reach the consume call.
        PaidIap paid = PaidIap.install();
        acceptPrivacy(Robolectric.setupActivity(Activity.class));
        MonkeyMain activity = start();
        tapDonate(activity);
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_OK, new Intent());
        assertEquals("(≧∇≦)/ 吃嘛嘛香！", ShadowToast.getTextOfLatestToast());
        assertEquals("token-1", paid.consumedToken);
    }
}
