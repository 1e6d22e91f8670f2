package com.drasara.mybox.sb_objects;

import com.drasara.mybox.R;

/**
 * Hidden documents: the icon of a file type.
 */
public class SecretDocument {
    public static int getIconResource(String extension) {
        String ext = extension == null ? "" : extension.toLowerCase();
        if (ext.matches("(jpe?g|png|gif|bmp|webp)")) {
            return R.drawable.default_image;
        } else if (ext.matches("(mp4|3gp|mkv|avi|mov|webm)")) {
            return R.drawable.default_video2;
        } else if (ext.matches("(mp3|wav|ogg|m4a|aac|amr|flac)")) {
            return R.drawable.ic_audio_list;
        }
        return R.drawable.document;
    }
}
