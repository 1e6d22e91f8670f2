package com.drasara.mybox;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.content.FileProvider;

import com.android.vending.billing.IInAppBillingService;
import com.drasara.mybox.database.DatabaseFunctions;
import com.drasara.mybox.sb_objects.Global;

import com.github.clans.fab.FloatingActionButton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.List;

/**
 * Runs the app as Android would: starts an activity, then keeps the main looper running and
 * starts each activity the app asks for, until nothing is left to do. AsyncTasks run on the
 * calling thread so each step finishes before the next.
 */
public class AppDriver {
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /** Intents for other apps (a viewer, a browser, the camera), in the order they were sent. */
    public final List<Intent> startedElsewhere = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    private final Map<ActivityController<? extends Activity>, ActivityController<? extends Activity>> parents =
            new HashMap<>();

    public AppDriver() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A new process: nothing bought yet; a test that pays does so by code.
        IInAppBillingService.Stub.PURCHASES.clear();
        // The storage root of this run, with the public folders (Pictures, Movies,
        // DCIM...) in it as on a phone, and FileProvider's roots read afresh.
        Global.SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (DatabaseFunctions.db != null) {
            DatabaseFunctions.db.close();
            DatabaseFunctions.db = null;
        }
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
        start(intent);
        return settle();
    }

    /**
     * Runs the main looper, starts the activities the app asks for (pausing the one under them),
     * delivers the results of finished ones to the screen under them and resumes it, until
     * nothing is left to do; returns the screen on top.
     */
    public Activity settle() {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (destroyFinished() || runStartedService()) {
                continue;
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                startedElsewhere.add(next);
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next != null) {
                start(next);
                continue;
            }
            ActivityController<? extends Activity> top = topController();
            if (top != null && stopped.remove(top)) {
                top.restart().start().resume();
            } else if (!joinAppThreads()) {
                break;
            }
        }
        return current();
    }

    /**
     * Runs the next service the app started, as Android does: created, given the intent, and, for
     * an IntentService, its worker thread run until it is idle. True when there was one.
     */
    private boolean runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return false;
        }
        if (intent.getComponent() == null) {
            return true; // another app's service (the store's billing)
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            if (service instanceof IntentService) {
                shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** Waits for the plain threads the app started; true when there were any. */
    private static boolean joinAppThreads() {
        boolean any = false;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().matches("Thread-\\d+") && thread.isAlive()) {
                any = true;
                try {
                    thread.join(10000);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return any;
    }

    private void start(Intent intent) {
        ActivityController<? extends Activity> top = topController();
        if (top != null && !top.get().isFinishing() && stopped.add(top)) {
            top.pause().stop();
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(activityClass(intent), intent).setup();
        parents.put(controller, top);
        controllers.add(controller);
    }

    private boolean destroyFinished() {
        boolean any = false;
        for (ActivityController<? extends Activity> c : new ArrayList<>(controllers)) {
            Activity activity = c.get();
            if (activity.isFinishing()) {
                any = true;
                controllers.remove(c);
                if (!stopped.remove(c)) {
                    c.pause().stop();
                }
                c.destroy();
                ActivityController<? extends Activity> parent = parents.remove(c);
                if (parent != null && controllers.contains(parent)) {
                    try {
                        shadowOf(parent.get()).receiveResult(activity.getIntent(),
                                shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started with startActivity: no result to deliver
                    }
                }
            }
        }
        return any;
    }

    private ActivityController<? extends Activity> topController() {
        return controllers.isEmpty() ? null : controllers.get(controllers.size() - 1);
    }

    public Activity current() {
        ActivityController<? extends Activity> top = topController();
        return top == null ? null : top.get();
    }

    /** The current screen destroyed and made anew from its saved state, as Android may do. */
    public Activity recreate() {
        topController().recreate();
        return current();
    }

    /** Back from the current screen: its onBackPressed, then the app runs on. */
    public Activity back() {
        current().onBackPressed();
        return settle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the shown view that says text (a button, a menu action), as a user would. */
    public static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("nothing says " + text + " on " + visibleTexts(activity));
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** In the photo or video picker on top: ticks its only item and presses OK. */
    public Activity pickTheOnlyItem() {
        Activity picker = current();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(1);
        if (list.getCount() != 1) {
            throw new AssertionError("the picker lists " + list.getCount() + " items");
        }
        list.performItemClick(null, 0, 0);
        root.getChildAt(0).performClick();
        return settle();
    }

    /** Taps the round button of a floating action menu. */
    public static void tapMenuButton(Activity activity, int menuId) {
        ViewGroup menu = activity.findViewById(menuId);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof FloatingActionButton) {
                menu.getChildAt(i).performClick();
            }
        }
    }

    /** Presses a button of the dialog on top: DialogInterface.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL. */
    public static void answer(int which) {
        int id = which == DialogInterface.BUTTON_POSITIVE ? android.R.id.button1
                : which == DialogInterface.BUTTON_NEGATIVE ? android.R.id.button2 : android.R.id.button3;
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog on top, once the app has run. */
    public static String dialogMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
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
