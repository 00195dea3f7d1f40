/*
 * register resets the static count and attaches a new instance under MediaStore.AUTHORITY. After
 * that, the test's inserts come here. insert numbers each row, and openFile hands out a new, empty
 * temporary file to write the picture into. The remaining methods answer with fixed values. Tests
 * read inserted to check how many pictures were written.
 */
package cyrevex.food.nutrition;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The device's media store, which the share buttons write their picture to. Robolectric has none,
 * so tests that share register this one: it keeps each inserted image in a temporary file.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Static, so every instance shares it. It counts inserts since the last register.
     */
    public static int inserted;

    public static void register() {
        inserted = 0;
        Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        inserted++;
        // Returns the given uri with the count appended. For example, a second insert into uri
        // returns uri/2.
        return Uri.withAppendedPath(uri, String.valueOf(inserted));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            // Each call gets a fresh file, even for the same uri, so nothing written before can be
            // read back here.
            File file = File.createTempFile("media", ".jpg");
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Gives no cursor for any query.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Reports one row changed for any update.
        return 1;
    }
}
