package cyrevex.food.nutrition;

import android.os.Looper;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonkeyMainTest {

    @Test
    public void startsOnTheNutritionPageWithFourTabs() {
        MonkeyMain activity = Robolectric.buildActivity(MonkeyMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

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
        assertEquals(11, book.getAdapter().getCount());
    }
}
