package com.drasara.mybox.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image view of a slideshow page.
 */
public class ScaleImageView extends ImageView {
    public ScaleImageView(Context context) {
        super(context);
    }
}
