package com.drasara.mybox.sb_objects;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;

import com.drasara.mybox.database.DatabaseFunctions;
import com.drasara.mybox.utils.Logcat;

/**
 * A row of the app's Logcat table: a call (log type 0) or an SMS (log type 1) of a private
 * contact, moved there from the phone's own logs.
 */
public class PhoneLog {
    private static final String TAG = "PhoneLog";
    private static final Uri SMS_URI = Uri.parse("content://sms");

    private int mLogId;
    private int mContactId;
    private int mLogType;
    private String mDateTime;
    private String mMessage;
    private int mLogStatus;
    private int isUploaded;

    public PhoneLog() {
    }

    public PhoneLog(int logId, int contactId, int logType, String dateTime, String message,
                    int logStatus, int isUploaded) {
        mLogId = logId;
        mContactId = contactId;
        mLogType = logType;
        mDateTime = dateTime;
        mMessage = message;
        mLogStatus = logStatus;
        this.isUploaded = isUploaded;
    }

    public void setmLogId(int logId) {
        mLogId = logId;
    }

    public void setmContactId(int contactId) {
        mContactId = contactId;
    }

    public void setmLogType(int logType) {
        mLogType = logType;
    }

    public void setmDateTime(String dateTime) {
        mDateTime = dateTime;
    }

    public void setmMessage(String message) {
        mMessage = message;
    }

    public void setmLogStatus(int logStatus) {
        mLogStatus = logStatus;
    }

    public void setIsUploaded(int uploaded) {
        isUploaded = uploaded;
    }

    /** Moves the number's latest call from the phone's call log into the app's log. */
    public static void deleteCallLog(String number, Context context, int contactId) {
        moveLogs(context, CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, CallLog.Calls.DATE,
                CallLog.Calls.DURATION, CallLog.Calls.TYPE, 0, number, contactId, false);
    }

    /** Moves all the number's calls from the phone's call log into the app's log. */
    public static void deleteAllCallLogs(String number, Context context, int contactId) {
        moveLogs(context, CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, CallLog.Calls.DATE,
                CallLog.Calls.DURATION, CallLog.Calls.TYPE, 0, number, contactId, true);
    }

    /** Moves all the number's SMS from the phone into the app's log. */
    public static void deleteSMS(Context context, String message, String number, int contactId) {
        moveLogs(context, SMS_URI, "address", "date", "body", "type", 1, number, contactId, true);
    }

    private static void moveLogs(Context context, Uri uri, String numberColumn, String dateColumn,
                                 String messageColumn, String statusColumn, int logType,
                                 String number, int contactId, boolean all) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_id", numberColumn,
                    dateColumn, messageColumn, statusColumn}, null, null, dateColumn + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                if (!PhoneNumberUtils.compare(number, cursor.getString(1))) {
                    continue;
                }
                String dateTime = cursor.getString(2);
                if (!DatabaseFunctions.isLogAlreadySaved(dateTime, contactId)) {
                    DatabaseFunctions.saveLog(contactId, logType, dateTime, cursor.getString(3),
                            cursor.getInt(4), 0);
                }
                context.getContentResolver().delete(uri, "_id=?", new String[]{cursor.getString(0)});
                if (!all) {
                    break;
                }
            }
        } catch (Exception e) {
            Logcat.e(TAG, "moveLogs: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
