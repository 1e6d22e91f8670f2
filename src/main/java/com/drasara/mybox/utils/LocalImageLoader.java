package com.drasara.mybox.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

/**
 * Shows a media file's picture: a video's first frame, or an audio file's cover art; the default
 * drawable when it has none.
 */
public class LocalImageLoader {
    private final Context mContext;
    private final int mDefaultDrawable;
    private final boolean mIsVideo;

    public LocalImageLoader(Context context, int defaultDrawable, boolean isVideo) {
        mContext = context;
        mDefaultDrawable = defaultDrawable;
        mIsVideo = isVideo;
    }

    public Bitmap load(String path, ImageView imageView) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            if (mIsVideo) {
                bitmap = retriever.getFrameAtTime();
            } else {
                byte[] art = retriever.getEmbeddedPicture();
                if (art != null) {
                    bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
                }
            }
        } catch (Exception e) {
            Logcat.e("LocalImageLoader", "load: " + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), mDefaultDrawable);
        }
        imageView.setImageBitmap(bitmap);
        return bitmap;
    }
}
