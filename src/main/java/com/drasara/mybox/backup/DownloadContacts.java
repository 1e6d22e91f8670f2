package com.drasara.mybox.backup;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.drasara.mybox.R;
import com.drasara.mybox.SBCloudBackupActivity;
import com.drasara.mybox.sb_objects.PreferenceData;
import com.drasara.mybox.sb_objects.PrivateContacts;
import com.drasara.mybox.utils.JSONParser2;
import com.drasara.mybox.utils.Logcat;
import com.drasara.mybox.utils.Utility;

import org.json.JSONArray;

public class DownloadContacts extends AsyncTask<String, Integer, JSONArray> {
    private final static String TAG = "DownloadContacts";
    Context mContext;

    public DownloadContacts(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONArray doInBackground(String... params) {

        JSONParser2 load = new JSONParser2(mContext);
        String language = PreferenceData.getStringPref("language", mContext);
        String url = "https://api.example/secretbox/Apis/GetContacts?apisource=0&packageid=com.drasara.mybox&platformId=0&userid="
                + params[0] + "&language=" + language + "&version=2&isPremium=" + Utility.isUserPremium(mContext) + "&isOrganic=" + Utility.isOrganic(mContext) + "&isUnlocked=" + Utility.getPremimSDK(mContext) + "&isMobSDKPremium=" + Utility.isMobSDKPremium(mContext);
        Logcat.e(TAG, "url: " + url);
        return load.getJSONArrayFromUrl(url, 1, null);
    }

    @Override
    protected void onPostExecute(JSONArray responseJSON) {
        try {
            if (responseJSON != null) {
                if (responseJSON.length() <= 0) {
                    try {
                        SBCloudBackupActivity.mBuilder.setContentTitle(mContext.getString(R.string.downloading_contacts));
                        SBCloudBackupActivity.mBuilder.setContentText(mContext.getString(R.string.no_contacts_to_download));
                        SBCloudBackupActivity.mNotifyManager.notify(SBCloudBackupActivity.NOTIFICATION_ID_CONTACTS, SBCloudBackupActivity.mBuilder.build());
                    } catch (Exception e) {
                        Logcat.e("DownloadContacts: onPostExecute ", e.getMessage());
                    }
                    return;
                }
                PrivateContacts.restoreContacts(responseJSON, mContext);
            } else
                Toast.makeText(mContext, mContext.getString(R.string.api_connection_error_msg), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }
}
