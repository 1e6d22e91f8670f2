/*
 * Application subclass that installs MultiDex, enables Branch logging and its auto instance with
 * Facebook app link checking, then keeps itself in static fields. Until onCreate runs, getContext
 * and getInstance return null.
 */
package com.drasara.mybox;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import io.branch.referral.Branch;

public class GlobalApplication extends MultiDexApplication {

    private static GlobalApplication mInstance;
    private static Context mContext;


    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        Branch.enableLogging();
        Branch.getAutoInstance(this).enableFacebookAppLinkCheck();
        mInstance = this;
        mContext = this;
    }

    public static Context getContext() {
        return mContext;
    }

    public static synchronized GlobalApplication getInstance() {
        return mInstance;
    }
}
