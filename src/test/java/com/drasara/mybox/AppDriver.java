package com.drasara.mybox;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasara.mybox.sb_objects.Global;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as Android would: starts an activity, then keeps the main looper running and
 * starts each activity the app asks for, until nothing is left to do. AsyncTasks run on the
 * calling thread so each step finishes before the next.
 */
public class AppDriver {
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    public AppDriver() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Global.SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The user has accepted the permissions the app asks for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_SMS);
    }

    public Activity launch(Class<? extends Activity> type) {
        return launch(new Intent(app, type));
    }

    public Activity launch(Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                activityClass(intent), intent).setup();
        controllers.add(controller);
        return settle();
    }

    /** Runs the main looper and follows started activities; returns the one on top. */
    public Activity settle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(activityClass(next), next).setup();
            controllers.add(controller);
        }
        return current();
    }

    public Activity current() {
        for (Activity activity : topFirst()) {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /** Back from the current screen: its onBackPressed, then the one under it resumes. */
    public Activity back() {
        current().onBackPressed();
        return resumeTop();
    }

    /** Pauses and destroys finished screens and resumes the one on top. */
    public Activity resumeTop() {
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<? extends Activity> c : new ArrayList<>(controllers)) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        Activity top = current();
        for (ActivityController<? extends Activity> c : controllers) {
            if (c.get() == top) {
                c.restart().start().resume();
            }
        }
        return settle();
    }

    private List<Activity> topFirst() {
        List<Activity> result = new ArrayList<>();
        for (int i = controllers.size() - 1; i >= 0; i--) {
            result.add(controllers.get(i).get());
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a user sees on the screen, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
