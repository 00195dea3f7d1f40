package cyrevex.food.nutrition;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: lets the app's background loads and delayed posts run, reads views, walks the
 * share buttons' storage steps, and saves what a view shows as a PNG under target/shots/ for a
 * look.
 */
public final class Robo {
    private Robo() {
    }

    /**
     * Runs the main looper for the given time in small steps while background tasks finish.
     */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public static void shot(View view, String name) {
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(392, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        File dir = new File("target/shots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void shot(Dialog dialog, String name) {
        shot(dialog.getWindow().getDecorView(), name);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The button's text stands out from the fill that its background draws over the dialog's
     * white: a contrast of at least 4.5, as for normal text. The test class draws natively.
     */
    public static void assertReadable(Button button) {
        Bitmap fill = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        fill.eraseColor(Color.WHITE);
        button.getBackground().draw(new Canvas(fill));
        int under = fill.getPixel(button.getWidth() / 2, button.getHeight() / 2);
        double contrast = ColorUtils.calculateContrast(button.getCurrentTextColor(), under);
        assertTrue(button.getText() + " has contrast " + contrast, contrast >= 4.5);
    }

    /**
     * Grants both storage permissions that the share buttons check.
     */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Taps 同意 on the storage explanation, grants what the page then asks for, and returns the
     * request code it asked with.
     */
    public static int agreeAndGrant(Activity activity) {
        Button agree = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertReadable(agree);
        agree.performClick();
        settle(100);
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        return code;
    }

    /**
     * The chooser that a share started, once it is checked to be one and one picture was written
     * to the media store.
     */
    public static Intent sharedImage(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(1, FakeMediaStore.inserted);
        return chooser;
    }
}
