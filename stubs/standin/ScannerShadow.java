package standin;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Part of the device stand-in (robolectric.properties names it): on Android an empty filter list
 * lets every advertisement through, while Robolectric's scanner lets none through, so a scan
 * started with no filters is handed on as one without any.
 */
@Implements(BluetoothLeScanner.class)
public class ScannerShadow extends ShadowBluetoothLeScanner {
    @Implementation
    @Override
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        super.startScan(filters == null || filters.isEmpty() ? null : filters, settings, callback);
    }
}
