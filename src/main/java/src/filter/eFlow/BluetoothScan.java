/*
 * Scans for Bluetooth LE devices whose advertisement carries manufacturer data under key 44220,
 * lists them, and on a tap connects to the chosen one through the BluetoothLeService kept in
 * CloudParameter. Each scan result is appended to three parallel lists (name, address, service
 * tag) and snapshotted into static arrays that the list adapter and click handlers index by row
 * position. Broadcasts from the service drive the login flow: a data reply is parsed as a
 * length-prefixed hex payload into a model code, which is compared with the record stored through
 * modelItemDAO to open Waterside directly or to show a password dialog. onResume starts a
 * ten-second scan and registers the broadcast receiver, and onPause stops the scan and unregisters
 * it, so the two callbacks must stay paired.
 */
package src.filter.eFlow;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The back key is consumed in onKeyDown, so this screen closes only through the finish() calls in
 * its handlers.
 */
public class BluetoothScan extends AppCompatActivity{
    /**
     * Taken from the system BluetoothManager in onCreate; onResume and onPause check it for null
     * before use, since a device without Bluetooth yields no adapter.
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Matched in onRequestPermissionsResult; results for any other request code go to the
     * superclass.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Matched in onActivityResult, where a canceled enable request finishes the activity.
     */
    private int REQUEST_ENABLE_BT = 1;
    /**
     * Hex slice of the model reply's payload; its ASCII form in ascmache_code is both the expected
     * password and the value compared with the stored model record.
     */
    String mache_code = "";
    String ascmache_code = "";
    /**
     * Empty filter list and low-latency settings are built in onResume on API 21 and later, and
     * scanLeDevice passes both to startScan.
     */
    private List<ScanFilter> filters;
    private ScanSettings settings;
    int bledevice_cnt = 0;
    String preble_name = "";
    String ble_name = "";
    /**
     * True when the chosen device's service tag is "aaaa"; the tap handler sets it, but each new
     * scan result also overwrites it, and it gates the name and record handling in the
     * data-available branch.
     */
    boolean isblesetting = false;

    /**
     * Device address with its six bytes in reverse order, built by the click handlers from the
     * colon-separated MAC.
     */
    String macid = "";
    /**
     * Assigned only in connectToDevice and closed in onDestroy.
     */
    private BluetoothGatt mGatt;

    private ListView mListView;
    modelItem modelitem;
    private MyAdapter mAdapter;
    TextView bth;
    /**
     * Static so the record with id 1, which holds the chosen device address, is reachable across
     * instances of this activity.
     */
    static ItemDAO itemDAO;
    modelItemDAO modelitemDAO;
    static Item item1;
    /**
     * blelist, maclist and serviceuuidlist grow together in onScanResult, so index i in each
     * refers to the same device.
     */
    ArrayList<String> blelist;
    ArrayList<String> maclist;
    ArrayList<String> allnewmaclist;
    ArrayList<String> serviceuuidlist;
    /**
     * Array snapshots of the lists, rebuilt after every append, because the adapter and click
     * handlers read them by row position.
     */
    static String[] bleArray;
    static String[] macArray;
    static String[] allnewmacArray;
    static String[] serviceuuidArray;
    static BluetoothDevice btDevice;
    String kCBAdvDataServiceUUIDs;
    ScanRecord scanRecord;
    ProgressDialog progressDialog;
    IntentFilter filter;
    LinearLayout layout;
    ImageView scanbkimg;
    ImageView refresh;
    ImageView notallimg;
    FrameLayout allsetting;
    FrameLayout notallframe;
    LinearLayout allfram;
    ImageView allsave;
    TextView notall;
    /**
     * Row position of the last tapped device.
     */
    static int index;
    private Handler mHandler;
    /**
     * Scan duration in milliseconds: 10000 ms, so a started scan is stopped after ten seconds.
     */
    private static final long SCAN_PERIOD = 10000;
    AlertDialog alertDialog;
    AlertDialog passwordialog;
    EditText programmerText;

