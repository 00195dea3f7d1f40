/*
 * Drives the debug screen's buttons under Robolectric and checks their effects through the content
 * provider, an exported database copy and exported CSV files. Each test starts from the activity
 * built in openWithStorage with both storage permissions granted. It then clicks one button and
 * reads back a result text view, the provider's rows or files on disk. Score tests first seed the
 * protein table with zeroed scores, a zeroed column or no rows, so any value read back can only
 * come from the score button. The last test builds its own activity with storage denied, to check
 * whether the permission request is repeated.
 */
package cyrevex.food.nutrition.debug;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.database.NutritionContract;

import static cyrevex.food.nutrition.Robo.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {
    private DebugActivity activity;

    /**
     * Permissions are granted before the activity is built, so its setup finds storage already
     * allowed.
     */
    @Before
    public void openWithStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        settle(100);
    }

    /**
     * Throws ClassCastException if the id names a view that isn't a TextView.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void importAddsTheCsvRowsAndReportsEachTable() {
        activity.findViewById(R.id.parse_button).performClick();
        String[] lines = text(R.id.parse_result).split("\n");
        // Seven report lines are expected, the first of them for the info table.
        assertEquals(7, lines.length);
        // The shipped database already holds the same rows, so the import doubles them.
        assertEquals("info table has 122 recorder and 6 columns", lines[0]);
        // Each line must be either an info line or a report of 64 rows, the same doubling as the
        // info table: 2 × 32 here against 2 × 61 = 122 there. The line itself is the assertion
        // message, so a failure shows the report text.
        for (String line : lines) assertTrue(line, line.matches("\\w+ table has 64 recorder and \\d+ columns|info.*"));
    }

    @Test
    public void copyWritesTheDatabaseToExternalStorage() {
        // The provider is queried once before the copy, so its database has been opened by then.
        activity.getContentResolver().query(NutritionContract.InfoEntry.CONTENT_URI, null, null, null, null).close();
        activity.findViewById(R.id.copy_button).performClick();
        String copy = text(R.id.copy_result);
        // The result text is the copy's full path, which must end in the database's file name.
        assertTrue(copy, copy.endsWith(File.separator + "nutrition_final.db"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(copy, null, SQLiteDatabase.OPEN_READONLY);
        Cursor foods = db.rawQuery("SELECT count(*) FROM item_basics", null);
        foods.moveToFirst();
        // 32 rows in item_basics, matching the 33 lines of each non-info CSV export less its
        // header.
        assertEquals(32, foods.getInt(0));
        foods.close();
        db.close();
    }

    @Test
    public void scoreIsWrittenBackByTheRule() {
        ContentValues zero = new ContentValues();
        zero.put("score", 0f);
        // Every row's score is zeroed, so the value read below can only have been written by the
        // button.
        activity.getContentResolver().update(NutritionContract.ProteinEntry.CONTENT_URI, zero, null, null);
        activity.findViewById(R.id.bt_calc_score).performClick();
        Cursor row = activity.getContentResolver().query(NutritionContract.ProteinEntry.CONTENT_URI,
                new String[]{"code", "score"}, "code=?", new String[]{"1001001"}, null);
        row.moveToFirst();
        // Flour's lowest amino acid against its reference: lysine, 25 mg/g against 55.
        assertEquals(45.45f, row.getFloat(1), 0.01f);
        row.close();
    }

    @Test
    public void anOpenCursorHearsTheScoreBeingWritten() {
        Cursor open = activity.getContentResolver().query(NutritionContract.ProteinEntry.CONTENT_URI,
                new String[]{"code", "score"}, null, null, null);
        // A one-element array lets the anonymous observer set a flag, since a captured local must
        // be effectively final.
        boolean[] changed = {false};
        open.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        activity.findViewById(R.id.bt_calc_score).performClick();
        // The cursor is closed only after the click, so the observer stays registered for the
        // whole write.
        open.close();
        assertTrue(changed[0]);
    }

    @Test
    public void scoreOnAnEmptyProteinTableWritesNothing() {
        // Deleting with no selection empties the table; the click must then leave it empty rather
        // than add rows.
        activity.getContentResolver().delete(NutritionContract.ProteinEntry.CONTENT_URI, null, null);
        activity.findViewById(R.id.bt_calc_score).performClick();
        Cursor rows = activity.getContentResolver().query(NutritionContract.ProteinEntry.CONTENT_URI,
                null, null, null, null);
        assertEquals(0, rows.getCount());
        rows.close();
    }

    @Test
    public void eachMissingAminoAcidHalvesTheScore() {
        ContentValues none = new ContentValues();
        // Only food 1001001 gets trp_per_gram set to zero.
        none.put("trp_per_gram", 0f);
        activity.getContentResolver().update(NutritionContract.ProteinEntry.CONTENT_URI, none,
                "code=?", new String[]{"1001001"});
        activity.findViewById(R.id.bt_calc_score).performClick();
        Cursor row = activity.getContentResolver().query(NutritionContract.ProteinEntry.CONTENT_URI,
                new String[]{"score"}, "code=?", new String[]{"1001001"}, null);
        row.moveToFirst();
        // 45.45 / 2 = 22.73: the score from the test above, halved once for the one zeroed amino
        // acid.
        assertEquals(22.73f, row.getFloat(0), 0.01f);
        row.close();
    }

    @Test
    public void exportWritesTheCsvFilesAndShowsTheirFolder() throws Exception {
        activity.findViewById(R.id.bt_2_csv).performClick();
        String result = text(R.id.result_2_csv);
        // The folder is whatever follows the first ": " in the result text.
        String folder = result.substring(result.indexOf(": ") + 2);
        String[] files = {"00_info.csv", "01_basics.csv", "02_vitamin.csv", "03_element.csv",
                "04_protein.csv", "05_lipid.csv", "006_cho.csv"};
        for (String name : files) {
            List<String> lines = Files.readAllLines(new File(folder, name).toPath());
            // A header, then a row for each food; the info table also holds the groups.
            assertEquals(name, name.equals("00_info.csv") ? 62 : 33, lines.size());
            // A split limit of -1 keeps trailing empty fields, so a row ending in empty values
            // still counts every column; each line must match the header's count.
            int columns = lines.get(0).split(",", -1).length;
            for (String line : lines) assertEquals(name + ": " + line, columns, line.split(",", -1).length);
        }
    }

    @Test
    public void exportQuotesATextThatHoldsACommaOrALineBreak() throws Exception {
        ContentValues food = new ContentValues();
        // A new info row whose name holds a comma and whose alias holds a line break.
        food.put("code", 6001099);
        food.put("name_zh", "苹果,去皮");
        food.put("alias", "红富士\n蛇果");
        food.put("state", "fresh");
        activity.getContentResolver().insert(NutritionContract.InfoEntry.CONTENT_URI, food);
        activity.findViewById(R.id.bt_2_csv).performClick();
        String result = text(R.id.result_2_csv);
        File info = new File(result.substring(result.indexOf(": ") + 2), "00_info.csv");
        String csv = new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8);
        // Both fields must be wrapped in double quotes, with the line break kept inside the
        // quotes; the leading "\n" means the record starts a line of its own.
        assertTrue(csv, csv.contains("\n6001099,\"苹果,去皮\",\"红富士\n蛇果\","));
    }

    @Test
    public void aRefusedStorageRequestIsNotAskedAgainOnReturn() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start and resume, and it asks for storage
        // along the way; that request is captured so it can be answered.
        ActivityController<DebugActivity> screen = Robolectric.buildActivity(DebugActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        // Both permissions are answered as denied, in the order they were requested.
        screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The system's request closing brings the screen back to the front.
        screen.pause().resume();
        // assertSame passes only if no newer request has replaced the one captured above.
        assertSame(asked, shadowOf(screen.get()).getLastRequestedPermission());
    }
}
