/*
 * Keeps one GATT connection to the filter in CloudParameter.mgattcld and turns its callbacks into
 * broadcasts for screens such as Waterside. connect closes any earlier connection before opening a
 * new one. When the connection comes up, the callback starts service discovery, and sendnotify and
 * the static send methods can find serviceuuid's characteristics only after discovery succeeds.
 * The descriptor write started by sendnotify completes in onDescriptorWrite, which sends writedev
 * or readdev depending on iswritedev. Each later notification replaces
 * CloudParameter.characteristiccld before ACTION_DATA_AVAILABLE goes out, so a receiver sees only
 * the latest reply.
 */
package src.filter.eFlow;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

/**
 * Holds the GATT connection to the filter (kept in CloudParameter.mgattcld) and tells the screens
 * what happens on it through the four com.example.bluetooth.le.ACTION_* broadcasts. A device reply
 * arrives as a notification on reguuid and is left in CloudParameter.characteristiccld for the
 * receivers; commands are written to commonuuid with their checksum byte.
 */
public class BluetoothLeService extends Service {
    /**
     * This is the standard Bluetooth descriptor that a client writes to switch notifications on
     * for a characteristic; sendnotify writes ENABLE_NOTIFICATION_VALUE into it.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * onBind hands this back so that a component bound in the same process can call getService and
     * use this instance directly.
     */
    public class LocalBinder extends Binder {
        BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Must succeed before connect. It returns false when the system gives no BluetoothManager or
     * there is no adapter; mBluetoothAdapter then stays null and connect refuses.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return false;
        }
        mBluetoothAdapter = bluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * Returns true once the attempt has started, not once the device is connected; the outcome
     * arrives later as ACTION_GATT_CONNECTED or ACTION_GATT_DISCONNECTED. It returns false only
     * when the adapter or the address is missing.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.e("ED", "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Only one GATT client is kept, so the earlier one is closed before the field is
        // overwritten.
        if (CloudParameter.mgattcld != null) {
            CloudParameter.mgattcld.close();
        }
        // With autoConnect false this is a direct connection attempt, and mGattCallback receives
        // every event of this connection.
        CloudParameter.mgattcld = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        return true;
    }

    /**
     * The GATT object stays in mgattcld. The disconnect shows up later as
     * ACTION_GATT_DISCONNECTED, and the next connect closes the object.
     */
    public void disconnect() {
        if (CloudParameter.mgattcld != null) {
            CloudParameter.mgattcld.disconnect();
        }
    }

    /**
     * The intents carry no extras: receivers learn only the action and read any data from
     * CloudParameter.
     */
    private void broadcastUpdate(String action) {
        sendBroadcast(new Intent(action));
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
                // getService can find serviceuuid only after discovery. A failed discovery sends
                // no broadcast at all, so listeners are never told.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Receivers read the reply from this field, and each notification replaces the one
            // before it.
            CloudParameter.characteristiccld = characteristic;
            broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        }

        /**
         * Notifications are on once the descriptor is written: the pending command goes out now.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            send(CloudParameter.iswritedev ? CloudParameter.writedev : CloudParameter.readdev);
        }
    };

    /**
     * Turns on notifications from reguuid; onDescriptorWrite then sends the pending command.
     */
    public void sendnotify() {
        // Call only after ACTION_GATT_SERVICES_DISCOVERED. Before that, getService returns null
        // and the chained getCharacteristic call cannot run.
        BluetoothGattCharacteristic characteristic = CloudParameter.mgattcld.getService(CloudParameter.serviceuuid).getCharacteristic(CloudParameter.reguuid);
        // This only enables local delivery to onCharacteristicChanged; the device starts notifying
        // after the descriptor write below.
        CloudParameter.mgattcld.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        CloudParameter.mgattcld.writeDescriptor(descriptor);
    }

    /**
     * Appends the checksum from CloudParameter.getchecksum to the hex command, turns the whole
     * string into bytes and writes them to commonuuid. The boolean only says whether the write was
     * started, and it is logged and not returned.
     */
    private static void send(String command) {
        BluetoothGattCharacteristic characteristic = CloudParameter.mgattcld.getService(CloudParameter.serviceuuid).getCharacteristic(CloudParameter.commonuuid);
        characteristic.setValue(CloudParameter.hexStringToByteArray(command + CloudParameter.getchecksum(command)));
        boolean write = CloudParameter.mgattcld.writeCharacteristic(characteristic);
        Log.e("ED", "write " + command + "=" + write);
    }

    /**
     * Each sendread method sends the fixed command of the same name held in CloudParameter. The
     * broadcast for the reply does not say which command it answers, so receivers tell replies
     * apart by their own isread flags.
     */
    public static void sendreaddev() {
        send(CloudParameter.readdev);
    }

    public static void sendreadmacdev() {
        send(CloudParameter.readmacdev);
    }

    public static void sendreadmodeldev() {
        send(CloudParameter.readmodeldev);
    }

    public static void sendreadcustiddev() {
        send(CloudParameter.readcustiddev);
    }

    public static void sendreadunitdev() {
        send(CloudParameter.readunitdev);
    }

    public static void sendreadwaterdev() {
        send(CloudParameter.readwaterdev);
    }

    public static void sendreadtotalwaterdev() {
        send(CloudParameter.readtotalwaterdev);
    }

    public static void sendreadregdaydev() {
        send(CloudParameter.readregdaydev);
    }

    public static void sendwritregday() {
        send(CloudParameter.writregday);
    }
}
