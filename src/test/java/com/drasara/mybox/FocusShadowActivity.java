package com.drasara.mybox;

import android.app.Activity;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's Activity shadow answers getCurrentFocus() from a field tests set; a device answers
 * with the view that has focus in the window. This shadow answers as a device does.
 */
@Implements(Activity.class)
public class FocusShadowActivity extends ShadowActivity {
    @RealObject
    private Activity realActivity;

    @Implementation
    @Override
    public View getCurrentFocus() {
        return realActivity.getWindow().getCurrentFocus();
    }
}
