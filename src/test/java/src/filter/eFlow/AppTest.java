package src.filter.eFlow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.FilterDevice;
import standin.Host;
import standin.ScannerShadow;

/**
 * Each test starts from a new process's state: the app's static fields as they were before any
 * test, the host's part done, the cloud stand-in empty. As on Android, the screen in front is
 * paused before the next one resumes, and an exception that ends a worker thread fails the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final Map<Field, Object> FRESH = new HashMap<>();
    private static final List<Throwable> UNCAUGHT = Collections.synchronizedList(new ArrayList<>());
    static final String SETUP_MAC = "00:11:22:33:44:01";
    static final String NEW_MAC = "00:11:22:33:44:02";

    @Before
    public void startHost() throws Exception {
        for (Class<?> c : new Class<?>[]{CloudParameter.class, Commomparms.class, DBHandler.class, ItemDAO.class,
                modelItemDAO.class, RecordItemDAO.class, BluetoothScan.class, MainActivity.class, Information.class, Recordlist.class}) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    if (FRESH.containsKey(field)) field.set(null, FRESH.get(field));
                    else FRESH.put(field, field.get(null));
                }
            }
        }
        Host.start();
        List<Activity> screens = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreResumed(Activity next) {
                for (Activity screen : screens) {
                    if (screen != next && screen.isResumed()) InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
                }
            }

            @Override
            public void onActivityCreated(Activity screen, Bundle state) {
                screens.add(screen);
            }

            public void onActivityStarted(Activity screen) { }
            public void onActivityResumed(Activity screen) { }
            public void onActivityPaused(Activity screen) { }
            public void onActivityStopped(Activity screen) { }
            public void onActivitySaveInstanceState(Activity screen, Bundle state) { }
            public void onActivityDestroyed(Activity screen) { }
        });
        UNCAUGHT.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> UNCAUGHT.add(e));
    }

    @After
    public void stopHost() {
        Host.stop();
        assertEquals("uncaught in a worker", Arrays.asList(), UNCAUGHT);
    }

    /** How many receivers the screen has registered. */
    static long receivers(Class<? extends Activity> screen) {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.getBroadcastReceiver().getClass().getEnclosingClass() == screen).count();
    }

    static FilterDevice setUpFilter() {
        return Host.inRange(new FilterDevice(SETUP_MAC, true, "eFlow01", "H12A", "C00001", "000002EE", 3000, 1800, "20261201"));
    }

    static FilterDevice newFilter() {
        return Host.inRange(new FilterDevice(NEW_MAC, false, null, "H22B", "C00002", "000003B2", 4000, 4000, null));
    }

    /** An account on the cloud stand-in, given in this run as login would give it. */
    static void register(String email, String pwd) {
        CloudParameter.emailcld = email;
        CloudParameter.pwdcld = pwd;
        assertEquals("success", new DeviceTranscation().User_register(RuntimeEnvironment.getApplication()).optString("msg"));
    }

    static BluetoothScan scan() {
        BluetoothScan scan = open(BluetoothScan.class);
        hear();
        return scan;
    }

    /** Lets the scan hear the filters in range, one advertisement after another. */
    static void hear() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ScannerShadow.APART_MS * 5));
    }

    static void tap(BluetoothScan scan, String mac) {
        ((ListView) scan.findViewById(R.id.btlist)).performItemClick(null, Arrays.asList(BluetoothScan.macArray).indexOf(mac), 0);
        idle();
    }

    /** Connects to the set-up filter from BluetoothScan, its model stored, and opens the water screen. */
    static ActivityController<Waterside> waterside() {
        return waterside(scan());
    }

    static ActivityController<Waterside> waterside(BluetoothScan scan) {
        modelItemDAO.insert(new modelItem(0, "H12A"));
        tap(scan, SETUP_MAC);
        assertEquals(Waterside.class, opened(scan));
        return Robolectric.buildActivity(Waterside.class).setup();
    }

    /**
     * Opens Information from the water screen's panel. Its cloud fetch of the machine record ends
     * before the device's replies are read, as it does when the cloud is quicker than the device.
     */
    static Information information(ActivityController<Waterside> waterside) throws InterruptedException {
        waterside.get().findViewById(R.id.infoentry).performClick();
        assertEquals(Information.class, opened(waterside.get()));
        waterside.pause();
        ActivityController<Information> information = Robolectric.buildActivity(Information.class).create().start().postCreate(null).resume();
        information.get().thread.join();
        information.visible();
        return information.get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while worker threads go on. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
        }
        idle();
    }

    /** The screen that the activity opens next, waiting for a worker thread to open it. */
    static Class<?> opened(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0].getComponent() == null ? null : loadClass(next[0].getComponent().getClassName());
    }

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The message of the newest dialog that has one, waiting for it to show. */
    static String dialogMessage() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Runs the step with the cloud stand-in held until the app shows its wait dialog, so that no
     * reply overtakes the dialog that the reply's worker dismisses.
     */
    static void beforeCloudReplies(Runnable step) {
        synchronized (Host.cloud) {
            step.run();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        }
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