    private BluetoothLeScanner mLEScanner;
    /**
     * Static and bound through the application context in onCreate, guarded by
     * CloudParameter.alreadybind, so the binding is made once and is not tied to this activity
     * instance.
     */
    static ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // Stores the bound service in CloudParameter so that every later connect, disconnect
            // and notify call in this class, and other screens, reach the same instance.
            CloudParameter.mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!CloudParameter.mBluetoothLeService.initialize()) {
                Log.e("ED", "Unable to initialize Bluetooth");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the service goes away; later calls through
            // CloudParameter.mBluetoothLeService then find null.
            CloudParameter.mBluetoothLeService = null;
            Log.e("ED", "Mainactivity onserviceFailed");
        }
    };
    /**
     * Receives events only for connections made by connectToDevice, which the pre-Lollipop scan
     * callback reaches; connections made through the service report by broadcast instead.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        List<BluetoothGattCharacteristic> chars = new ArrayList<BluetoothGattCharacteristic>();

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.e("onConnectionStateChange", "Status: " + status + "newState:" + newState);
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    Log.i("gattCallback", "STATE_CONNECTED");
                    Log.e("ed", "&&&&&&&&&&&gattCallback");
                    // Service discovery is the next step after a connection; its completion
                    // continues the chain in onServicesDiscovered.
                    gatt.discoverServices();
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    Log.e("bluetoothscan", "STATE_DISCONNECTED");
                    break;
                default:
                    Log.e("gattCallback", "STATE_OTHER");
            }
        }

        public void requestCharacteristics(BluetoothGatt gatt) {
            gatt.readCharacteristic(chars.get(chars.size() - 1));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.e("bluetoothscan", "onServiceDiscoverd");
            BluetoothGattCharacteristic characteristic = gatt.getService(CloudParameter.serviceuuid).getCharacteristic(CloudParameter.reguuid);
            // 0x2902 is the standard Client Characteristic Configuration Descriptor, which the
            // peripheral reads to start sending notifications.
            final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
            gatt.setCharacteristicNotification(characteristic, true);
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            byte[] bleread = characteristic.getValue();
            Log.e("bluetoothscan", "#############-----Characteristic= " + CloudParameter.bytesToHex(bleread));
            byte readvalue = bleread[0];

            Log.e("bluetoothscan", "#############-----Characteristic: " + characteristic.getService().getCharacteristics());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.e("bluetoothscan", "bbbbbbbbbbstatus=" + status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The outcome is only logged; the command below is written on success and on failure
            // alike.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d("bluetoothscan", "Callback: ----Wrote GATT Descriptor successfully.");
            } else {
                Log.d("bluetoothscan", "Callback: ----Error writing GATT Descriptor: " + status);
            }
            Log.e("bluetoothscan", "gggggggggg=" + status);
            // Builds the command as the readdev hex string followed by its checksum from
            // CloudParameter.getchecksum, converts it to bytes and writes it to the common
            // characteristic.
            byte[] read = CloudParameter.hexStringToByteArray(CloudParameter.readdev + CloudParameter.getchecksum(CloudParameter.readdev));
            BluetoothGattCharacteristic commonbleName = gatt.getService(CloudParameter.serviceuuid).getCharacteristic(CloudParameter.commonuuid);
            commonbleName.setValue(read);
            boolean writeint2 = gatt.writeCharacteristic(commonbleName);
            Log.e("bluetoothscan", "#############write=" + writeint2);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.e("bluetoothscan", "vvvvvvvvvvv=" + status);
        }
    };
    /**
     * Registered in onResume and unregistered in onPause; each action string compared here must
     * match one added in makeGattUpdateIntentFilter.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.e("BlueoothScan", "action~~~~~~~~~=" + action);
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                Log.e("BlueoothScan", "conneted~~~~~~~~~!!");
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.e("BlueoothScan", "disconneted~~~~~~~~~!!!!");
                // The dialog may not exist yet if no scan or tap has shown one, hence the null
                // check.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Marks that a device read is under way before asking the service to send its
                // notify request.
                CloudParameter.isreaddev = true;
                CloudParameter.mBluetoothLeService.sendnotify();
                Log.e("ed", "############### to read dev");
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                // The reply value comes from the characteristic the service keeps in
                // CloudParameter; the hex string in result feeds both blocks below.
                byte[] bleread = CloudParameter.characteristiccld.getValue();
                Log.e("ed", "ccccccccccccc 連線 -----Characteristic= " + CloudParameter.bytesToHex(bleread));
                String result = CloudParameter.bytesToHex(bleread);
                Log.e("ed", "aaaaaa result=" + result);
                Log.e("ed", "CloudParameter.isreadmodeldev=" + CloudParameter.isreadmodeldev);
                // Model-code reply: the byte at hex characters 6 to 8 gives the payload length N,
                // and the payload spans characters 8 to 8+2N. For example "AABBCC03313233" gives
                // length "03", value 3, and mache_code = characters 8 to 14 = "313233".
                if (CloudParameter.isreadmodeldev == true) {

                    Log.e("ed", "讀取模組編號1111");
                    byte[] bleread1 = CloudParameter.characteristiccld.getValue();
                    Log.e("ed", "Cccccccccccccc-----Characteristic= " + CloudParameter.bytesToHex(bleread1));
                    String result1 = CloudParameter.bytesToHex(bleread1);
                    int value;
                    // A reply shorter than 8 hex characters (4 bytes) has no length byte, so
                    // parsing stops here.
                    if (result1.length() < 8) {
                        Log.e("ed", "####model data too short");
                        return;
                    }
                    Log.e("ed", "####result.substring=" + result1.substring(6, 8));
                    value = CloudParameter.hex2decimal(result1.substring(6, 8));
                    Log.e("ed", "####value=" + value);
                    // Rejects a negative length from hex2decimal and a declared length that runs
                    // past the received data, so the substring below stays in range.
                    if (value < 0 || result1.length() < (value * 2) + 8) {
                        Log.e("ed", "####model data length mismatch");
                        return;
                    }
                    mache_code = result1.substring(8, (value * 2) + 8);
                    Log.e("ed", "####mache_code=" + mache_code);
                    ascmache_code = CloudParameter.hexstringtoascii(mache_code);
                    Log.e("ed", "####ascmache_code++++++=" + ascmache_code);
                    CloudParameter.codedcld = ascmache_code;
                    // Cleared so later replies are not parsed as a model code until a retry sets
                    // the flag again.
                    CloudParameter.isreadmodeldev = false;
                    // No model record with id 1 yet means first use: a placeholder "0000" record
                    // is stored and the password dialog is shown.
                    if (modelitemDAO.get(1l) == null) {
                        modelitem = new modelItem(0, "0000");
                        modelitemDAO.insert(modelitem);
                        CloudParameter.usermode = true;
                        allfram.setVisibility(View.VISIBLE);

                        AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothScan.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.wine_programmer_password, null);
                        programmerText = (EditText) dialogView.findViewById(R.id.programmerenter);
                        builder.setCancelable(false);
                        builder.setView(dialogView);
                        TextView maindtitle = (TextView) dialogView.findViewById(R.id.edit_title);
                        TextView subtitle = (TextView) dialogView.findViewById(R.id.sub_title);
                        maindtitle.setText(R.string.maintitle);
                        subtitle.setText(R.string.defpwd);
                        programmerText.setHint(R.string.oldpwd);
                        // In Android's AlertDialog a button click also dismisses the dialog, so
                        // each outcome below leaves this dialog closed.
                        builder.setPositiveButton(R.string.enterShow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                m.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0); //Toggle the input keypad
                                Log.e("ed", "##########===");
                                String identity = programmerText.getText().toString();
                                // Engineer password from resources: clears user mode, shows the
                                // settings bar and opens Waterside.
                                if (identity.equals(getString(R.string.engineer_password))) {
                                    CloudParameter.usermode = false;
                                    allfram.setVisibility(View.VISIBLE);
                                    passwordialog.dismiss();
                                    Intent i = new Intent();
                                    Log.e("ed", "1111 Enter Waterside.class");
                                    i.setClass(BluetoothScan.this, Waterside.class);
                                    startActivity(i);
                                    finish();
                                } else if (identity.equals(ascmache_code)) {
                                    if (modelitemDAO.get(1l) == null) {
                                        modelitem = new modelItem(0, identity);
                                        modelitemDAO.insert(modelitem);
                                        Log.e("ed", "####modelitemDAO.getmodel()=" + modelitem.getmodel());
                                    } else {
                                        modelitem = modelitemDAO.get(1l);
                                        modelitem.setmodel(identity);
                                        modelitemDAO.updata(modelitem);
                                        Log.e("ed", "modelitemDAO.get(1)=" + modelitem.getmodel());
                                    }
                                    Intent i = new Intent();
                                    i.setClass(BluetoothScan.this, Waterside.class);
                                    startActivity(i);
                                    finish();
                                } else {
                                    Log.e("ed", "####wrong password22");
                                    CloudParameter.isreadmodeldev = true;
                                    BluetoothLeService.sendreadmodeldev();

                                }
                            }
                        });
                        // Cancel disconnects and empties preaddress and ascmache_code, so the
                        // empty-code check in the setting block requests the code again on the
                        // next connection.
                        builder.setNeutralButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                m.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0); //Toggle the input keypad
                                Log.e("ed", "0987654321");
                                CloudParameter.mBluetoothLeService.disconnect();
                                CloudParameter.preaddress = "";
                                ascmache_code = "";
                                passwordialog.dismiss();

                            }
                        });
                        // Kept so the button handlers can dismiss this dialog.
                        passwordialog = builder.show();
                    } else {
                        // A stored record exists: a match with the device's code opens Waterside
                        // without a password.
                        modelitem = modelitemDAO.get(1l);
                        if (ascmache_code.equals(modelitem.getmodel())) {
                            Log.e("ed", "-------------------!!@@#$$");
                            Intent i = new Intent();
                            Log.e("ed", "快速登入");
                            Log.e("ed", "0000 Enter Waterside.class");
                            i.setClass(BluetoothScan.this, Waterside.class);
                            startActivity(i);


                            finish();


                        } else {
                            // Mismatch shows the same dialog, but here the engineer password keeps
                            // user mode on and hides the settings bar instead of showing it.
                            CloudParameter.usermode = true;
                            AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothScan.this);
                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.wine_programmer_password, null);
                            programmerText = (EditText) dialogView.findViewById(R.id.programmerenter);
                            builder.setCancelable(false);
                            builder.setView(dialogView);
                            TextView maindtitle = (TextView) dialogView.findViewById(R.id.edit_title);
                            TextView subtitle = (TextView) dialogView.findViewById(R.id.sub_title);
                            maindtitle.setText(R.string.maintitle);
                            subtitle.setText(R.string.defpwd);
                            programmerText.setHint(R.string.oldpwd);
                            builder.setPositiveButton(R.string.enterShow, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    m.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0); //Toggle the input keypad
                                    Log.e("ed", "##########!!!!");
                                    String identity = programmerText.getText().toString();
                                    if (identity.equals(getString(R.string.engineer_password))) {
                                        CloudParameter.usermode = true;
                                        allfram.setVisibility(View.INVISIBLE);
                                        passwordialog.dismiss();
                                        Intent i = new Intent();
                                        Log.e("ed", "1111 Enter Waterside.class");
                                        i.setClass(BluetoothScan.this, Waterside.class);
                                        startActivity(i);
                                        finish();
                                    } else if (identity.equals(ascmache_code)) {
                                        if (modelitemDAO.get(1l) == null) {
                                            modelitem = new modelItem(0, identity);
                                            modelitemDAO.insert(modelitem);
                                            Log.e("ed", "####modelitemDAO.getmodel()=" + modelitem.getmodel());
                                        } else {
                                            modelitem = modelitemDAO.get(1l);
                                            modelitem.setmodel(identity);
                                            modelitemDAO.updata(modelitem);
                                            Log.e("ed", "modelitemDAO.get(1)=" + modelitem.getmodel());
                                        }
                                        Intent i = new Intent();
                                        i.setClass(BluetoothScan.this, Waterside.class);
                                        startActivity(i);
                                        finish();
                                    } else {
                                        Log.e("ed", "####wrong password11");
                                        CloudParameter.isreadmodeldev = true;
                                        BluetoothLeService.sendreadmodeldev();

                                    }
                                }
                            });
                            // This cancel only disconnects; unlike the first-use dialog it keeps
                            // ascmache_code and preaddress.
                            builder.setNeutralButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CloudParameter.mBluetoothLeService.disconnect();
                                    passwordialog.dismiss();

                                }
                            });
                            passwordialog = builder.show();
                        }
                    }
                }

                // Runs for the same reply independently of the model block above, so one reply can
                // pass through both when the tapped device was tagged "aaaa".
                if (isblesetting) {
                    CloudParameter.isreaddev = false;
                    String ascname = "";
                    // Takes the length byte; only the value "FF" leads to name extraction, which
                    // with hex2decimal("FF") = 255 needs at least 8 + 510 = 518 hex characters,
                    // otherwise ascname stays empty and is only logged.
                    String resbit = result.length() >= 8 ? result.substring(6, 8) : "";
                    if (resbit.equals("FF")) {
                        Log.e("ed", "======已設定過名稱");
                        int suuidlen = CloudParameter.hex2decimal(resbit);

                        Log.e("ed", "======brocast result=" + result);
                        if (suuidlen >= 0 && result.length() >= (suuidlen * 2) + 8) {
                            String tmp = result.substring(8, (suuidlen * 2) + 8);

                            ascname = CloudParameter.hexstringtoascii(tmp);
                        }
                        Log.e("ed", "ascname=" + ascname);
                    } else {
                        Log.e("ed", "======未設定過名稱");
                    }
                    // In user mode record 1 of itemDAO stores the chosen device's reversed address
                    // from mache_maccld: inserted on first use, updated otherwise.
                    if (CloudParameter.usermode) {
                        if (itemDAO.get(1l) == null) {
                            // Marks that the address record was created during this session.
                            isnewdev = true;
                            Log.e("Ed", "first time create DB");
                            Log.e("Ed", "CloudParameter.mache_maccld =" + CloudParameter.mache_maccld);
                            item1 = new Item(0, CloudParameter.mache_maccld, "", "2", "0");
                            itemDAO.insert(item1);
                        } else {
                            Log.e("BluetoothScan", "not the first time create DB");
                            if (CloudParameter.usermode) {
                                item1 = itemDAO.get(1l);
                                item1.setAddress(CloudParameter.mache_maccld);
                                itemDAO.updata(item1);
                            } else {
                                Log.e("BluetoothScan", "engineer mode");
                            }
                        }
                    }
                    if (CloudParameter.usermode) {
                        // Closes the dialog shown when the device was tapped.
                        progressDialog.dismiss();
                        Log.e("ed", "########CloudParameter.fastlogin=" + CloudParameter.fastlogin +
                                " isblesetting=" + isblesetting +
                                " isblesetting=" + isblesetting);
                        // An empty code means no model code has been read yet or the first-use
                        // dialog was canceled, so it is requested; the reply comes back here with
                        // isreadmodeldev set and enters the model block.
                        if (ascmache_code.equals("")) {
                            CloudParameter.isreadmodeldev = true;
                            BluetoothLeService.sendreadmodeldev();
                        }
                    }

                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loads the layout, asks for location permission on Android 6 and later, resets scan
        // state, binds the service once, wires the list and button handlers and sizes views from
        // fractions of the screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetoothscan);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRuntimePermissions();
        }
        Intent intent = getIntent();
        // An "Exit me" extra lets another screen close this one: user mode is restored and
        // creation stops before any Bluetooth work.
        boolean exit = intent.getBooleanExtra("Exit me", false);

        if (exit) {
            CloudParameter.usermode = true;
            finish();
            return;
        }
        final BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        blelist = new ArrayList<String>();
        maclist = new ArrayList<String>();
        allnewmaclist = new ArrayList<String>();
        serviceuuidlist = new ArrayList<String>();
        itemDAO = new ItemDAO(this.getApplicationContext());
        modelitemDAO = new modelItemDAO(this.getApplicationContext());
        Log.e("BluetoothScan", "create create create create");
        // Scan state is reset because the static arrays and CloudParameter values outlive previous
        // instances of this activity.
        CloudParameter.preaddress = "";
        bledevice_cnt = 0;
        ble_name = "";
        preble_name = "";
        blelist.clear();
        maclist.clear();
        allnewmaclist.clear();
        serviceuuidlist.clear();
        mListView = (ListView) findViewById(R.id.btlist);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        scanbkimg = (ImageView) findViewById(R.id.scanbkimg);
        bth = (TextView) findViewById(R.id.bth);
        refresh = (ImageView) findViewById(R.id.refresh);
        notallimg = (ImageView) findViewById(R.id.notallimg);
        allsetting = (FrameLayout) findViewById(R.id.allsetting);
        notallframe = (FrameLayout) findViewById(R.id.notallframe);
        allfram = (LinearLayout) findViewById(R.id.allfram);
        allsave = (ImageView) findViewById(R.id.allsave);
        notall = (TextView) findViewById(R.id.notall);
        // Title size derived from 3% of the screen width and height via
        // CloudParameter.SetTextSize; the rows use the same formula.
        float titletext = CloudParameter.SetTextSize("text", (int) (Commomparms.screen_width * 0.03), (int) (Commomparms.screen_hight * 0.03));
        bth.setTextSize(titletext);
        // The "not all" button starts disabled and grey; getView enables it once a row shows a
        // device without the "aaaa" tag.
        notallframe.setEnabled(false);
        notall.setTextColor(Color.parseColor("#9D9D9D"));
        Log.e("ed", "!@#$%");
        // Binds once per process through the application context, so the flag stops repeated
        // bindings when the activity is recreated.
        if (CloudParameter.alreadybind == false) {
            Log.e("BluetoothScan", "bindService bindService bindService");
            Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
            getApplicationContext().bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
            CloudParameter.alreadybind = true;
        }


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> aa, View v, int position, long arg3) {
                Log.e("ed", "position=" + position);
                index = position;
                // The service tag recorded for this row decides whether the device can be
                // connected.
                if (serviceuuidlist.get(index).equals("aaaa")) {
                    Log.e("ed", "設定過主機----------");
                    isblesetting = true;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Shown while connecting; the receiver closes it on disconnect or
                            // after the setting block handles the reply.
                            progressDialog = ProgressDialog.show(BluetoothScan.this, getApplicationContext().getResources().getString(R.string.wait), getApplicationContext().getResources().getString(R.string.cnt), true);
                        }
                    });

                    // Connection from a tap happens only in user mode.
                    if (CloudParameter.usermode) {
                        macid = "";
                        String mac = macArray[position];


                        String macaddress = mac.replace(":", "");
                        Log.e("ed", "replaced=" + macaddress);
                        // Reverses the byte order of the address: "AA:BB:CC:DD:EE:FF" becomes
                        // "AABBCCDDEEFF", then i=0 takes characters 10 to 12 "FF", i=1 takes 8 to
                        // 10 "EE", and so on, giving "FFEEDDCCBBAA"; it expects 12 hex digits.
                        for (int i = 0; i < 6; i++) {
                            macid = macid + macaddress.substring(10 - (i * 2), 12 - (i * 2));
                        }
                        CloudParameter.mache_maccld = macid;
                        Log.e("ed", "macArray[position]=" + macArray[position] + " position=" + position);
                        Log.e("ed", "bleArray[position]=" + bleArray[position] + " position=" + position);
                        CloudParameter.mache_namecld = bleArray[position];
                        // Connects through the bound service; progress arrives as broadcasts
                        // handled by mGattUpdateReceiver.
                        CloudParameter.mBluetoothLeService.connect(macArray[index]);
                        Log.e("ed", "macArray[index]=" + macArray[index]);
                        CloudParameter.preeFlow = macArray[index];
                    }
                } else {
                    Log.e("ed", "全新主機----------");
                    // A device without the "aaaa" tag gets only a message dialog and no
                    // connection.
                    isblesetting = false;
                    runOnUiThread(new Runnable() {
                        public void run() {

                            AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothScan.this);
                            builder.setMessage("內部未設定無法啟用");
                            builder.setNegativeButton(R.string.Ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialog = builder.show();
                        }
                    });

                }


            }

        });
        // The settings bar is shown only when neither user mode nor dealer mode is active.
        if (!(CloudParameter.usermode) && !(CloudParameter.Dealermode)) {
            allfram.setVisibility(View.VISIBLE);
        } else {
            allfram.setVisibility(View.INVISIBLE);
        }
        // The bar and each of its children get the same height, 8% of the screen height.
        double daddfornheight = (Commomparms.screen_hight * 0.08);
        ViewGroup.LayoutParams dadframlp = allfram.getLayoutParams();
        dadframlp.height = (int) daddfornheight;
        allfram.setLayoutParams(dadframlp);

        ViewGroup.LayoutParams alllp = allsetting.getLayoutParams();
        alllp.height = (int) daddfornheight;
        allsetting.setLayoutParams(alllp);

        ViewGroup.LayoutParams saveallp = allsave.getLayoutParams();
        saveallp.height = (int) daddfornheight;
        allsave.setLayoutParams(saveallp);

        ViewGroup.LayoutParams nallp = notallframe.getLayoutParams();
        nallp.height = (int) daddfornheight;
        notallframe.setLayoutParams(nallp);


        ViewGroup.LayoutParams notallimglp = notallimg.getLayoutParams();
        notallimglp.height = (int) daddfornheight;
        notallimg.setLayoutParams(notallimglp);

        double iscanbkheight = (Commomparms.screen_hight * 0.097);
        ViewGroup.LayoutParams scanbklp = scanbkimg.getLayoutParams();
        scanbklp.height = (int) iscanbkheight;
        scanbkimg.setLayoutParams(scanbklp);

        double irefreshpadtop = (Commomparms.screen_hight * 0.043);
        double irefreshpadright = (Commomparms.screen_width * 0.047);
        // Copies the current margins, sets the top and right ones, then wraps them in
        // RelativeLayout params so the align-to-end rule can be added; earlier layout rules on the
        // view are replaced.
        ViewGroup.MarginLayoutParams refreshmlp = new ViewGroup.MarginLayoutParams(refresh.getLayoutParams());
        refreshmlp.setMargins(refreshmlp.leftMargin, (int) irefreshpadtop, (int) irefreshpadright, refreshmlp.bottomMargin);
        RelativeLayout.LayoutParams refreshrlp = new RelativeLayout.LayoutParams(refreshmlp);
        refreshrlp.addRule(RelativeLayout.ALIGN_PARENT_END);
        refresh.setLayoutParams(refreshrlp);

        // Created on the UI thread in onCreate; scanLeDevice posts its delayed stop here and
        // clears it on an early stop.
        mHandler = new Handler();

        // Use this check to determine whether BLE is supported on the device.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Log.e("ed", "not support ble");
            Toast.makeText(this, "BLE Not Supported", Toast.LENGTH_SHORT).show();
            CloudParameter.usermode = true;
            finish();
        } else {
            Log.e("ed", "support ble");
        }
        // Refresh stops the current scan, which also drops its pending stop and wait dialog,
        // clears the rows and all three lists, then starts a fresh ten-second scan.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                scanLeDevice(false);
                mAdapter.clearData();
                mAdapter.notifyDataSetChanged();
                bledevice_cnt = 0;
                ble_name = "";
                preble_name = "";
                blelist.clear();
                maclist.clear();
                allnewmaclist.clear();
                serviceuuidlist.clear();

                scanLeDevice(true);
            }
        });
        // Connects to the unconfigured device at CloudParameter.indexdev and sets the flags that
        // tell other code a batch setup of new devices is running.
        notallframe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudParameter.allnewdev = true;
                // This local array shadows the field of the same name and holds only the
                // unconfigured addresses, so indexdev selects among those.
                String[] macArray = new String[allnewmaclist.size()];
                allnewmaclist.toArray(macArray);
                for (int i = 0; i < allnewmacArray.length; i++) {
                    Log.e("ed", "macArray=" + macArray[i]);
                }
                macid = "";
                Log.e("ed", "all setting touched");
                // Stores how many devices the batch covers; the reversed address of the first one
                // goes into mache_maccld.
                CloudParameter.alldevcnt = allnewmacArray.length;
                String macaddress1 = allnewmacArray[0].replace(":", "");
                Log.e("ed", "replaced=" + macaddress1);
                for (int j = 0; j < 6; j++) {
                    macid = macid + macaddress1.substring(10 - (j * 2), 12 - (j * 2));
                    Log.e("ed", "allnew macid=" + macid);
                }
                CloudParameter.mache_maccld = macid;

                for (int ii = 0; ii < allnewmacArray.length; ii++) {
                    Log.e("ed", "allnewmacArray=" + allnewmacArray[ii]);
                }
                Log.e("ed", "---------------------------------------------------CloudParameter.indexdev=" + CloudParameter.indexdev);
                CloudParameter.mBluetoothLeService.connect(macArray[CloudParameter.indexdev]);
                CloudParameter.allsetting = true;

            }
        });
        // Same batch start as above, but over every scanned device in the field macArray and with
        // a wait dialog.
        allsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                macid = "";
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog = ProgressDialog.show(BluetoothScan.this, "Please Wait", "All Connecting", true);
                    }
                });
                Log.e("ed", "all setting touched");
                CloudParameter.alldevcnt = macArray.length;
                String macaddress1 = macArray[0].replace(":", "");
                Log.e("ed", "replaced=" + macaddress1);
                for (int j = 0; j < 6; j++) {
                    macid = macid + macaddress1.substring(10 - (j * 2), 12 - (j * 2));
                    Log.e("ed", "macid=" + macid);
                }
                CloudParameter.mache_maccld = macid;
                Log.e("ed", "---------------------------------------------------CloudParameter.indexdev=" + CloudParameter.indexdev);
                CloudParameter.mBluetoothLeService.connect(macArray[CloudParameter.indexdev]);
                CloudParameter.allsetting = true;

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("ed", "000000000000000000000000");
        // With Bluetooth on, a scanner with low-latency settings is prepared and a scan started;
        // otherwise the user is asked to enable it, and when that screen returns the activity
        // resumes and reaches this branch again.
        if ((mBluetoothAdapter != null) && mBluetoothAdapter.isEnabled()) {
            Log.e("ed", "aaaaaaaaaaa");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.e("ed", "dddddddddddddd");
                mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
                settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();
                filters = new ArrayList<ScanFilter>();
            }
            Log.e("ed", "bbbbbbbbbb onResume");
            scanLeDevice(true);
            Log.e("ed", "cccccccccc onResume");
        } else {
            Log.e("ed", "#############");
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }


        // Registered on every resume; onPause unregisters it, so broadcasts are handled only while
        // this screen is in the foreground.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scan is stopped only while the adapter is on; the receiver is unregistered in every
        // case.
        if ((mBluetoothAdapter != null) && mBluetoothAdapter.isEnabled())
            scanLeDevice(false);
        unregisterReceiver(mGattUpdateReceiver);

    }

    @Override
    protected void onDestroy() {
        Log.e("Bluetoothscan", "onDestroy onDestroy onDestroy");
        super.onDestroy();
        // Releases the direct GATT connection made by connectToDevice, if one exists.
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        } else
            return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // User chose not to enable Bluetooth.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            CloudParameter.usermode = true;
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Starts or stops the LE scan; a started scan stops after SCAN_PERIOD.
    public void scanLeDevice(final boolean enable) {

        // The stop is scheduled before the scan starts, so every started scan has its ten-second
        // stop pending on mHandler.
        if (enable) {
            Log.e("ed", "eeeeeeeeeeeee eee123");
            // Cleared so the comparison after the scan uses only the address found in this scan.
            devmac = "";
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        Log.e("ed", "ggggggggg Build.VERSION.SDK_INT<21");
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    } else {
                        Log.e("ed", "ggggggggg Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
                        mLEScanner.stopScan(mScanCallback);
                        Log.e("ed", "000000000 Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
                        // On API 21 and later the wait dialog shown at scan start is closed when
                        // the scan period ends.
                        progressDialog.dismiss();
                        // Automatic handling happens only when exactly one device was found; with
                        // more the user must pick from the list.
                        if (maclist.size() == 1) {
                            Log.e("ed", "11111111111111");
                            devmac = "";
                            if (itemDAO.get(1l) == null) {
                                Log.e("ed", "沒有資料");
                            } else {
                                // Builds the reversed address of the single device, the same byte
                                // reversal the tap handler uses, for comparison with the address
                                // in record 1 that getView loaded into item1.
                                String macaddress = macArray[0].replace(":", "");
                                for (int i = 0; i < 6; i++) {
                                    devmac = devmac + macaddress.substring(10 - (i * 2), 12 - (i * 2));
                                    Log.e("ed", "@@@@@@devmac=" + devmac);
                                }
                                if (devmac.equals(item1.getAddress())) {
                                    Log.e("ed", "thesame the same thesame");


                                } else {
                                    Log.e("ed", "########devmac=" + devmac);
                                    Log.e("ed", "########item1.getAddress()" + item1.getAddress());
                                }
                                CloudParameter.mache_namecld = bleArray[0];
                                // The flag is cleared before connecting, so the automatic
                                // connection to the single device happens once until other code
                                // sets it again.
                                if (CloudParameter.firstfastlogin == true) {
                                    CloudParameter.firstfastlogin = false;
                                    CloudParameter.mBluetoothLeService.connect(macArray[0]);
                                }
                            }
                        } else if (maclist.size() > 1) {
                            Log.e("ed", "more more more");
                        }
                    }
                }
            }, SCAN_PERIOD);
            // Before API 21 the legacy callback is used, which connects to the first device it
            // reports; on newer versions a wait dialog covers the scan.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            } else {
                mLEScanner.startScan(filters, settings, mScanCallback);
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog = ProgressDialog.show(BluetoothScan.this, getApplicationContext().getResources().getString(R.string.wait), getApplicationContext().getResources().getString(R.string.cnt), true);
                    }
                });
            }
        } else {
            // A scan stopped early takes its pending stop and its wait dialog with it.
            mHandler.removeCallbacksAndMessages(null);
            // The dialog is dismissed here because the pending stop that would close it has just
            // been removed.
            if (progressDialog != null) progressDialog.dismiss();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            } else {
                mLEScanner.stopScan(mScanCallback);
            }
        }
    }

    /**
     * mList only counts rows; each row's name, address and tag come from the static arrays by
     * position, so the count must not exceed their length.
     */
    private class MyAdapter extends BaseAdapter {
        private ArrayList<Integer> mList = new ArrayList<Integer>();
        TextView name;
        TextView settext;
        ImageView btlogo;
        ImageView rightarrow;

        public MyAdapter() {
        }


        /**
         * The stored Integer is a placeholder; only the list size is used, through getCount.
         */
        public void addItem(Integer str) {
            mList.add(str);
        }

        public void removeItem(int position) {
            mList.remove(position);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        public void clearData() {
            mList.clear();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row is inflated only when no recycled view is offered; the rest of getView
                // resets every field either way.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listitem, null);
            }

            btlogo = (ImageView) convertView.findViewById(R.id.btimg);
            double ibtlogoimgtop = (Commomparms.screen_hight * 0.05);
            double ibtlogoimgleft = (Commomparms.screen_width * 0.07);
            // Margins are recomputed from the screen size on each call and wrapped in
            // RelativeLayout params, replacing the previous layout rules.
            ViewGroup.MarginLayoutParams simagemlp = new ViewGroup.MarginLayoutParams(btlogo.getLayoutParams());
            simagemlp.setMargins((int) ibtlogoimgleft, (int) ibtlogoimgtop, simagemlp.rightMargin, simagemlp.bottomMargin);
            RelativeLayout.LayoutParams imagerllp = new RelativeLayout.LayoutParams(simagemlp);
            btlogo.setLayoutParams(imagerllp);


            name = (TextView) convertView.findViewById(R.id.btname);
            name.setText(bleArray[position]);
            float nametext = CloudParameter.SetTextSize("text", (int) (Commomparms.screen_width * 0.03), (int) (Commomparms.screen_hight * 0.03));
            name.setTextSize(nametext);
            settext = (TextView) convertView.findViewById(R.id.settext);
            settext.setTextSize(nametext);
            // Each row shows the device at its position; a recycled row is set anew.
            if (serviceuuidlist.get(position).equals("aaaa")) {
                Log.e("ed", "有設定過=>" + name.getText());

                btlogo.setBackgroundResource(R.mipmap.blelist_ic_a_1);
                name.setTextColor(0xff23b9ec);
                settext.setText("");
            } else {
                Log.e("ed", "沒有設定過=>" + macArray[position]);
                btlogo.setBackgroundResource(R.color.empty);
                name.setTextColor(settext.getTextColors());
                settext.setText(R.string.notset);
                // Rows without the "aaaa" tag are collected while rendering; the contains check
                // keeps an address from being added twice when rows redraw, and the button for
                // these devices is enabled.
                if (!allnewmaclist.contains(macArray[position])) allnewmaclist.add(macArray[position]);
                notallframe.setEnabled(true);
                notall.setTextColor(Color.parseColor("#FFFFFF"));
                allnewmacArray = new String[allnewmaclist.size()];
                allnewmaclist.toArray(allnewmacArray);
            }


            // Refreshes item1 from record 1 so the scan-end comparison uses the stored address.
            if (itemDAO.get(1l) == null) {
                Log.e("ed", "######################12345");
            } else {
                item1 = itemDAO.get(1l);
            }


            double inametopMargin = (Commomparms.screen_hight * 0.05);
            double inameMargin = (Commomparms.screen_width * 0.08);
            ViewGroup.MarginLayoutParams nameMargin = new ViewGroup.MarginLayoutParams(name.getLayoutParams());
            nameMargin.setMargins((int) inameMargin, (int) inametopMargin, nameMargin.rightMargin, nameMargin.bottomMargin);
            RelativeLayout.LayoutParams hlp = new RelativeLayout.LayoutParams(nameMargin);
            hlp.addRule(RelativeLayout.RIGHT_OF, R.id.btimg);
            name.setLayoutParams(hlp);

            /*===========================================*/
            rightarrow = (ImageView) convertView.findViewById(R.id.btright);
            double arrowimgwidth = (Commomparms.screen_width * 0.1);
            double arrowimgheight = (Commomparms.screen_hight * 0.05);
            ViewGroup.LayoutParams lparrow = rightarrow.getLayoutParams();
            lparrow.width = (int) arrowimgwidth;
            lparrow.height = (int) arrowimgheight;
            rightarrow.setLayoutParams(lparrow);


            double arrowpadtop = (Commomparms.screen_hight * 0.05);
            double arrowpadright = (Commomparms.screen_width * 0.048);
            ViewGroup.MarginLayoutParams marrow = new ViewGroup.MarginLayoutParams(rightarrow.getLayoutParams());
            marrow.setMargins(marrow.leftMargin, (int) arrowpadtop, (int) arrowpadright, marrow.bottomMargin);
            RelativeLayout.LayoutParams rlarrow = new RelativeLayout.LayoutParams(marrow);
            rlarrow.addRule(RelativeLayout.ALIGN_PARENT_END);
            rightarrow.setLayoutParams(rlarrow);

            ViewGroup.MarginLayoutParams settextmp = new ViewGroup.MarginLayoutParams(settext.getLayoutParams());
            settextmp.setMargins(settextmp.leftMargin, (int) arrowpadtop, settextmp.rightMargin, settextmp.bottomMargin);
            RelativeLayout.LayoutParams settextrl = new RelativeLayout.LayoutParams(settextmp);
            settextrl.addRule(RelativeLayout.LEFT_OF, R.id.btright);
            settext.setLayoutParams(settextrl);
            return convertView;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        class Holder {
            TextView text;
            TextView settext;
        }
    }

    // LESCAN callback.
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            scanRecord = result.getScanRecord();
            SparseArray<byte[]> arr = scanRecord.getManufacturerSpecificData();
            for (int i = 0; i < arr.size(); i++) {
                int k = arr.keyAt(i);
                if (k == 44220) {

                ble_name = scanRecord.getDeviceName();
                Log.e("ed", "=====================");

                Log.e("ed", "ble_name="+ble_name);
                // Duplicates are detected by device address, so repeated advertisements from one
                // device add one row.
                if (maclist.contains(result.getDevice().getAddress().toString().trim())) {

                } else {
                    Log.e("ed", "##########ble_name="+ble_name);
                    blelist.add(ble_name);
                    bleArray = new String[blelist.size()];
                    blelist.toArray(bleArray);

                    // One placeholder per new device keeps the adapter count equal to the number
                    // of stored addresses.
                    mAdapter.addItem(mAdapter.getCount() + 1);
                    mAdapter.notifyDataSetChanged();

                    btDevice = result.getDevice();
                    maclist.add(btDevice.getAddress());
                    macArray = new String[maclist.size()];
                    maclist.toArray(macArray);
                    for (int i1 = 0; i1 < maclist.size(); i1++) {
                        Log.e("ed", "@@@@@@bleArray=" + bleArray[i1]);
                        Log.e("ed", "@@@@@@macArray=" + macArray[i1]);
                    }


                    // The UUID list prints as "[0000aaaa-0000-1000-8000-00805f9b34fb]", so
                    // characters 5 to 9 give the 16-bit part of the first service UUID, here
                    // "aaaa".
                    kCBAdvDataServiceUUIDs = scanRecord.getServiceUuids().toString().substring(5, 9);
                    if (kCBAdvDataServiceUUIDs.equals("aaaa")) {
                        Log.e("ed", "有設定過主機");
                        isblesetting = true;
                    } else {
                        Log.e("ed", " cccc ="+kCBAdvDataServiceUUIDs);
                        Log.e("ed", "全新主機");

                        isblesetting = false;
                    }

                    Log.e("ed", "kCBAdvDataServiceUUIDs=" + kCBAdvDataServiceUUIDs);
                    // The tag is stored at the same index as the name and address, and the tap
                    // handler and getView read it there.
                    serviceuuidlist.add(kCBAdvDataServiceUUIDs);
                    serviceuuidArray = new String[serviceuuidlist.size()];
                    serviceuuidlist.toArray(serviceuuidArray);
                }
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batch results are only logged; the low-latency settings used here report results one
            // by one.
            for (ScanResult sr : results) {
                Log.i("ScanResult - Results", sr.toString());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan is only logged, so the list stays empty until refresh.
            Log.e("Scan Failed", "Error Code: " + errorCode);
        }
    };
    /**
     * Used only below API 21: every reported device is handed to connectToDevice on the UI thread.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Log.e("ed", "#############################");
                            Log.e("onLeScan", device.toString());
                            connectToDevice(device);
                        }
                    });
                }
            };

    /**
     * Only the first call connects, because mGatt stays set until onDestroy; the connection is
     * also stored in CloudParameter and the scan is stopped.
     */
    public void connectToDevice(BluetoothDevice device) {

        if (mGatt == null) {
            mGatt = device.connectGatt(this, false, gattCallback);
            CloudParameter.mgattcld = mGatt;
            scanLeDevice(false);// will stop after first device detection
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for ACCESS_COARSE_LOCATION
                if (perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ) {
                    Toast.makeText(this, " ACCESS_COARSE_LOCATION !! Thank You :)", Toast.LENGTH_SHORT).show();
                } // Check for ACCESS_FINE_LOCATION
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ) {
                    // All Permissions Granted
                    Toast.makeText(this, "All Permission GRANTED !! Thank You :)", Toast.LENGTH_SHORT).show();
                } else {
                    // Permission Denied
                    Toast.makeText(this, "One or More Permissions are DENIED Exiting App :("
                            , Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestRuntimePermissions() {
        List<String> permissionsNeeded = new ArrayList<String>();

        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("Show Location");

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = "App need access to " + permissionsNeeded.get(0);

                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);

                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                            }
                        });
                return;
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }

    } // requestRuntimePermissions

    /**
     * The Cancel button has no listener, so it only closes the dialog and no permission request is
     * made.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(BluetoothScan.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }  // showMessageOKCancel

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    } // addPermission

    /**
     * These action strings must match the ones compared in mGattUpdateReceiver; an action missing
     * here never reaches it.
     */
    static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Returning true consumes the back key, so the default finish on back does not happen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }
    /**
     * isnewdev is set when record 1 is first created in the receiver; devmac holds the reversed
     * address of the single device found at scan end.
     */
    boolean isdevinfo = false;
    boolean isnewdev = false;
    String devmac = "";

}
