/*
 * Checks the water screen against the set-up filter: the name, remaining water and wave it shows,
 * the reading it stores, the bottom panel's drag and its entries, and the record list with its
 * label. drag sends one down, move and up, then lets the panel settle for a second.
 */
package src.filter.eFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import standin.FilterDevice;
import standin.Host;

/** The water screen, its bottom panel and the usage records it stores. */
public class WatersideTest extends AppTest {

    private static void drag(SlideBottomLayout panel, float fromY, float toY) {
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, fromY, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, toY, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, toY, 0));
        // A second of idling lets the panel's slide finish before its position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String row(ListView rows, int position, int id) {
        // Each row is built afresh from the adapter, so rows not on screen can be read too.
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
    }

    @Test
    public void itShowsTheRemainingWaterAsTheWaveAndStoresTheReading() {
        setUpFilter();
        Waterside water = waterside().get();
        assertEquals("eFlow01", text(water, R.id.devname));
        assertEquals("1800 Liter", text(water, R.id.remainwater));
        // The wave level is remaining water over total, 1800 / 3000 = 0.6.
        assertEquals(0.6f, ((WaveView) water.findViewById(R.id.wave)).getWaterLevelRatio(), 0.001f);
        // The divider's height is 16 dp in pixels, rounded at the display's density.
        assertEquals(Math.round(16 * water.getResources().getDisplayMetrics().density), water.findViewById(R.id.verline).getLayoutParams().height);
        List<RecordItem> records = RecordItemDAO.getAll();
        assertEquals(1, records.size());
        // The stored reading holds the reversed MAC, today as yyyy/MM/dd, remaining 1800 and total
        // 3000.
        assertEquals("014433221100 " + new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + " 1800 3000",
                records.get(0).getMacaddr() + " " + records.get(0).getDay() + " " + records.get(0).getRemainwater() + " " + records.get(0).getTotalwater());
    }

    @Test
    public void thePanelSlidesUpOnADragAndItsEntriesOpenInformationAndRecords() {
        setUpFilter();
        Waterside water = waterside().get();
        SlideBottomLayout panel = water.findViewById(R.id.slidelayout);
        // The drag starts 20 px above the panel's bottom.
        float handle = panel.getHeight() - 20;
        // A 5 px drag is too short, so the panel stays down.
        drag(panel, handle, handle - 5);
        assertFalse(panel.arriveTop());
        drag(panel, handle, 0);
        assertTrue(panel.arriveTop());
        // A touch that does not move leaves the raised panel at the top.
        drag(panel, 1, 1);
        assertTrue(panel.arriveTop());
        drag(panel, 1, handle);
        assertFalse(panel.arriveTop());

        water.findViewById(R.id.infoentry).performClick();
        assertEquals(Information.class, opened(water));
        water.findViewById(R.id.recordentry).performClick();
        assertEquals(Recordlist.class, opened(water));

        // Built in code, a panel takes the child that addView gave it.
        for (LinearLayout built : new LinearLayout[]{new SlideBottomLayout(water), new com.dalnebex.library.SlideBottomLayout(water)}) {
            View child = new View(water);
            built.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            built.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            built.layout(0, 0, 100, 200);
            // Within a 100x200 panel, the 100 px high child is placed with its top at 100.
            assertEquals(100, child.getTop());
        }
    }

    @Test
    public void recordsListThisFiltersReadingsNewestFirst() {
        FilterDevice filter = setUpFilter();
        ActivityController<Waterside> water = waterside();
        // The device's remaining water drops to 1500, and pausing and resuming makes the screen
        // read and store it again.
        filter.water = 1500;
        water.pause().resume();
        idle();
        // A reading for another MAC is stored, so a count of two shows the list keeps only this
        // filter's readings.
        RecordItemDAO.insert(new RecordItem(0, "FFEEDDCCBBAA", "2026/01/01", "5", "999999"));

        Recordlist records = open(Recordlist.class);
        ListView rows = records.findViewById(R.id.recordlistview);
        assertEquals(2, rows.getAdapter().getCount());
        // The newer reading of 1500 is the first row and the older one of 1800 the second.
        assertEquals("1500", row(rows, 0, R.id.remain_water));
        assertEquals("1800", row(rows, 1, R.id.remain_water));
        assertEquals("3000", row(rows, 0, R.id.lastwater));
        // With a normal total, the column is headed as remaining water.
        assertEquals(records.getString(R.string.remaining), text(records, R.id.remaining));
    }

    @Test
    public void aTotalOf999999SwitchesTheRecordsToConsumption() {
        // A total of 999999 is the value that makes the list head the column as consumption.
        Host.inRange(new FilterDevice(SETUP_MAC, true, "eFlow01", "H12A", "C00001", "000002EE", 999999, 120, "20261201"));
        waterside();
        Recordlist records = open(Recordlist.class);
        assertEquals(records.getString(R.string.consumption), text(records, R.id.remaining));
    }
}
