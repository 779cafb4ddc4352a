/*
 * Runs screens with native graphics at two phone sizes and checks through allInside that no
 * support action bar is shown and that every listed button is drawn at its full height. The loop
 * goes over each size in turn, opening each screen afresh under the new qualifiers.
 */
package src.filter.eFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * What a user sees on phone screens, with real text measures: no action bar over the screens' own
 * title bars, and every button inside the screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTest extends AppTest {

    private static void allInside(AppCompatActivity screen, int... buttons) {
        // Idling first lets layout finish before sizes are read.
        idle();
        assertNull(screen.getSupportActionBar());
        for (int id : buttons) {
            View button = screen.findViewById(id);
            Rect shown = new Rect();
            assertTrue(button.getGlobalVisibleRect(shown));
            // A visible rect shorter than the view means part of the button lies off the screen;
            // the resource name identifies which button failed.
            assertEquals(screen.getResources().getResourceEntryName(id), button.getHeight(), shown.height());
        }
    }

    @Test
    public void atPhoneSizesEveryButtonLiesInsideTheScreen() throws Exception {
        register("ann@example.com", "secret");
        setUpFilter();
        // The two sizes are a 360x640 dp screen at xhdpi and a 411x891 dp screen at 420 dpi.
        for (String size : new String[]{"w360dp-h640dp-xhdpi", "w411dp-h891dp-420dpi"}) {
            RuntimeEnvironment.setQualifiers(size);
            allInside(open(Exemption.class), R.id.acceptframe);
            allInside(open(MainActivity.class), R.id.loginlayout, R.id.forgotext, R.id.registerview, R.id.fblogin);
            allInside(open(Signup.class), R.id.signuplayout, R.id.signcancel);
            allInside(open(Forgot.class), R.id.forgotback, R.id.sendlayout);
            allInside(open(EngineerPassword.class), R.id.engback, R.id.enterlayout);
            // From the second size on, MainActivity's fast login has asked for the scan already.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            BluetoothScan scan = scan();
            allInside(scan, R.id.refresh);
            // Information is reached by connecting from this scan, so its buttons are checked with
            // device and cloud data filled in.
            allInside(information(waterside(scan)), R.id.infoback, R.id.checkframe);
            allInside(open(Recordlist.class), R.id.listback);
        }
    }
}
