/*
 * Checks the screens reached by hidden gestures: four quick taps on the logo open
 * EngineerPassword, its password opens the scan only when right, and a long press on sign-up opens
 * the scan in dealer mode. The local tap sends only a down event and then idles the looper, which
 * is enough for the logo's counting.
 */
package src.filter.eFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The engineer password behind four taps on the logo, and dealer mode behind holding sign-up. */
public class SecretEntryTest extends AppTest {

    private static void tap(View view) {
        // A lone ACTION_DOWN at (1, 1) is the event the logo counts.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
    }

    @Test
    public void fourTapsWithinTwoSecondsOpenTheEngineerPassword() {
        MainActivity main = open(MainActivity.class);
        View logo = main.findViewById(R.id.logoview);
        tap(logo);
        tap(logo);
        tap(logo);
        // Two seconds pass after three taps, so the fourth tap starts a new count and opens
        // nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(logo);
        assertNull(shadowOf(main).getNextStartedActivity());
        tap(logo);
        tap(logo);
        // These four taps follow each other with no delay, so they fall within the two seconds.
        tap(logo);
        assertEquals(EngineerPassword.class, opened(main));
    }

    @Test
    public void theEngineerPasswordOpensScanOnlyWhenRight() {
        EngineerPassword engineer = open(EngineerPassword.class);
        ((EditText) engineer.findViewById(R.id.editpwd)).setText("1234");
        engineer.findViewById(R.id.enterlayout).performClick();
        // A wrong password shows a dialog and starts no screen.
        assertEquals("密碼錯誤", dialogMessage());
        assertNull(shadowOf(engineer).getNextStartedActivity());
        ((EditText) engineer.findViewById(R.id.editpwd)).setText("5578");
        engineer.findViewById(R.id.enterlayout).performClick();
        assertEquals(BluetoothScan.class, opened(engineer));
    }

    @Test
    public void holdingSignUpThreeSecondsOpensScanInDealerModeAndItsClockEndsWithTheScreen() throws Exception {
        // Threads alive before the screen opens are noted so that the Timer thread it starts can
        // be picked out.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        main.findViewById(R.id.registerview).performLongClick();
        assertEquals(BluetoothScan.class, opened(main));
        assertTrue(CloudParameter.Dealermode);

        Thread clock = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Timer")).findFirst().get();
        // Destroying the screen must end that thread within the one-second join.
        screen.pause().stop().destroy();
        clock.join(1000);
        assertFalse(clock.isAlive());
    }
}
