/*
 * Checks the statistics DataHelper builds from the app's database under Robolectric. These cover
 * per-group, per-state arrays of max, min, count and sum, trimmed averages, item lookups with
 * their sentinel values, estimates for missing values, and how an item of unknown state is
 * counted. Every test gets the process-wide helper through load(). The last test clears the static
 * mHelper field by reflection before and after, so its helper is rebuilt from the changed row and
 * no later test reuses it.
 */
package cyrevex.food.nutrition.reasoning;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import cyrevex.food.nutrition.database.NutritionContract.FatEntry;

import static cyrevex.food.nutrition.Robo.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {

    /**
     * Polls isSettled at most 40 times, calling settle(100) between checks, and fails if the
     * helper still has not settled.
     */
    private DataHelper load() {
        DataHelper helper = DataHelper.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 40 && !helper.isSettled(); i++) settle(100);
        assertTrue(helper.isSettled());
        return helper;
    }

    @Test
    public void groupStatisticsFollowStatesAndSkipMissingValues() {
        DataHelper helper = load();
        // Sub group 小麦: 11.2 g (raw;dried) and 7.8 g (cooked); slot 0 holds every state.
        float[] wheat = helper.mStat.get(1001000).get("protein");
        assertEquals(11.2f, wheat[DataHelper.idx_max], 0.01f);
        assertEquals(7.8f, wheat[DataHelper.idx_min], 0.01f);
        assertEquals(2f, wheat[DataHelper.idx_cnt], 0f);
        // Slot 2 is the slot getStateInt gives to raw;dried, and it holds only the 11.2 g value.
        assertEquals(1f, wheat[2 * DataHelper.stat_size + DataHelper.idx_cnt], 0f);
        // Slot 4 is cooked, whose single value 7.8 is also its max.
        assertEquals(7.8f, wheat[4 * DataHelper.stat_size + DataHelper.idx_max], 0.01f);
        // A main group counts each sub group once, with its average: 小麦 9.5 and 稻米 5.15.
        float[] cereals = helper.mStat.get(1000000).get("protein");
        // The count is of sub groups, not of the items inside them.
        assertEquals(2f, cereals[DataHelper.idx_cnt], 0f);
        // The wheat average comes from (11.2 + 7.8) / 2 = 9.5.
        assertEquals(9.5f, cereals[DataHelper.idx_max], 0.01f);
        assertEquals(5.15f, cereals[DataHelper.idx_min], 0.01f);
        // 狗肉's EPA is missing (-1) and is left out.
        assertEquals(1f, helper.mStat.get(8009000).get("epa")[DataHelper.idx_cnt], 0f);
        // Over more than three values the largest and smallest are dropped before averaging.
        assertEquals(10.95f, helper.getStatColAverage(DataHelper.CODE_ALL, "protein", 0), 0.01f);
        // With only two values, nothing is trimmed: (11.2 + 7.8) / 2 = 9.5.
        assertEquals(9.5f, helper.getStatColAverage(1001000, "protein", 0), 0.01f);
        // Slot 1 has no values in this sub group, and -1 comes back for it.
        assertEquals(-1f, helper.getStatColAverage(1001000, "protein", 1), 0f);
    }

    @Test
    public void valuesOfItemsAndGroupsAndTheirSentinels() {
        DataHelper helper = load();
        assertEquals(11.2f, helper.getColValue(1001001, "protein"), 0.01f);
        // An unknown code gives ITEM_NOT_EXIST, while an unknown column on a known item gives
        // VALUE_MISSING, so callers can tell the two apart.
        assertEquals(DataHelper.ITEM_NOT_EXIST, helper.getColValue(1001999, "protein"), 0f);
        assertEquals(DataHelper.VALUE_MISSING, helper.getColValue(1001001, "no_such_column"), 0f);
        // The whole state text is matched: raw;dried gives 2, cooked gives 4, and any other text
        // falls to slot 0.
        assertEquals(2, DataHelper.getStateInt("raw;dried"));
        assertEquals(4, DataHelper.getStateInt("cooked"));
        assertEquals(0, DataHelper.getStateInt("anything else"));
    }

    @Test
    public void missingValuesAreEstimatedAndKnownOnesAreNot() {
        DataHelper helper = load();
        // Only columns the item lacks are expected in the map, each with a non-negative estimate.
        java.util.HashMap<String, Float> estimates = helper.getMissingValues(8009001);
        assertTrue(estimates.containsKey("epa"));
        assertTrue(estimates.get("epa") >= 0);
        assertTrue(!estimates.containsKey("protein"));
    }

    @Test
    public void anItemOfNoKnownStateCountsOnceInItsSubGroup() throws Exception {
        // 馒头's state text is one that getStateInt does not know, so its values go to slot 0 only.
        ContentValues state = new ContentValues();
        // Empty state text is one getStateInt does not match.
        state.put("state", "");
        RuntimeEnvironment.getApplication().getContentResolver()
                .update(FatEntry.CONTENT_URI, state, "code=?", new String[]{"1001002"});
        // The cached instance would still hold statistics from the old row, so clearing mHelper
        // makes load() build a new helper that reads the update.
        Field instance = DataHelper.class.getDeclaredField("mHelper");
        instance.setAccessible(true);
        instance.set(null, null);
        try {
            float[] wheat = load().mStat.get(1001000).get("protein");
            assertEquals(2f, wheat[DataHelper.idx_cnt], 0f);
            // A count of 2 and a sum of 19 = 11.2 + 7.8 show that the item's value entered slot 0
            // once and was not added again.
            assertEquals(19f, wheat[DataHelper.idx_sum], 0.01f);
        } finally {
            // Clears the singleton again, so no later test gets the helper built from the changed
            // row.
            instance.set(null, null);
        }
    }
}
