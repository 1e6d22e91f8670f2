package com.drasara.mybox;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * A device hands a service a copy of the intent made when startService is called; Robolectric
 * keeps the caller's object, so later changes to it would reach the service. This shadow copies.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ParcelingShadowContextImpl extends ShadowContextImpl {
    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        return super.startService(new Intent(service));
    }
}
