/* Stand-in for Branch's event logging: the event goes to the device log, nowhere else. */
package io.branch.referral.util;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class BranchEvent {
    private final String mName;
    private final Map<String, String> mData = new LinkedHashMap<>();

    public BranchEvent(String name) {
        mName = name;
    }

    public BranchEvent addCustomDataProperty(String key, String value) {
        mData.put(key, value);
        return this;
    }

    public boolean logEvent(Context context) {
        Log.i("BranchEvent", mName + " " + mData);
        return true;
    }
}
