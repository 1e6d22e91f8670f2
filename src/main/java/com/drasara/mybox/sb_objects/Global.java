package com.drasara.mybox.sb_objects;

import android.os.Environment;

/**
 * State the screens share: the storage root (no trailing slash) and which media list is being
 * edited.
 */
public class Global {
    public static String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static boolean IS_HIDE_IMAGE_EDITING = false;
    public static boolean IS_HIDE_VIDEO_EDITING = false;
    public static boolean IS_HIDE_AUDIO_EDITING = false;
    public static boolean IS_HIDE_DOCUMENT_EDITING = false;
    // Set while a code sent by SMS is awaited.
    public static boolean isWaiting = false;
    public static int IMAGE_CURRENT_POSITION = 0;
}
