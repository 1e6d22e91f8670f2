package com.drasara.mybox.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Shows a picture file, scaled down to the screen; the placeholder when it can't be read.
 */
public class SdcardImageLoader {
    private final int mPlaceholder;

    public SdcardImageLoader(Context context, int placeholder) {
        mPlaceholder = placeholder;
    }

    public void load(String path, ImageView imageView, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        int target = Math.max(context.getResources().getDisplayMetrics().widthPixels, 1);
        options.inSampleSize = 1;
        while (longest / (options.inSampleSize * 2) >= target) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(mPlaceholder);
        }
    }
}
