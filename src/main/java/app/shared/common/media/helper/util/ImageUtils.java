/*
 * Static helpers for screen width in pixels, dp-to-pixel conversion and reading a file path
 * through the content resolver.
 */
package app.shared.common.media.helper.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.alvilia.picflower.foundation.app.AppApplication;

public class ImageUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 60 dp at density 2.625 is
        // 157.5, plus 0.5 is 158.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The "_data" column (the file path) of the first row the content resolver gives, or null.
     */
    public static String getDataColumn(Uri uri, String selection) {
        String[] projection = {"_data"};
        // Selection args are null, so the selection must hold literal values. try-with-resources
        // closes the cursor and also accepts a null one.
        try (Cursor cursor = AppApplication.instance.getContentResolver()
                .query(uri, projection, selection, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the provider has no _data column instead of
                // returning -1.
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        }
        return null;
    }
}
