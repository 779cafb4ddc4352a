package standin;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Part of the device stand-in (robolectric.properties names it): a scan hears the advertisements
 * in range one at a time, 100 ms apart on the main looper, as a radio does, while the scan runs.
 * An empty filter list lets every advertisement through, as on Android (Robolectric's own scanner
 * lets none through it, and hands all its results at once inside startScan).
 */
@Implements(BluetoothLeScanner.class)
public class ScannerShadow extends ShadowBluetoothLeScanner {
    public static final long APART_MS = 100;
    private final List<ScanResult> inRange = new ArrayList<>();

    @Override
    public void addScanResult(ScanResult result) {
        inRange.add(result);
    }

    @Implementation
    @Override
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        super.startScan(Collections.emptyList(), settings, callback); // registers the scan, hears nothing yet
        Handler air = new Handler(Looper.getMainLooper());
        for (int i = 0; i < inRange.size(); i++) {
            ScanResult result = inRange.get(i);
            air.postDelayed(() -> {
                if (getScanCallbacks().contains(callback)
                        && (filters == null || filters.isEmpty() || filters.stream().anyMatch(f -> f.matches(result)))) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }, APART_MS * (i + 1));
        }
    }
}
