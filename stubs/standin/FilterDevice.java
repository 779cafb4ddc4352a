package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Stand-in for the water filter, a BLE device these machines lack. Under Robolectric it advertises
 * through ShadowBluetoothLeScanner (manufacturer id 44220, service UUID aaaa once set up) and
 * serves the GATT connection the app opens through ShadowBluetoothGatt: service fff0, commands
 * written to fff1, each answered from the state below as a notification on fff4. Writes of the
 * name and of the registration day change that state.
 */
public class FilterDevice {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID COMMAND = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID REPLY = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final boolean setUp;
    /** null while none is set; the advertisement then carries "eFlow". */
    public String name;
    public String model, customerId, unitCode;
    public int totalWater, water;
    /** The digits yyyymmdd, or null while none is set. */
    public String regDay;

    public FilterDevice(String address, boolean setUp, String name, String model, String customerId,
                        String unitCode, int totalWater, int water, String regDay) {
        this.address = address;
        this.setUp = setUp;
        this.name = name;
        this.model = model;
        this.customerId = customerId;
        this.unitCode = unitCode;
        this.totalWater = totalWater;
        this.water = water;
        this.regDay = regDay;
    }

    /** Starts advertising to the adapter's scans and takes the GATT connections made to it. */
    public void inRange(BluetoothAdapter adapter) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        // The scan result carries a fixed signal strength of -60 and the time of this call, where
        // a real radio reports the strength it measured and the time it heard each advertisement.
        scanner.addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -60, SystemClock.elapsedRealtimeNanos()));
    }

    private byte[] advertisement() {
        byte[] local = (name == null ? "eFlow" : name).getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        out.write(local.length + 1);
        out.write(0x09);
        out.write(local, 0, local.length);
        out.write(new byte[]{3, 0x03, (byte) (setUp ? 0xaa : 0xf0), (byte) (setUp ? 0xaa : 0xff)}, 0, 4);
        out.write(new byte[]{5, (byte) 0xff, (byte) 0xbc, (byte) 0xac, 0x01, 0x00}, 0, 6);
        return out.toByteArray();
    }

    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(COMMAND,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic reply = new BluetoothGattCharacteristic(REPLY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        reply.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(command);
        service.addCharacteristic(reply);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(reply);
        BluetoothGattCallback app = shadow.getGattCallback();
        Handler air = new Handler(Looper.getMainLooper());
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(g, characteristic, status);
                byte[] answer = answer(characteristic.getValue());
                if (answer != null) {
                    air.post(() -> {
                        reply.setValue(answer);
                        // The answer reaches the app's onCharacteristicChanged whether or not the
                        // app has written the 2902 descriptor, whereas under the Bluetooth GATT
                        // rules a server sends notifications only to a client that has enabled
                        // them there.
                        app.onCharacteristicChanged(g, reply);
                    });
                }
            }
        });
        air.post(() -> shadow.notifyConnection(address));
    }

    /**
     * A command, and the answer, is 5a, command, status, length, payload, ff padding to 19 bytes,
     * then the XOR of those 19. A command whose check byte is wrong gets no answer.
     */
    byte[] answer(byte[] command) {
        byte check = 0;
        for (byte b : command) check ^= b;
        if (check != 0) return null;
        int code = command[1] & 0xff;
        boolean write = command[2] == 1;
        byte[] payload = Arrays.copyOfRange(command, 4, 4 + (command[3] & 0xff));
        int status = write ? 1 : 0;
        byte[] data = new byte[0];
        switch (code) {
            case 0xc0:
                if (write) name = new String(payload, StandardCharsets.US_ASCII);
                else if (name == null) status = 4;
                else data = name.getBytes(StandardCharsets.US_ASCII);
                break;
            case 0xc1: data = customerId.getBytes(StandardCharsets.US_ASCII); break;
            case 0xc2: data = hex(unitCode); break;
            case 0xc3: data = int4(totalWater); break;
            case 0xc6: data = model.getBytes(StandardCharsets.US_ASCII); break;
            case 0xc7: data = int4(water); break;
            case 0xc9:
                data = hex(address.replace(":", ""));
                for (int i = 0; i < 3; i++) {
                    byte b = data[i];
                    data[i] = data[5 - i];
                    data[5 - i] = b;
                }
                break;
            case 0xcb:
                if (write) regDay = toHex(payload);
                else if (regDay != null) data = hex(regDay);
                break;
            default:
                return null;
        }
        byte[] out = new byte[20];
        Arrays.fill(out, (byte) 0xff);
        out[0] = 0x5a;
        out[1] = (byte) code;
        out[2] = (byte) status;
        out[3] = (byte) (code == 0xcb && !write && regDay == null ? 0xff : data.length);
        System.arraycopy(data, 0, out, 4, data.length);
        out[19] = 0;
        for (int i = 0; i < 19; i++) out[19] ^= out[i];
        return out;
    }

    private static byte[] int4(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    private static byte[] hex(String digits) {
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) out.append(String.format("%02x", b));
        return out.toString();
    }
}
