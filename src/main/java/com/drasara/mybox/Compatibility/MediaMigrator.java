package com.drasara.mybox.Compatibility;

import android.content.Context;

import com.drasara.mybox.sb_objects.Global;
import com.drasara.mybox.utils.Logcat;
import com.drasara.mybox.utils.Utility;

import java.io.File;

public class MediaMigrator {
    private static final String TAG = "MediaMigrator";
    public static final String OLD_HIDE_IMAGE_PATH = "/Android/.a/.b/.c/.d/.e/.f/.g/.h/.i/.j/.k/.Image";
    public static final String OLD_HIDE_VIDEO_PATH = "/Android/.a/.b/.c/.d/.e/.f/.g/.h/.i/.j/.k/.Video";
    public static final String OLD_HIDE_AUDIO_PATH = "/Android/.a/.b/.c/.d/.e/.f/.g/.h/.i/.j/.k/.Audio";
    public static final String OLD_HIDE_DOCUMENT_PATH = "/Android/.a/.b/.c/.d/.e/.f/.g/.h/.i/.j/.k/.Documents";

    public static Context mContext;

    public static void Move(Context context) {
        mContext = context;
        String sourcePath = "";
        String destinationPath = "";
        try {
            sourcePath = Global.SDCARD_PATH + OLD_HIDE_IMAGE_PATH;
            destinationPath = Global.SDCARD_PATH + "/SecretBox/Images";
            File file = new File(sourcePath);
            File des = new File(destinationPath);
            Logcat.e(TAG, "sourcePath f: " + file);
            Logcat.e(TAG, "destinationPath f: " + des);
            Utility.copyDirectoryAndEncryptFile(file, des,mContext);
        } catch (Exception ex) {
            Logcat.e("IMAGE_PATH", "Move: " + ex.toString());
        }
        try {
            try {
                sourcePath = Global.SDCARD_PATH + OLD_HIDE_VIDEO_PATH;
                destinationPath = Global.SDCARD_PATH + "/SecretBox/Videos";
                Utility.copyDirectoryAndEncryptFile(new File(sourcePath), new File(destinationPath),mContext);
            } catch (Exception ex) {
                Logcat.e("VIDEO_PATH", "Move: " + ex.toString());
            }

            try {
                sourcePath = Global.SDCARD_PATH + OLD_HIDE_AUDIO_PATH;
                destinationPath = Global.SDCARD_PATH + "/SecretBox/Audios";
                Utility.copyDirectoryAndEncryptFile(new File(sourcePath), new File(destinationPath), mContext);
            } catch (Exception ex) {
                Logcat.e("AUDIO_PATH", "Move: " + ex.toString());
            }

            try {
                sourcePath = Global.SDCARD_PATH + OLD_HIDE_DOCUMENT_PATH;
                destinationPath = Global.SDCARD_PATH + "/SecretBox/Documents";
                Utility.copyDirectoryAndEncryptFile(new File(sourcePath), new File(destinationPath),mContext);
            } catch (Exception ex) {
                Logcat.e("DOCUMENT_PATH;", "Move: " + ex.toString());
            }
        } catch (Exception ex) {
            Logcat.e(TAG, "Move: " + ex.toString());
        }
    }

    public static void removeOldDirectories() {
        try {
            File oldRoot = new File(Global.SDCARD_PATH + "/Android/.a");
            Utility.deleteDirectory(oldRoot);
            Logcat.e("log", "Directory deleted sucessfully");
        } catch (Exception ex) {
            Logcat.e("MediaMigrator ", "removeOldDirectories: " + ex.toString());
        }
    }

    public static boolean isMigrationNeeded() {
        String path = Global.SDCARD_PATH + "/Android/.a";
        try {
            File oldRoot = new File(path);
            Logcat.e("log", "file: " + oldRoot);
            Logcat.e("log", "file Path : " + path);
            if (oldRoot.isDirectory()) {
                Logcat.e("isMigrationNeeded", "Directory exist");
                return true;
            } else {
                Logcat.e("isMigrationNeeded", "Directory not exist");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
