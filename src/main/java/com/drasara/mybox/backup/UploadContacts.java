package com.drasara.mybox.backup;

import android.content.Context;
import android.os.AsyncTask;

import com.drasara.mybox.R;
import com.drasara.mybox.SBCloudBackupActivity;
import com.drasara.mybox.database.DatabaseFunctions;
import com.drasara.mybox.sb_objects.PrivateContacts;
import com.drasara.mybox.utils.Logcat;

public class UploadContacts extends AsyncTask<String, Integer, String> {

    private final static String TAG = "UploadContacts";
    Context mContext;

    public UploadContacts(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        return PrivateContacts.backupContacts(params[0], mContext);
    }

    @Override
    protected void onPostExecute(String result) {
        Logcat.e(TAG, "result: " + result);
        if(result.equalsIgnoreCase("")){
            return;
        }
        try {
            DatabaseFunctions.updateUploadedContacts(1);
            SBCloudBackupActivity.mBuilder.setContentTitle(mContext.getString(R.string.uploading_contacts));
            SBCloudBackupActivity.mBuilder.setContentText(mContext.getString(R.string.uploaded_contacts_successfully));
            SBCloudBackupActivity.mNotifyManager.notify(SBCloudBackupActivity.NOTIFICATION_ID_CONTACTS, SBCloudBackupActivity.mBuilder.build());
        } catch (Exception e) {
            Logcat.e("UploadContacts: onPostExecute ", e.getMessage());
        }
        super.onPostExecute(result);
    }
}
