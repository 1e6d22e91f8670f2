package com.drasara.mybox.brodcastreceivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.drasara.mybox.SBSplashScreenActivity;
import com.drasara.mybox.database.DatabaseFunctions;
import com.drasara.mybox.sb_objects.PhoneLog;
import com.drasara.mybox.sb_objects.PreferenceData;
import com.drasara.mybox.sb_objects.PrivateContacts;
import com.drasara.mybox.utils.Logcat;

import java.lang.reflect.Method;

public class CallReceiver extends BroadcastReceiver {
    private static final String TAG = "CallReceiver";

    /*-----------------------------INCOMING VARIABLES-----------------------------*/
    private static boolean incomingFlag = false;
    private static String incomingNumber = null;
    private static boolean phoneReceived = false;
    /*-----------------------------/INCOMING VARIABLES-----------------------------*/


    /*-----------------------------OUTGOING VARIABLES-----------------------------*/
    private static String outgoingNumber = null;
    /*-----------------------------/OUTGOING VARIABLES----------------------------*/

    private static PrivateContacts contact = null;
    private Context mContext;

    public void setRinger2Silent() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    public void setRinger2Normal() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    public boolean IsRingerSilent() {
        try {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            int ringermode = audioManager.getRingerMode();
            boolean silent = (ringermode == AudioManager.RINGER_MODE_SILENT);
            return silent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void setDefaults() {
        outgoingNumber = null;
        contact = null;
        incomingFlag = false;
        incomingNumber = null;
        phoneReceived = false;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        mContext = context;
        DatabaseFunctions.openDB(mContext);
        Logcat.e("callReceiver ", "onReceive");
        incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        Logcat.e("onReceice", "incommingnumber :" + incomingNumber);

        if (intent.getAction().equalsIgnoreCase("android.intent.action.NEW_OUTGOING_CALL")) {
            Log.e("callReceiver ", "onReceive : ACTION_NEW_OUTGOING_CALL");
            try {
                incomingFlag = false;
                outgoingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                String password = PreferenceData.getStringPref("password", mContext);

                // Dialling "#" followed by the app password opens the app
                if (password != null) {
                    if (outgoingNumber.equalsIgnoreCase("#" + password)) {
                        Logcat.e("callReceiver ", "onReceive : password");
                        try {
                            if (PreferenceData.getBooleanPref("hide_icon", mContext)) {
                                ComponentName rComponentName = new ComponentName("com.drasara.mybox", "com.drasara.mybox.SBSplashScreenActivity");
                                mContext.getPackageManager().setComponentEnabledSetting(rComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                                Intent i = new Intent(mContext, SBSplashScreenActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(i);
                            } else {
                                Intent splashIntent = new Intent(mContext, SBSplashScreenActivity.class);
                                splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(splashIntent);
                            }
                            setResultData(null);
                            abortBroadcast();
                            terminateCall(mContext);
                        } catch (Exception ex) {
                            Log.e("callReciever", "error :" + ex.toString());
                        }
                    }
                }
                Log.i(TAG, "call OUT:" + outgoingNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String password = null;
            Log.e("callReceiver ", "onReceive : else");
            try {
                TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                telephony.listen(new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        super.onCallStateChanged(state, incomingNumber);
                        CallReceiver.incomingNumber = incomingNumber;
                        Logcat.e(TAG, "onCallStateChanged incomingNumber :" + incomingNumber);

                        String password = PreferenceData.getStringPref("password", mContext);
                        Log.e(TAG, "password:" + (password != null ? "set" : "null"));
                        if (password != null) {
                            if (incomingNumber.equals("#" + password)) {
                                Logcat.e(TAG, "if password");

                                try {
                                    if (PreferenceData.getBooleanPref("hide_icon", mContext)) {
                                        ComponentName rComponentName = new ComponentName("com.drasara.mybox", "com.drasara.mybox.SBSplashScreenActivity");
                                        mContext.getPackageManager().setComponentEnabledSetting(rComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                                        Intent i = new Intent(mContext, SBSplashScreenActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(i);
                                    } else {
                                        Intent splashIntent = new Intent(mContext, SBSplashScreenActivity.class);
                                        splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(splashIntent);
                                    }
                                    setResultData(null);
                                    abortBroadcast();
                                    terminateCall(mContext);
                                } catch (Exception ex) {
                                    Log.e(TAG, "onCallStateChanged error:" + ex.toString());
                                }
                            }
                        }
                    }
                }, PhoneStateListener.LISTEN_CALL_STATE);

                switch (telephony.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        incomingFlag = true;
                        incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                        Logcat.e(TAG, "CALL_STATE_RINGING :" + incomingNumber);
                        try {
                            DatabaseFunctions.openDB(mContext);
                            contact = DatabaseFunctions.getContactByNumber(incomingNumber);
                            if (contact != null) {
                                switch (contact.getBlockTypeId()) {
                                    case 0:
                                        Logcat.i(TAG, "getBlockTypeId :0");
                                        break;
                                    case 1:
                                        Logcat.i(TAG, "getBlockTypeId :1");
                                        if (!IsRingerSilent()) {
                                            setRinger2Silent();
                                        }

                                        break;
                                    case 2:
                                        Logcat.i(TAG, "getBlockTypeId :2");
                                        SmsManager.getDefault().sendTextMessage(incomingNumber, null, DatabaseFunctions.getTemplateMessage(contact.getTempletId()), null, null);
                                        break;
                                    case 3:
                                        Logcat.i(TAG, "getBlockTypeId :3");
                                        terminateCall(mContext);
                                        break;
                                    default:
                                        break;

                                }

                            }
                        } catch (Exception ex) {
                            Logcat.e(TAG, "error:" + ex.toString());
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        try {
                            Logcat.i(TAG, "CALL_STATE_OFFHOOK :" + incomingNumber);
                            if (incomingFlag) {
                                Logcat.i(TAG, "incoming ACCEPT :" + incomingNumber);
                                phoneReceived = true;
                            }

                            password = PreferenceData.getStringPref("password", mContext);
                            Log.e(TAG, "password:" + (password != null ? "set" : "null"));
                            Log.e(TAG, "outgoingNumber:" + incomingNumber);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:

                        try {
                            incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                            Logcat.i(TAG, "CALL_STATE_IDLE :" + incomingNumber);
                            if (incomingFlag) {
                                if (IsRingerSilent())
                                    setRinger2Normal();
                                incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                                Logcat.i(TAG, "Ending call INCOMING : " + incomingNumber);
                                Logcat.i(TAG, "incoming IDLE");

                                contact = DatabaseFunctions.getContactByNumber(incomingNumber);
                                if (contact != null) {
                                    if (phoneReceived) {
                                        phoneReceived = false;
                                    }
                                    PhoneLog.deleteCallLog(incomingNumber, mContext, contact.getId());
                                }
                            } else {
                                outgoingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                                Logcat.i(TAG, "Ending call OUT : " + outgoingNumber);

                                try {
                                    if (outgoingNumber != null) {
                                        contact = DatabaseFunctions.getContactByNumber(outgoingNumber);
                                        if (contact != null) {
                                            PhoneLog.deleteCallLog(outgoingNumber, mContext, contact.getId());
                                            Logcat.e(TAG, "IDLE Deleting log : " + outgoingNumber);
                                        }
                                    }
                                } catch (Exception ex) {
                                    Logcat.e(TAG, "error:" + ex.toString());
                                }
                            }
                            setDefaults();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;


                }

                try {
                    if (password != null) {
                        if (incomingNumber.equals("#" + password)) {
                            try {
                                if (PreferenceData.getBooleanPref("hide_icon", mContext)) {
                                    ComponentName rComponentName = new ComponentName("com.drasara.mybox", "com.drasara.mybox.SBSplashScreenActivity");
                                    mContext.getPackageManager().setComponentEnabledSetting(rComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                                    Intent i = new Intent(mContext, SBSplashScreenActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(i);
                                } else {
                                    Intent splashIntent = new Intent(mContext, SBSplashScreenActivity.class);
                                    splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(splashIntent);
                                }
                                setResultData(null);
                                abortBroadcast();
                                terminateCall(mContext);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                    }
                } catch (Exception e) {
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void terminateCall(Context context) {
        try {
            Logcat.v(TAG, "Get getTeleService...");

            // Get the service that is used to manage telephone devices (phone,
            // GSM, etc..)
            Object phoneService = getTelephonyServiceObject(context);

            // Get ITelephony class
            Class<?> phoneServiceClass = Class
                    .forName("com.android.internal.telephony.ITelephony");


            if (phoneService != null && phoneServiceClass != null) {
                getAndInvokeMethod(phoneServiceClass, phoneService, "endCall");
            } else {
                Logcat.v(TAG, "Telephony service null");
            }

        } catch (Exception ex) {
            Logcat.e(TAG, "FATAL ERROR: could not connect to telephony subsystem");
            Logcat.e(TAG, "Exception object: " + ex);
        }
    }

    /*
     * Get and return the com.android.internal.telephony.ITelephony object
     *
     * @param c       - The application context
     *
     * @return Object - The ITelephony object
     */
    private Object getTelephonyServiceObject(Context c) {

        TelephonyManager telephonyManager = (TelephonyManager) c
                .getSystemService(Context.TELEPHONY_SERVICE);

        try {
            Class<?> telephonyManagerClass = Class
                    .forName(telephonyManager.getClass().getName());

            Method getITelephony = telephonyManagerClass
                    .getDeclaredMethod("getITelephony");

            getITelephony.setAccessible(true);

            return getITelephony.invoke(telephonyManager);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /*
     * Getting the method specified in the parameters and invoking it on the
     * specified object.
     *
     * @param classObject - The object that has the method
     *
     * @param objectToInvokeOn - The object that the method will be invoked on
     *
     * @param methodName - Name of the method
     */
    private void getAndInvokeMethod(Class<?> classObject,
                                    Object objectToInvokeOn, String methodName) {
        try {
            Class<?>[] params = new Class[0];

            Method method = classObject.getMethod(methodName, params);

            Object[] args = new Object[0];

            method.invoke(objectToInvokeOn, args);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
