/* Replacement for the photoselector library's CommonUtils: the screen width. */
package com.photoselector.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class CommonUtils {
    public static int getWidthPixels(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
