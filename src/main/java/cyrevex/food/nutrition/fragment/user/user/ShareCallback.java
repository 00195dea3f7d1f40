/*
 * Callbacks for handing over a bitmap to share and showing a wait message.
 */
package cyrevex.food.nutrition.fragment.user.user;

import android.graphics.Bitmap;

public interface ShareCallback
{
    void shareBitmap(Bitmap bitmap);

    void showToast();
}
