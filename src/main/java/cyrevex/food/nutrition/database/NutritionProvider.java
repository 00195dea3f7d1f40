/*
 * Exposes the NutritionContract tables through the ContentProvider interface. A static UriMatcher
 * maps each table's path under the shared authority to a match code; getTable turns a URI into a
 * Table constant, and query, insert, update and delete run against table.path on a database
 * obtained from NutritionDbFromAsset. insert and update first pass the values through validate,
 * which checks only item_info values. Writes that change rows notify the URI, and query registers
 * its cursor on that URI, so observers of those cursors hear about the changes.
 */
package cyrevex.food.nutrition.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class NutritionProvider extends ContentProvider {
    /**
     * Pairs each table with its UriMatcher code and its path, which is also the SQL table name
     * passed to SQLiteDatabase.
     */
    public enum Table {
        NOT_EXIST(0, "NOTHING"),
        INFO(100, NutritionContract.InfoEntry.TABLE_NAME),
        BASICS(200, NutritionContract.BasicsEntry.TABLE_NAME),
        FAT(300, NutritionContract.FatEntry.TABLE_NAME),
        PROTEIN(400, NutritionContract.ProteinEntry.TABLE_NAME),
        VITAMIN(500, NutritionContract.VitaminEntry.TABLE_NAME),
        MINERAL(600, NutritionContract.MineralEntry.TABLE_NAME),
        CHO(700, NutritionContract.CHOEntry.TABLE_NAME),
        RECORDER(800, NutritionContract.RecorderEntry.TABLE_NAME);

        int matchCode;
        String path;

        Table(int matchCode, String path) {
            this.matchCode = matchCode;
            this.path = path;
        }
    }

    public static final String TAG = "NutritionProvider";
    private static final UriMatcher sUriMatcher;

    static {
        // Unmatched URIs yield NO_MATCH (-1); each path is registered exactly, with no # or *
        // wildcard, so a URI with an appended row id, such as .../item_info/5, also yields -1.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        for (Table t : Table.values()) {
            sUriMatcher.addURI(NutritionContract.CONTENT_AUTHORITY, t.path, t.matchCode);
        }
    }

    /**
     * Set in onCreate; each operation asks it for a database on every call rather than keeping
     * one.
     */
    private NutritionDbFromAsset mDbHelper;

    @Override
    public boolean onCreate() {
        mDbHelper = new NutritionDbFromAsset(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // null for URIs that match no table, such as another authority or a path with an appended
        // row id.
        Table table = getTable(uri);
        if (table == null) {
            return null;
        }
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // A null projection returns every column; selection and selectionArgs go straight to
        // SQLite, with the arguments bound to ? placeholders.
        Cursor cursor = db.query(table.path, projection, selection, selectionArgs, null, null, sortOrder);
        // Observers of the returned cursor hear the changes that insert, update and delete notify.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Table table = getTable(uri);
        if (table == null) {
            return null;
        }
        if (!validate(table, values)) {
            return null;
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Returns the new row id, or -1 when SQLite rejects the row, for example when a NOT NULL
        // column such as CODE is missing.
        long _id = db.insert(table.path, null, values);
        if (_id == -1) {
            Log.e(TAG, "Failed to insert row for " + uri);
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, _id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Table table = getTable(uri);
        if (table == null) {
            // -1 tells an unknown URI apart from a delete that matched 0 rows.
            return -1;
        }
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // A null selection deletes every row in the table.
        int deletionRows = db.delete(table.path, selection, selectionArgs);
        if (deletionRows != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return deletionRows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Table table = getTable(uri);
        if (table == null) {
            return -1;
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Stays -1 when validate returns false, so callers can tell rejected values apart from 0
        // matched rows.
        int updateRows = -1;
        if (validate(table, values)) {
            updateRows = db.update(table.path, values, selection, selectionArgs);
            if (updateRows != 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return updateRows;
    }

    private Table getTable(Uri uri) {
        // match returns -1 for an unmatched URI; no Table has that code, so the loop falls through
        // to null.
        int match = sUriMatcher.match(uri);
        for (Table t : Table.values()) {
            if (t.matchCode == match) {
                return t;
            }
        }
        return null;
    }

    /**
     * INFO is checked by validateInfo, BASICS to CHO always pass, RECORDER is accepted outright,
     * and NOT_EXIST matches no case and stays false.
     */
    private boolean validate(Table table, ContentValues values) {
        boolean isValidate = false;
        switch (table) {
            case INFO:
                isValidate = validateInfo(values);
                break;
            case BASICS:
                isValidate = validateBasics(values);
                break;
            case FAT:
                isValidate = validateFat(values);
                break;
            case PROTEIN:
                isValidate = validateProtein(values);
                break;
            case VITAMIN:
                isValidate = validateVitamin(values);
                break;
            case MINERAL:
                isValidate = validateMineral(values);
                break;
            case CHO:
                isValidate = validateCHO(values);
                break;
            case RECORDER:
                isValidate = true;
                break;
        }
        return isValidate;
    }

    private boolean validateInfo(ContentValues values) {
        // getAsString gives the string form of any stored value, so an integer code passes; only
        // an absent key or a null value returns null. update runs the same check, so its values
        // must also carry both CODE and NAME_ZH.
        String code = values.getAsString(NutritionContract.InfoEntry.CODE);
        if (code == null) {
            throw new IllegalArgumentException("code cannot be null");
        }
        String name = values.getAsString(NutritionContract.InfoEntry.NAME_ZH);
        if (name == null) {
            throw new IllegalArgumentException("name_zh cannot be null");
        }
        return true;
    }

    private boolean validateBasics(ContentValues values) {
        return true;
    }

    private boolean validateFat(ContentValues values) {
        return true;
    }

    private boolean validateProtein(ContentValues values) {
        return true;
    }

    private boolean validateVitamin(ContentValues values) {
        return true;
    }

    private boolean validateMineral(ContentValues values) {
        return true;
    }

    private boolean validateCHO(ContentValues values) {
        return true;
    }
}
