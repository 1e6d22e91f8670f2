/*
 * Replacement for the AmazonSync library (cloud sync of the SecretBox folders to an S3 bucket).
 * The bucket is a local folder: <amazonsync.bucket.dir>/<BucketName>/<remote_folder_path>, where
 * the system property amazonsync.bucket.dir names the folder (default: the app's files/cloud).
 * AmazonSyncType: 7, 9, 11 count the bytes to upload (local files the cloud lacks), to download
 * and to delete (cloud files the device lacks); 2, 3, 4 upload, download and delete those files
 * for each folder of folder_list. Answers go by LocalBroadcastManager, action
 * "com.ma.amazonsync.AmazonSyncService".
 */
package com.ma.amazonsync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AmazonSyncService extends IntentService {
    public static final String ACTION = "com.ma.amazonsync.AmazonSyncService";
    public static String Clound_Sync_Title_Msg;
    public static String Progressing_Msg;
    public static Context context;
    public static String BucketName = "";
    private static volatile int runningSync;

    public AmazonSyncService() {
        super("AmazonSyncService");
    }

    /** 0 when idle, else the sync type (2 upload, 3 download, 4 delete) that runs. */
    public static int getRunningSync() {
        return runningSync;
    }

    public static File getBucket(Context context) {
        String dir = System.getProperty("amazonsync.bucket.dir");
        return new File(dir != null ? new File(dir) : new File(context.getFilesDir(), "cloud"), BucketName);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int type = intent.getIntExtra("AmazonSyncType", 0);
        String remotePath = intent.getStringExtra("remote_folder_path");
        File remote = new File(getBucket(this), remotePath);
        File local = new File(intent.getStringExtra("local_folder_path"));
        long size = 0;
        try {
            if (type == 7) {
                size = sizeOf(missing(local, remote));
            } else if (type == 9 || type == 11) {
                size = sizeOf(missing(remote, local));
            } else if (type == 2 || type == 3 || type == 4) {
                runningSync = type;
                List<String> folders = intent.getStringArrayListExtra("folder_list");
                for (String folder : folders) {
                    File from = type == 2 ? new File(local, folder) : new File(remote, folder);
                    File to = type == 2 ? new File(remote, folder) : new File(local, folder);
                    List<File> files = missing(from, to);
                    int done = 0;
                    for (File file : files) {
                        if (type == 4) {
                            file.delete();
                        } else {
                            copy(file, new File(to, file.getName()));
                        }
                        size += file.length();
                        send(new Intent(ACTION).putExtra("ActionProgress", ++done * 100 / files.size())
                                .putExtra("ActionFiles", done));
                    }
                }
            }
        } catch (IOException e) {
            runningSync = 0;
            send(new Intent(ACTION).putExtra("ActionError", e.toString()));
            return;
        }
        runningSync = 0;
        send(new Intent(ACTION).putExtra("ActionComplete", true).putExtra("AmazonSyncType", type)
                .putExtra("remote_folder_path", remotePath).putExtra("size_to_process", size));
    }

    /** The files of from (no .nomedia) that to has not under the same name. */
    private static List<File> missing(File from, File to) {
        List<File> result = new ArrayList<>();
        File[] files = from.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.getName().equals(".nomedia") && !new File(to, file.getName()).exists()) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    private static long sizeOf(List<File> files) {
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        return size;
    }

    private static void copy(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
