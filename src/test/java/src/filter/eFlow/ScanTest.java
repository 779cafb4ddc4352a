/*
 * Checks BluetoothScan: the rows it lists for filters in range, its receiver and dialogs across
 * pause and resume, the location request, and the path from tapping a filter through the model
 * password to Waterside. passwordDialog and enter drive the password dialog, and rows and row read
 * the list as the user sees it.
 */
package src.filter.eFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.FilterDevice;
import standin.Host;

/** Scanning for filters, connecting to a set-up one and its model password. */
public class ScanTest extends AppTest {

    private static AlertDialog passwordDialog(AlertDialog before) {
        // Passing the previous dialog means a re-asked password must come from a new dialog
        // instance, not the old one.
        waitFor(() -> latestDialog() != before && latestDialog().isShowing() && latestDialog().findViewById(R.id.programmerenter) != null);
        return latestDialog();
    }

    private static void enter(AlertDialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.programmerenter)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's handling, and any dialog or screen it starts, run on the main
        // looper.
        idle();
    }

    /** What the list's rows show: each row's name, and its mark where it has one. */
    private static List<String> rows(BluetoothScan scan) {
        ListView list = scan.findViewById(R.id.btlist);
        List<String> rows = new ArrayList<>();
        // Only laid-out children are read, so this gives the rows on screen rather than the
        // adapter's count.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(row(list.getChildAt(i)));
        }
        return rows;
    }

    private static String row(View row) {
        // The trim drops the space when a row has no mark, so a set-up filter reads as its name
        // alone.
        return (((TextView) row.findViewById(R.id.btname)).getText() + " " + ((TextView) row.findViewById(R.id.settext)).getText()).trim();
    }

    @Test
    public void theScanListsFiltersByNameAndRefreshScansAgain() {
        setUpFilter();
        newFilter();
        BluetoothScan scan = scan();
        assertEquals(Arrays.asList("eFlow01", "eFlow Not set up"), rows(scan));
        // The name array shows the device's own name for a set-up filter and "eFlow" for one not
        // set up.
        assertEquals("eFlow01", BluetoothScan.bleArray[Arrays.asList(BluetoothScan.macArray).indexOf(SETUP_MAC)]);
        assertEquals("eFlow", BluetoothScan.bleArray[Arrays.asList(BluetoothScan.macArray).indexOf(NEW_MAC)]);

        // A row built again, afresh or from another row's view, shows the device at its position.
        ListView list = scan.findViewById(R.id.btlist);
        assertEquals("eFlow01", row(list.getAdapter().getView(0, null, list)));
        // Passing another row's view as the convertView checks that a recycled view is refilled
        // for its new position.
        assertEquals("eFlow Not set up", row(list.getAdapter().getView(1, list.getChildAt(0), list)));
        assertEquals("eFlow01", row(list.getAdapter().getView(0, list.getChildAt(1), list)));
        // Only the filter that is not set up goes into the list of new MACs.
        assertEquals(Arrays.asList(NEW_MAC), Arrays.asList(BluetoothScan.allnewmacArray));

        Host.inRange(new FilterDevice("00:11:22:33:44:03", true, "eFlow03", "H12A", "C00003", "000002EE", 3000, 3000, null));
        // The third filter comes into range after the first scan, so only the refresh can list it.
        scan.findViewById(R.id.refresh).performClick();
        hear();
        assertEquals(Arrays.asList("eFlow01", "eFlow Not set up", "eFlow03"), rows(scan));
    }

    @Test
    public void pausedAndResumedTheScanKeepsOneReceiverAndClosesItsWaitDialogs() {
        setUpFilter();
        ActivityController<BluetoothScan> scan = Robolectric.buildActivity(BluetoothScan.class).setup();
        scan.pause().resume();
        // Ten seconds lets any wait dialog that the scan shows run its course before none may be
        // left showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Pausing and resuming must leave one receiver, not two, and the last pause must leave
        // none.
        assertEquals(1, receivers(BluetoothScan.class));
        scan.pause();
        assertEquals(0, receivers(BluetoothScan.class));
    }

    @Test
    public void withoutLocationTheScanAsksForItAtStart() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothScan scan = scan();
        // With location denied, the first dialog shown is the request for it.
        AlertDialog ask = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("App need access to Show Location", shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aNewFilterIsNotSetUp() {
        newFilter();
        BluetoothScan scan = scan();
        tap(scan, NEW_MAC);
        assertEquals("內部未設定無法啟用", dialogMessage());
        // No GATT connection is opened for a filter that is not set up.
        assertNull(CloudParameter.mgattcld);
    }

    @Test
    public void connectingSavesTheMacAndAsksForTheModelUntilItIsRight() {
        setUpFilter();
        BluetoothScan scan = scan();
        tap(scan, SETUP_MAC);
        AlertDialog dialog = passwordDialog(null);
        // The tapped filter's reversed MAC is stored as row 1, and the model read from the device
        // is kept in codedcld.
        assertEquals("014433221100", new ItemDAO(RuntimeEnvironment.getApplication()).get(1).getAddress());
        assertEquals("H12A", CloudParameter.codedcld);

        // A wrong model gives a new dialog and opens no screen.
        enter(dialog, "0000");
        AlertDialog again = passwordDialog(dialog);
        assertNotSame(dialog, again);
        assertNull(shadowOf(scan).getNextStartedActivity());

        enter(again, "H12A");
        assertEquals(Waterside.class, opened(scan));
        // The accepted model code is stored as row 1 of the modelItem table.
        assertEquals("H12A", new modelItemDAO(scan).get(1).getmodel());
    }

    @Test
    public void theEngineerPasswordAlsoPassesTheModelDialogAndOpensAllAndNewDevices() {
        setUpFilter();
        newFilter();
        BluetoothScan scan = scan();
        tap(scan, SETUP_MAC);
        // 5578 is accepted in the model dialog in place of the model.
        enter(passwordDialog(null), "5578");
        assertEquals(Waterside.class, opened(scan));

        BluetoothScan engineer = scan();
        // After the engineer password, a new scan shows the all-devices controls.
        assertEquals(View.VISIBLE, engineer.findViewById(R.id.allfram).getVisibility());
        engineer.findViewById(R.id.allsetting).performClick();
        assertEquals(SETUP_MAC, CloudParameter.mgattcld.getDevice().getAddress());
        // Set-up filters connect through allsetting, and filters not set up through notallframe.
        assertTrue(engineer.findViewById(R.id.notallframe).isEnabled());
        engineer.findViewById(R.id.notallframe).performClick();
        assertEquals(NEW_MAC, CloudParameter.mgattcld.getDevice().getAddress());
    }

    @Test
    public void aStoredMatchingModelGoesStraightToTheWaterScreen() {
        setUpFilter();
        BluetoothScan scan = scan();
        // The stored model matches the device's, so no password dialog comes before Waterside.
        modelItemDAO.insert(new modelItem(0, "H12A"));
        tap(scan, SETUP_MAC);
        assertEquals(Waterside.class, opened(scan));
    }

    @Test
    public void theOneKnownFilterInRangeIsConnectedAfterTheScan() {
        setUpFilter();
        // Building an ItemDAO sets its static database, which the static insert below needs.
        new ItemDAO(RuntimeEnvironment.getApplication());
        ItemDAO.insert(new Item(0, "014433221100", "", "2", "0"));
        CloudParameter.mache_maccld = "014433221100";
        BluetoothScan scan = scan();
        // The known filter is not connected right after the scan, only after the wait below.
        assertNull(CloudParameter.mgattcld);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        passwordDialog(null);
        assertTrue(shadowOf(CloudParameter.mgattcld).isConnected());
    }
}
