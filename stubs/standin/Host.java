package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.facebook.FacebookSdk;

import java.io.IOException;
import java.net.URI;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import src.filter.eFlow.BluetoothLeService;
import src.filter.eFlow.R;

/**
 * The host's part under Robolectric, what Android and the user do for the app: the Facebook SDK's
 * start-up (FacebookInitProvider's, which Robolectric does not run), the app installed with a signature, Bluetooth on with BLE and the
 * location permission granted, BluetoothLeService bound to whoever binds it, the cloud stand-in at
 * the app's cloud url, and filters in range.
 */
public final class Host {
    public static CloudServer cloud;
    public static BluetoothAdapter adapter;

    public static void start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        FacebookSdk.setExecutor(r -> { });
        FacebookSdk.sdkInitialize(app);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("e1f10a")};
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        cloud = CloudServer.start(URI.create(app.getString(R.string.cloud_url)).getPort());
    }

    public static FilterDevice inRange(FilterDevice device) {
        device.inRange(adapter);
        return device;
    }

    public static void stop() {
        cloud.stop();
    }
}
