/*
 * Drives the Information screen against the FilterDevice and the cloud held by Host, checking what
 * the screen shows, what it uploads and what it writes back to the device. Each test reaches the
 * screen through AppTest's waterside and information helpers, then reads Host.cloud's member,
 * machine and record maps. slowCloud holds the cloud's lock on a side thread so that a save can be
 * timed against a slow network.
 */
package src.filter.eFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.FilterDevice;
import standin.Host;

/** Device information: read from the filter, compared with the cloud, saved to both. */
public class InformationTest extends AppTest {
    /**
     * SETUP_MAC with its colons dropped and its bytes in reverse order, the form under which the
     * app keys the cloud's machines and records.
     */
    private static final String MAC = "014433221100";

    /** Holds the cloud stand-in for three seconds on another thread, as a slow network would. */
    private static void slowCloud() throws InterruptedException {
        // The latch makes slowCloud return only once the side thread holds the lock, so the save
        // below cannot reach the cloud first.
        CountDownLatch held = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (Host.cloud) {
                held.countDown();
                try {
                    // Three seconds is longer than the two-second bound on the save, so a screen
                    // that waited for the cloud would fail that check.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }).start();
        held.await();
    }

    @Test
    public void itShowsDeviceAndMemberUploadsTheMachineOnlyWhenItDiffersAndSaveWritesThenUploads() throws Exception {
        register("ann@example.com", "secret");
        // The member map is live, so the fields put here are what the screen's fetch returns;
        // mache_mac ties the account to this filter.
        Map<String, String> member = Host.cloud.members.get("ann@example.com");
        member.put("mache_mac", MAC);
        member.put("supplier", "Acme");
        member.put("name", "Ann");
        member.put("phone", "555");
        member.put("address", "1 Main St");
        FilterDevice filter = setUpFilter();

        Information info = information(waterside());
        // The supplier comes only from the cloud fetch, so its arrival shows that the fetch has
        // been applied.
        waitFor(() -> text(info, R.id.suppliername).equals("Acme"));
        assertEquals("eFlow01", text(info, R.id.filtername));
        assertEquals("Ann", text(info, R.id.usreditname));
        assertEquals("555", text(info, R.id.contactname));
        assertEquals("1 Main St", text(info, R.id.addressname));
        // Joining the screen's worker makes sure its machine upload has ended before the machine
        // record is read.
        info.thread.join();
        Map<String, String> machine = Host.cloud.machines.get(MAC);
        assertEquals("H12A|C00001|liter|3000|H12", machine.get("mache_code") + "|" + machine.get("customer_id") + "|"
                + machine.get("water_units") + "|" + machine.get("total_water") + "|" + machine.get("bord_code"));

        ((EditText) info.findViewById(R.id.filtername)).setText("Kitchen");
        ((EditText) info.findViewById(R.id.suppliername)).setText("Acme Water");
        slowCloud();
        long saved = System.currentTimeMillis();
        info.findViewById(R.id.checkframe).performClick();
        assertEquals(Waterside.class, opened(info));
        // The cloud stays held for three seconds, so reaching Waterside within two seconds shows
        // the save does not wait for the upload.
        assertTrue("the screen waited for the cloud", System.currentTimeMillis() - saved < 2000);
        // The new name is on the device as soon as the screen closes, before the cloud has taken
        // the upload.
        assertEquals("Kitchen", filter.name);
        waitFor(() -> "Acme Water".equals(member.get("supplier")));
        assertEquals("Kitchen", member.get("mache_name"));
        info.thread.join();
        // The reopened screen below has nothing new to send, so this count must still be two after
        // it.
        assertEquals(2, Host.cloud.records.get(MAC).size());

        ActivityController<Waterside> fresh = Robolectric.buildActivity(Waterside.class).setup();
        // Each water screen that opens stores one reading, so the first one and this fresh one
        // make two.
        assertEquals(2, RecordItemDAO.getAll().size());
        Information again = information(fresh);
        assertEquals("Kitchen", text(again, R.id.filtername));
        waitFor(() -> text(again, R.id.suppliername).equals("Acme Water"));
        again.thread.join();
        assertEquals(2, Host.cloud.records.get(MAC).size());
    }

    @Test
    public void aFilterWithoutNameOrDayGetsARandomNameAndTodayWrittenToIt() throws Exception {
        register("ann@example.com", "secret");
        FilterDevice filter = Host.inRange(new FilterDevice(SETUP_MAC, true, null, "H12A", "C00001", "000002EE", 3000, 1800, null));
        ActivityController<Waterside> waterside = waterside();
        Information info = information(waterside);
        // With no name on the device, the screen makes one of ten lowercase letters or digits.
        assertTrue(text(info, R.id.filtername).matches("[a-z0-9]{10}"));
        Date today = new Date();
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(today), filter.regDay);

        info.findViewById(R.id.infoback).performClick();
        waterside.resume();
        information(waterside).thread.join();
        // The expected add_time is regDay parsed at local midnight and given in whole seconds,
        // e.g. a day's midnight millis divided by 1000.
        long midnight = new SimpleDateFormat("yyyyMMdd").parse(filter.regDay).getTime() / 1000;
        assertEquals(String.valueOf(midnight), Host.cloud.machines.get(MAC).get("add_time"));
    }

    @Test
    public void anAccountWithoutRightsIsToldAndCannotEdit() throws Exception {
        register("ann@example.com", "secret");
        // The string "false" under limits marks an account without rights.
        Host.cloud.members.get("ann@example.com").put("limits", "false");
        setUpFilter();
        ActivityController<Waterside> waterside = waterside();
        Information info = information(waterside);
        assertEquals("此帳號不具修改權限", dialogMessage());
        assertFalse(info.findViewById(R.id.filtername).isFocusable());
        assertFalse(info.findViewById(R.id.addressname).isFocusable());

        // Left with the system's back key, the screen no longer hears the device.
        info.onBackPressed();
        // Resuming the water screen makes AppTest pause Information if it is still resumed, so any
        // receiver it failed to release would still be counted.
        waterside.resume();
        assertEquals(0, receivers(Information.class));
    }

    @Test
    public void withNoCloudReplyTheDeviceIsStillRead() throws Exception {
        setUpFilter();
        ActivityController<Waterside> waterside = waterside();
        // The cloud stops only after the water screen is open, so only Information's fetch goes
        // unanswered.
        Host.cloud.stop();
        Information info = information(waterside);
        waitFor(() -> text(info, R.id.filtername).equals("eFlow01"));
    }

    @Test
    public void deviceInformationIsStoredAndOneDaoClosingLeavesItOpenForTheRest() {
        DeviceInfomationItemDAO dao = new DeviceInfomationItemDAO(RuntimeEnvironment.getApplication());
        // A second DAO is closed at once; the first one must still read what is inserted
        // afterwards.
        new DeviceInfomationItemDAO(RuntimeEnvironment.getApplication()).close();
        DeviceInfomationItem item = DeviceInfomationItemDAO.insert(new DeviceInfomationItem(0, "Kitchen", "H12A", "C00001", "liter", "3000", "H12", "20261201", "20261217"));
        assertEquals("Kitchen", dao.get(item.getId()).getfilemame());
        assertEquals(1, dao.getCount());
    }
}
