/*
 * Checks how ItemInfo scores a search text against an item's name, alias and English names. It
 * also checks how ItemInfo writes itself to the underscore-separated history text and reads itself
 * back.
 */
package cyrevex.food.nutrition.search;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ItemInfoTest {

    private static ItemInfo egg() {
        ItemInfo egg = new ItemInfo(11001001, ItemInfo.SEARCH, "鸡蛋(均值)", "fresh");
        egg.setAlias("鸡子");
        egg.setNameEn("Egg");
        egg.setMainEn("chicken_egg");
        return egg;
    }

    @Test
    public void scoresFullAliasEnglishAndPartialMatches() {
        ItemInfo egg = egg();
        egg.match("鸡蛋");
        // The bracketed part of 鸡蛋(均值) does not keep the query 鸡蛋 from the full score of 150, and
        // the alias earns the same score.
        assertEquals(150f, egg.score, 0f);
        egg.match("鸡子");
        assertEquals(150f, egg.score, 0f);
        // The main English name chicken_egg is found in the query even though the query writes it
        // with a hyphen, and that match is worth 120.
        egg.match("boiled chicken-egg");
        assertEquals(120f, egg.score, 0f);
        // Sharing only the character 蛋 earns the partial score 25.
        egg.match("蛋糕");
        assertEquals(25f, egg.score, 0f);
        egg.match("");
        assertEquals(0f, egg.score, 0f);

        ItemInfo group = new ItemInfo(11000000, ItemInfo.SEARCH, "蛋类及制品", "");
        group.match("蛋类");
        // A group whose name starts with the query scores 160, above an item's full match.
        assertEquals(160f, group.score, 0f);
    }

    @Test
    public void historyTextRoundTripsAndRejectsBrokenEntries() {
        ItemInfo restored = ItemInfo.parseFromString(egg().parseToString());
        // Fields join with _ in the order code, name, state, alias, English name, main English
        // name. The underscore in chicken_egg becomes -, so it does not split a field.
        assertEquals("11001001_鸡蛋(均值)_fresh_鸡子_Egg_chicken-egg", egg().parseToString());
        assertEquals(11001001, restored.code);
        // The entry was built as SEARCH, but parsing always types it HISTORY.
        assertEquals(ItemInfo.HISTORY, restored.itemType);
        assertEquals("鸡子", restored.alias);

        // A null state and an unset alias both read back as empty text.
        ItemInfo bare = ItemInfo.parseFromString(new ItemInfo(6001001, 1, "苹果", null).parseToString());
        assertEquals("", bare.state);
        assertEquals("", bare.alias);
        // A string with too few fields gives null instead of an item.
        assertNull(ItemInfo.parseFromString("苹果_fresh"));
    }
}
