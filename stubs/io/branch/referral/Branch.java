/*
 * Stand-in for Branch's deep-link attribution SDK: there is no attribution service here, so every
 * session opens with no link (empty referring params) and the listener is told so, as Branch does,
 * on the main thread after initSession returns.
 */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Branch {
    private static Branch sInstance;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static void enableLogging() {
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Branch();
        }
        return sInstance;
    }

    public static Branch getInstance() {
        return getAutoInstance(null);
    }

    public static boolean isAutoDeepLinkLaunch(Activity activity) {
        return false;
    }

    public Branch enableFacebookAppLinkCheck() {
        return this;
    }

    public boolean initSession(final BranchReferralInitListener callback, Uri data, Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onInitFinished(new JSONObject(), null);
            }
        });
        return true;
    }

    public JSONObject getLatestReferringParams() {
        return new JSONObject();
    }

    public JSONObject getFirstReferringParams() {
        return new JSONObject();
    }
}
