/* Replacement for the photoselector library's video picker: the device's videos, under "videos". */
package com.photoselector.ui;

import android.net.Uri;
import android.provider.MediaStore;

public class VideoSelectorActivity extends PhotoSelectorActivity {
    @Override
    protected Uri getMediaUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String getResultKey() {
        return "videos";
    }
}
