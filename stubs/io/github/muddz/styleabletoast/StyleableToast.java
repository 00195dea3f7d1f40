package io.github.muddz.styleabletoast;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the StyleableToast library, which no registry here serves. It shows the text as a
 * plain short toast; the style is accepted and not applied.
 */
public class StyleableToast {
    private final Toast mToast;

    private StyleableToast(Context context, String text) {
        mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static StyleableToast makeText(Context context, String text, int style) {
        return new StyleableToast(context, text);
    }

    public void show() {
        mToast.show();
    }
}
