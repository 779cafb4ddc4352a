package standin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import src.filter.eFlow.Exemption;

/**
 * Starts the app as its launcher would, under Robolectric with the host's part done by Host, a
 * set-up filter and a new one in range and the cloud stand-in running, and prints the texts the
 * first screen shows. README: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Host.start();
        Host.inRange(new FilterDevice("00:11:22:33:44:01", true, "eFlow01", "H12A", "C00001", "000002EE", 3000, 1800, "20261201"));
        Host.inRange(new FilterDevice("00:11:22:33:44:02", false, null, "H22B", "C00002", "000003B2", 4000, 4000, null));
        Exemption terms = Robolectric.buildActivity(Exemption.class).setup().get();
        System.out.println("The app shows " + terms.getClass().getSimpleName() + ":");
        print(terms.getWindow().getDecorView());
        Host.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
