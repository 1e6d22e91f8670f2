package com.drasara.mybox.amazon;

import android.content.Context;

import com.drasara.mybox.sb_objects.PreferenceData;

public class Constants {
    public static final String BUCKET_NAME = "secretbox1";

    public static final String AMAZON_SERVER_PATH = "https://s3.amazonaws.com/secretbox1/";


    public static String getAmazonFolder(Context mContext) {
        return PreferenceData.getStringPref("amazon_folder", mContext);
    }
}
