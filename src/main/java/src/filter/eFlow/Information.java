/*
 * Shows and edits the record of a filter device reached over Bluetooth LE, next to the owner
 * details held by a cloud service. onCreate sizes every view from the screen size, starts worker
 * threads that fetch the member record and the machine record, and then sends the first Bluetooth
 * read. Each reply comes back through mGattUpdateReceiver, which works as a state machine on
 * static CloudParameter flags: every handler clears its own flag, sets the next one and sends the
 * next read. The reads run in this order: name, MAC, model, customer id, water unit, total water,
 * registration day. After the last read, compare() checks the device values against the cloud copy
 * and uploads on any difference. The save button writes the name to the device, and the write
 * acknowledgement starts the member and machine uploads and opens Waterside.
 */
package src.filter.eFlow;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Information extends AppCompatActivity{
    FrameLayout information_title, deviceinfo, filterinfoframe, supplierframe, userframe, usernameframe, phonelayout, addressframe, checkframe;
    ImageView infoback, filterimg, infoimg, supplierimg, userimg, contactimg, addressimg, save_view, devinfobackground;
    TextView deiveinfotitle, devinfo, filterinfo, Supplier, suppliername, uesr, address;
    TextView username, contact, contactname;
    EditText filtername, usreditname, addressname;
    AlertDialog alertDialog;
    Thread thread;
    /**
     * Latest cloud responses. mJSONObject is filled by mutiThread and memObject by
     * modmemberThread, while modifyObject is assigned by machineThread, firstThread and
     * upmachineThread alike.
     */
    JSONObject mJSONObject, modifyObject, memObject;
    /**
     * Created in onCreate before any worker thread starts, because every runnable below calls it.
     */
    DeviceTranscation mtranscation;
    /**
     * date receives the parsed registration day in the reg-day branch, and its epoch seconds
     * become add_time.
     */
    Date regtime, date;
    /**
     * msg is one shared field written by several worker threads, so it only holds the status of
     * whichever response was read last.
     */
    String msg, wdevnamehex, add_timedl;
    TextView brand;
    FrameLayout brandframe;
    ImageView brandimg;
    EditText brandname;
    ProgressDialog progressDialog;

    /**
     * Unsuffixed fields hold what was read from the device, and the *dl fields hold the cloud copy
     * that compare() checks them against. The *dl fields stay null until a cloud fetch succeeds,
     * and String.equals(null) is false, so compare() then counts every pair as different and
     * uploads the device values.
     */
    String mac="", mache_code="", ascmache_code="", customer_id="", asccustomer_id="",  water_units="", total_water="", mache_macdl, mache_codedl, customer_iddl, water_unitsdl, total_waterdl, add_time="", bord_codedl, bord_code="";
    String formattedDate, upload_addtime;
    /**
     * Static and rebuilt in each onCreate. Only row 1 of the local store is ever read or updated
     * here.
     */
    static ItemDAO itemDAO;
    static Item item1;

    /**
     * Routes Bluetooth service broadcasts for this screen. Only the disconnect and data-available
     * actions do any work, and the data handler advances the read chain that onCreate starts.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The constant string sits on the left of every equals, so a null action matches no
            // branch and is only logged.
            final String action = intent.getAction();
            Log.e("Ed", "action~~~~~~~~~=" + action);
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                Log.e("Ed", "conneted~~~~~~~~~");

            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)){
                Log.e("Ed", "disconneted~~~~~~~~~");

                // The progress dialog is closed first, so that the warning is not shown beneath a
                // spinner that nothing else would close.
                if(progressDialog != null)progressDialog.dismiss();
                AlertDialog.Builder dialog = new AlertDialog.Builder(Information.this);
                dialog.setTitle(R.string.Warning)
                        .setMessage(R.string.CheckMsg2)
                        .setNeutralButton(R.string.enterShow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // alertDialog is set at the show() call below, and that call has
                                // returned before any click can happen, so the field already
                                // points at this dialog.
                                alertDialog.dismiss();

                                // Blanks the address stored in local row 1 before disconnecting. A
                                // missing row is only logged.
                                if (itemDAO.get(1) != null) {
                                    item1 = itemDAO.get(1);
                                    item1.setAddress("");
                                    itemDAO.updata(item1);
                                }
                                else Log.e("ed","not the first time create DB");
                                CloudParameter.mBluetoothLeService.disconnect();
                                // Both modes are cleared before MainActivity starts.
                                CloudParameter.usermode = false;
                                CloudParameter.Dealermode = false;
                                Intent intent = new Intent();
                                intent.setClass(Information.this, MainActivity.class);
                                startActivity(intent);
                            }
                        });
                // The shown dialog is kept so that its button can dismiss it. Any later dialog
                // overwrites this same field.
                alertDialog = dialog.show();

            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {


            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                Log.e("Ed", "information ACTION_DATA_AVAILABLE~~~~~~~~~");

                    // Only one of these flags is expected to be true at a time, because each
                    // branch clears its own flag before it sets the next one and sends the next
                    // request. The order of the else-if tests therefore matters only if two flags
                    // were ever set together.
                    if (CloudParameter.isreaddev) {
                        // characteristiccld holds the last value the service received. bytesToHex
                        // turns each byte into two characters, so every string offset below is
                        // twice the byte offset: chars 4-6 are byte 2, chars 6-8 are byte 3, the
                        // payload length, and the payload starts at char 8.
                        byte[] data = CloudParameter.characteristiccld.getValue();
                        Log.e("ed", "Accccccccccccc-----Characteristic= " + CloudParameter.bytesToHex(data));
                        final String result = CloudParameter.bytesToHex(data);
                        Log.e("ed", "#########result=" + result);

                        // Byte 2 is checked as a status code, and "04" sends the reply to the
                        // random-name path instead of decoding a payload.
                        if (result.substring(4, 6).equals("04")) {
                            //04 代表裝置名稱沒有設定，隨機指定
                            final String devnewname = CloudParameter.getRandomString();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    filtername.setText(devnewname);
                                    CloudParameter.mache_namecld = devnewname;
                                }
                            });
                            Log.e("ed", "devnewname=" + devnewname);

                        } else {
                            // Decodes a payload whose length comes from byte 3. A length of "05"
                            // gives 5 bytes, so chars 8 to 18 are taken, and those ten hex digits
                            // become five ASCII characters.
                            final String devname = CloudParameter.hexstringtoascii((result.substring(8, 8 + CloudParameter.hex2decimal(result.substring(6, 8)) * 2)).toUpperCase());
                            Log.e("ed", "devname=" + devname);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    filtername.setText(devname);
                                    CloudParameter.mache_namecld = devname;
                                }
                            });
                        }
                        // Cleared before the next request is sent, so that the MAC reply is not
                        // parsed as a name.
                        CloudParameter.isreaddev = false;

                        // Both branches go on to read the MAC. The fast path also marks the cloud
                        // change as an update, and the first-use path sets fastlogin so that the
                        // next visit to this screen takes the fast path in onCreate.
                        if (CloudParameter.fastlogin) {
                                CloudParameter.modify_type = "update";
                                CloudParameter.isreadmacdev = true;
                                BluetoothLeService.sendreadmacdev();
                        } else {
                            CloudParameter.fastlogin = true;
                            Log.e("ed", "進入讀取註冊日期");
                            CloudParameter.isreadmacdev = true;
                            BluetoothLeService.sendreadmacdev();
                        }
                    }
                    else if (CloudParameter.isreadmacdev) {
                        final String result = CloudParameter.bytesToHex(CloudParameter.characteristiccld.getValue());
                        // Unlike the model and customer id, the MAC is kept as uppercase hex text
                        // and is not converted to ASCII.
                        mac = (result.substring(8, 8 + CloudParameter.hex2decimal(result.substring(6, 8)) * 2)).toUpperCase();
                        Log.e("ed", "mac=" + mac);
                        CloudParameter.mache_maccld = mac;

                        CloudParameter.isreadmacdev = false;
                        CloudParameter.isreadmodeldev = true;
                        BluetoothLeService.sendreadmodeldev();

                    }
                    else if (CloudParameter.isreadmodeldev) {
                        byte[] data = CloudParameter.characteristiccld.getValue();
                        Log.e("ed", "Cccccccccccccc-----Characteristic= " + CloudParameter.bytesToHex(data));
                        final String result = CloudParameter.bytesToHex(data);
                        Log.e("ed", "####result.substring=" + result.substring(6, 8));
                        // Byte 3 again gives the payload length in bytes. For example, "08"
                        // selects chars 8 to 24, which is 16 hex digits.
                        int hexlen = CloudParameter.hex2decimal(result.substring(6, 8));
                        Log.e("ed", "####value=" + hexlen);
                        // The raw hex is kept in mache_code. Only the ASCII form is stored in
                        // CloudParameter and compared with mache_codedl.
                        mache_code = result.substring(8, 8 + hexlen * 2);
                        Log.e("ed", "####mache_code=" + mache_code);
                        ascmache_code = CloudParameter.hexstringtoascii(mache_code);
                        Log.e("ed", "####ascmache_code=" + ascmache_code);
                        CloudParameter.codedcld = ascmache_code;

                        CloudParameter.isreadmodeldev = false;
                        CloudParameter.isreadcustiddev = true;
                        BluetoothLeService.sendreadcustiddev();

                    } else if (CloudParameter.isreadcustiddev) {
                        final String result = CloudParameter.bytesToHex(CloudParameter.characteristiccld.getValue());
                        int hexlen = CloudParameter.hex2decimal(result.substring(6, 8));
                        // Same layout as the model read: the length byte selects the payload, and
                        // its ASCII form goes to customer_idcld and compare().
                        customer_id = result.substring(8, 8 + hexlen * 2);
                        asccustomer_id = CloudParameter.hexstringtoascii(customer_id);
                        Log.e("ed", "asccustomer_id=" + asccustomer_id);
                        CloudParameter.customer_idcld = asccustomer_id;

                        CloudParameter.isreadcustiddev = false;
                        CloudParameter.isreadunitdev = true;
                        BluetoothLeService.sendreadunitdev();

                    }
                    else if (CloudParameter.isreadunitdev) {
                        final String result = CloudParameter.bytesToHex(CloudParameter.characteristiccld.getValue());
                        int hexlen = CloudParameter.hex2decimal(result.substring(6, 8));
                        // Uppercased so that it can be matched against the BLE_* constants with
                        // equals.
                        final String water_status = (result.substring(8, 8 + hexlen * 2)).toUpperCase();
                        // Six liter codes select "liter", and any other value falls into the
                        // gallon branch, including a code that matches none of the gallon
                        // constants.
                        if (water_status.equals(CloudParameter.BLE_H12_liter) || water_status.equals(CloudParameter.BLE_H22_liter) || water_status.equals(CloudParameter.BLE_H32_liter)
                                || water_status.equals(CloudParameter.BLE_H34_liter) || water_status.equals(CloudParameter.BLE_H66_liter) || water_status.equals(CloudParameter.BLE_H88_liter))
                        {
                            water_units = "liter";
                            CloudParameter.waterunitscld=water_units;
                            if (water_status.equals(CloudParameter.BLE_H12_liter)) bord_code = "H12";
                            else if(water_status.equals(CloudParameter.BLE_H22_liter))bord_code = "H22";
                            else if(water_status.equals(CloudParameter.BLE_H32_liter))bord_code = "H32";
                            else if(water_status.equals(CloudParameter.BLE_H34_liter))bord_code = "H34";
                            else if(water_status.equals(CloudParameter.BLE_H66_liter))bord_code = "H66";
                            else if(water_status.equals(CloudParameter.BLE_H88_liter))bord_code = "H88";
                        }
                        else {
                            water_units = "gallon";
                            CloudParameter.waterunitscld=water_units;
                            // If no gallon constant matches, bord_code keeps whatever it held
                            // before, which is "" on the first read.
                            if (water_status.equals(CloudParameter.BLE_H12_gallon)) bord_code = "H12";
                            else if(water_status.equals(CloudParameter.BLE_H22_gallon))bord_code = "H22";
                            else if(water_status.equals(CloudParameter.BLE_H32_gallon))bord_code = "H32";
                            else if(water_status.equals(CloudParameter.BLE_H34_gallon))bord_code = "H34";
                            else if(water_status.equals(CloudParameter.BLE_H66_gallon))bord_code = "H66";
                            else if(water_status.equals(CloudParameter.BLE_H88_gallon))bord_code = "H88";
                        }
                        Log.e("ed", "water_units######=" + water_units);
                        Log.e("ed", "bord_code######=" + bord_code);
                        // The board code and water unit are stored together, and both are also
                        // checked in compare().
                        CloudParameter.boardcodecld=bord_code;

                        CloudParameter.isreadunitdev = false;
                        CloudParameter.isreadwaterdev = true;
                        BluetoothLeService.sendreadwaterdev();

                    } else if (CloudParameter.isreadwaterdev) {
                        byte[] data = CloudParameter.characteristiccld.getValue();
                        Log.e("ed", "Fccccccccccccc-----Characteristic= " + CloudParameter.bytesToHex(data));
                        final String result = CloudParameter.bytesToHex(data);

                        int hexlen = CloudParameter.hex2decimal(result.substring(6, 8));
                        // The payload digits are converted by hex2decimal and stored as decimal
                        // text, which is the form total_waterdl is compared in. For example,
                        // "01F4" becomes "500".
                        total_water = result.substring(8, 8 + hexlen * 2);
                        int decimal = CloudParameter.hex2decimal(total_water);
                        total_water = String.valueOf(decimal);
                        CloudParameter.totalwatercld = total_water;

                        CloudParameter.isreadwaterdev = false;
                        CloudParameter.isreadregdaydev = true;
                        BluetoothLeService.sendreadregdaydev();

                    } else if (CloudParameter.isreadregdaydev) {
                        byte[] data = CloudParameter.characteristiccld.getValue();
                        Log.e("ed", "Gccccccccccccc-----Characteristic= " + CloudParameter.bytesToHex(data));
                        final String result = CloudParameter.bytesToHex(data);
                        // Cleared at the start, so both the write branch and the read branch below
                        // leave the chain finished at this step.
                        CloudParameter.isreadregdaydev = false;

                        // A length byte of "ff" means the device holds no registration date, so
                        // the cloud's is written to it, or today's where the cloud holds none.
                        // This test only matches if bytesToHex gives lowercase hex.
                        if (result.substring(6, 8).equals("ff")) {
                            Log.e("ed", "result.substring(6,8).equals(\"ff\")=" + (result.substring(6, 8).equals("ff")));
                            Log.e("ed", "reg_datecld=" + CloudParameter.reg_datecld);
                            //用目前日期當作註冊日寫到裝置
                            DateFormat df = new SimpleDateFormat("yyyyMMdd");
                            String date = df.format(new Date());
                            DateFormat dff = new SimpleDateFormat("yyyy/MM/dd");
                            String datef = dff.format(new Date());
                            Log.e("ed", "date=" + date);
                            Log.e("ed", "datef=" + datef);
                            // Splices today's digits into writregday while keeping the 8-character
                            // header and everything after char 16. The date's decimal digits are
                            // used directly as hex characters, one pair per byte.
                            CloudParameter.writregday = CloudParameter.writregday.substring(0, 8) + date + CloudParameter.writregday.substring(16, CloudParameter.writregday.length());
                            Log.e("ed", "writregday=" + CloudParameter.writregday);

                            // An empty cloud date means this device is new to the cloud: the
                            // record becomes an insert, and today serves as both the registration
                            // and the device date.
                            if (CloudParameter.reg_datecld.equals("")) {
                                CloudParameter.modify_type = "insert";
                                CloudParameter.reg_datecld = datef;
                                CloudParameter.device_datecld = datef;
                                Log.e("ed", "######CloudParameter.reg_datecld=" + CloudParameter.reg_datecld);

                                CloudParameter.iswritregday = true;
                                // The reply to this write arrives in the iswritregday branch,
                                // which only closes the progress dialog. compare() is not reached
                                // on this path.
                                BluetoothLeService.sendwritregday();
                            } else {
                                // The cloud keeps "yyyy/MM/dd", and removing the slashes leaves
                                // the 8 digits that replace today's digits spliced in just above.
                                String regday = CloudParameter.reg_datecld.replace("/", "");
                                Log.e("ed", "regday=" + regday);
                                CloudParameter.modify_type = "update";
                                // The registration date is always written back to the device from
                                // the cloud when the device reports none, so the device ends up
                                // holding the cloud's date.
                                CloudParameter.writregday = CloudParameter.writregday.substring(0, 8) + regday + CloudParameter.writregday.substring(16, CloudParameter.writregday.length());
                                Log.e("ed", "writregday=" + CloudParameter.writregday);
                                CloudParameter.iswritregday = true;
                                BluetoothLeService.sendwritregday();
                            }

                        } else {
                            int hexlen = CloudParameter.hex2decimal(result.substring(6, 8));
                            // Each byte holds two decimal digits, so the hex text reads directly
                            // as yyyyMMdd. The first 4 characters are the year, and the next two
                            // pairs are the month and the day.
                            add_time = result.substring(8, 8 + hexlen * 2);
                            // Two forms are built: the slash form goes to the cloud as
                            // device_datecld, and the dash form is parsed just below.
                            upload_addtime = add_time.substring(0, 4) + "/" + add_time.substring(4, 6) + "/" + add_time.substring(6, 8);
                            CloudParameter.device_datecld = upload_addtime;
                            add_time = add_time.substring(0, 4) + "-" + add_time.substring(4, 6) + "-" + add_time.substring(6, 8);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                date = sdf.parse(add_time);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // SimpleDateFormat uses the default time zone, so this gives seconds
                            // since the epoch at local midnight of that day. compare() checks it
                            // as text against the cloud's add_time.
                            long time = date.getTime() / 1000;
                            add_time = String.valueOf(time);

                            CloudParameter.isreadregdaydev = false;
                            if(progressDialog != null)progressDialog.dismiss();
                            // compare() runs only here, after the last read has filled every
                            // device field it needs.
                            compare();

                        }

                    } else if (CloudParameter.iswritedev) {
                        Log.e("ed", "CloudParameter.iswritedev=" + CloudParameter.iswritedev);
                        //修改裝置名稱成功後才將名稱資料送回 mmu
                        CloudParameter.iswritedev = false;
                        Log.e("ed", "Wccccccccccccc-----Characteristic= " + CloudParameter.bytesToHex(CloudParameter.characteristiccld.getValue()));
                        // The edit boxes are copied into CloudParameter again at this point,
                        // because the user may have changed them after pressing save.
                        if (CloudParameter.isInternetWorking(getApplicationContext())) {
                            CloudParameter.mache_namecld = filtername.getText().toString();
                            CloudParameter.suppliercld = suppliername.getText().toString();
                            CloudParameter.namecld = usreditname.getText().toString();
                            CloudParameter.phonecld = contactname.getText().toString();
                            CloudParameter.addresscld = addressname.getText().toString();
                            Log.e("ed", "usreditname.getText().toString()=" + usreditname.getText().toString());

                            // Row 1 keeps the user name locally. A missing row only writes a log
                            // line.
                            if (itemDAO.get(1) != null) {
                                Log.e("ed", "#######itemDAO.get(1) != null");
                                item1 = itemDAO.get(1);
                                item1.setUsernameDb(usreditname.getText().toString());
                                itemDAO.updata(item1);
                            } else {
                                Log.e("ed", "#######itemDAO.get(1) == null");
                            }
                            // Both uploads start at once, and Waterside starts without waiting
                            // for them.
                            thread = new Thread(modmemberThread);
                            thread.start();

                            thread = new Thread(upmachineThread);
                            thread.start();

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(Information.this);
                                    dialog.setMessage(R.string.Error)
                                            .setNeutralButton(R.string.Connectfail, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    alertDialog.dismiss();
                                                }
                                            });
                                    alertDialog = dialog.show();
                                }
                            });
                        }
                        Log.e("ed", "4444 Enter Waterside.class");

                        // Waterside opens whether or not the network was up and the uploads were
                        // started.
                        Intent intent1 = new Intent();
                        intent1.setClass(Information.this, Waterside.class);
                        startActivity(intent1);
                    } else if (CloudParameter.iswritregday) {
                        Log.e("ed", "CloudParameter.iswritregday~~~~~~~");
                        Log.e("ed", "Hccccccccccccc-----Characteristic= " + CloudParameter.bytesToHex(CloudParameter.characteristiccld.getValue()));
                        CloudParameter.iswritregday = false;
                        if(progressDialog != null)progressDialog.dismiss();

                    }
                }

        }
    };

    /**
     * Fetches the member record on a worker thread, copies it into CloudParameter and the edit
     * boxes, and makes the boxes read-only when the account has no rights to modify.
     */
    private Runnable mutiThread = new Runnable() {
        @Override
        public void run() {

            // A blocking network call, which is why this body is run through a Thread and never
            // directly on the UI thread.
            mJSONObject = mtranscation.User_get_member_order(getApplicationContext());
            Log.e("ed", "mJSONObject=" + mJSONObject);
            if (mJSONObject != null) {
                try {
                    msg = mJSONObject.getString("msg");

                    if (msg.equals("success")) {
                        // JSONObject.get throws JSONException for a missing key. Fields assigned
                        // before that key keep their new values, and the rest, the view update and
                        // the permission check are all skipped.
                        CloudParameter.mache_maccld = mJSONObject.getJSONObject("data").get("mache_mac").toString();
                        CloudParameter.mache_namecld = mJSONObject.getJSONObject("data").get("mache_name").toString();
                        CloudParameter.brandcld = mJSONObject.getJSONObject("data").get("brand").toString();
                        CloudParameter.suppliercld = mJSONObject.getJSONObject("data").get("supplier").toString();
                        CloudParameter.namecld = mJSONObject.getJSONObject("data").get("name").toString();
                        CloudParameter.phonecld = mJSONObject.getJSONObject("data").get("phone").toString();
                        CloudParameter.reg_datecld = mJSONObject.getJSONObject("data").get("reg_date").toString();
                        CloudParameter.addresscld = mJSONObject.getJSONObject("data").get("address").toString();
                        CloudParameter.limitscld = mJSONObject.getJSONObject("data").get("limits").toString();
                        // Posted to the UI thread, because views may only be changed from there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                suppliername.setText(CloudParameter.suppliercld);
                                usreditname.setText(CloudParameter.namecld);
                                contactname.setText(CloudParameter.phonecld);
                                addressname.setText(CloudParameter.addresscld);
                            }
                        });
                        Log.e("ed", "data=" + mJSONObject.getString("data"));
                        Log.e("ed", "emailcld=" + mJSONObject.getJSONObject("data").get("email"));
                        Log.e("ed", "mache_maccld=" + mJSONObject.getJSONObject("data").get("mache_mac"));
                        Log.e("ed", "mache_namecld=" + mJSONObject.getJSONObject("data").get("mache_name"));
                        Log.e("ed", "suppliercld=" + mJSONObject.getJSONObject("data").get("supplier"));
                        Log.e("ed", "namecld=" + mJSONObject.getJSONObject("data").get("name"));
                        Log.e("ed", "phonecld=" + mJSONObject.getJSONObject("data").get("phone"));
                        Log.e("ed", "reg_datecld=" + mJSONObject.getJSONObject("data").get("reg_date"));
                        Log.e("ed", "addresscld=" + mJSONObject.getJSONObject("data").get("address"));
                        Log.e("ed", "limitscld=" + mJSONObject.getJSONObject("data").get("limits"));
                        // The permission flag is compared as text, so only the exact string
                        // "false" locks the form.
                        if (CloudParameter.limitscld.equals("false")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(Information.this);
                                    dialog.setMessage("此帳號不具修改權限")
                                            .setNeutralButton("確認", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    alertDialog.dismiss();
                                                }
                                            });
                                    alertDialog = dialog.show();

                                    // Clearing both focus flags stops the keyboard from opening on
                                    // the five edit boxes. The save button stays clickable.
                                    filtername.setFocusable(false);
                                    filtername.setFocusableInTouchMode(false);
                                    suppliername.setFocusable(false);
                                    suppliername.setFocusableInTouchMode(false);
                                    usreditname.setFocusable(false);
                                    usreditname.setFocusableInTouchMode(false);
                                    contactname.setFocusable(false);
                                    contactname.setFocusableInTouchMode(false);
                                    addressname.setFocusable(false);
                                    addressname.setFocusableInTouchMode(false);
                                }
                            });
                        }
                    }
                    Log.e("ed", "msg = " + msg);
                } catch (JSONException ex) {
                    Log.e("ed", "ex = " + ex);
                }
            }
        }
    };

    /**
     * Fetches the cloud machine record and keeps its fields in the *dl strings that compare()
     * reads. A null response or a status other than "success" leaves them unchanged.
     */
    private Runnable machineThread = new Runnable() {
        @Override
        public void run() {
            modifyObject = mtranscation.User_get_mache(getApplicationContext());

            if (modifyObject != null) {
                try {
                    msg = modifyObject.getString("msg");
                    if (msg.equals("success")) {
                        Log.e("ed", "User_get_mache modifyObject=" + modifyObject);
                        // get() on a missing key throws and skips every later field, so a partial
                        // response can leave some *dl values null.
                        mache_macdl = modifyObject.getJSONObject("data").get("mache_mac").toString();
                        mache_codedl = modifyObject.getJSONObject("data").get("mache_code").toString();
                        customer_iddl = modifyObject.getJSONObject("data").get("customer_id").toString();
                        water_unitsdl = modifyObject.getJSONObject("data").get("water_units").toString();
                        total_waterdl = modifyObject.getJSONObject("data").get("total_water").toString();
                        bord_codedl = modifyObject.getJSONObject("data").get("bord_code").toString();
                        add_timedl = modifyObject.getJSONObject("data").get("add_time").toString();
                        Date date = new Date(Long.parseLong(add_timedl) * 1000);
                    } else {
                        Log.e("ed", "modifyObject 67890");
                    }
                    Log.e("ed", "msg = " + msg);

                } catch (JSONException ex) {
                    Log.e("ed", "ex = " + ex);
                }
            }
        }
    };

    /**
     * Uploads the machine record after CloudParameter has been updated. The reply is only logged,
     * and a null response returns silently.
     */
    private Runnable upmachineThread = new Runnable() {
        @Override
        public void run() {
            modifyObject = mtranscation.User_set_mache(getApplicationContext());
            if (modifyObject == null) return;
            try {
                msg = modifyObject.getString("msg");
                if (msg.equals("success")) {
                    Log.e("ed", "User_set_mache modifyObject=" + modifyObject);
                } else {
                    Log.e("ed", "modifyObject 67890");
                }
                Log.e("ed", "msg = " + msg);

            } catch (JSONException ex) {
                Log.e("ed", "ex = " + ex);
            }
        }
    };

    /**
     * Uploads the member details once the device has accepted the new name. Success closes the
     * save progress dialog, and a failure shows the server's message.
     */
    private Runnable modmemberThread = new Runnable() {
        @Override
        public void run() {
            memObject = mtranscation.User_modify_member(getApplicationContext());
            if (memObject != null) {
                try {
                    // A final local rather than the shared msg field, so that the Runnable below
                    // can capture it and show this response's text.
                    final String msg = memObject.getString("msg");
                    if (msg.equals("success")) {
                        Log.e("ed", "User_set_modmemberThread modifyObject=" + memObject);
                        if(progressDialog!=null)progressDialog.dismiss();
                    } else {
                        Log.e("ed", "modifyObject 67890");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                AlertDialog.Builder dialog = new AlertDialog.Builder(Information.this);
                                dialog.setMessage(msg)
                                        .setNeutralButton("確認", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                alertDialog.dismiss();
                                            }
                                        });
                                alertDialog = dialog.show();
                            }
                        });
                    }
                    Log.e("ed", "msg = " + msg);

                } catch (JSONException ex) {
                    Log.e("ed", "ex = " + ex);
                }
            }
        }
    };

    /**
     * The first-use version of machineThread. It fills the same *dl fields.
     */
    private Runnable firstThread = new Runnable() {
        @Override
        public void run() {
            // Unlike machineThread, this returns at once on a null response.
            modifyObject = mtranscation.User_get_mache(getApplicationContext());
            if (modifyObject == null) return;
            try {
                msg = modifyObject.getString("msg");
                if (msg.equals("success")) {
                    Log.e("ed", "User_get_mache modifyObject=" + modifyObject);
                    mache_macdl = modifyObject.getJSONObject("data").get("mache_mac").toString();
                    mache_codedl = modifyObject.getJSONObject("data").get("mache_code").toString();
                    customer_iddl = modifyObject.getJSONObject("data").get("customer_id").toString();
                    water_unitsdl = modifyObject.getJSONObject("data").get("water_units").toString();
                    total_waterdl = modifyObject.getJSONObject("data").get("total_water").toString();
                    bord_codedl = modifyObject.getJSONObject("data").get("bord_code").toString();
                    add_timedl = modifyObject.getJSONObject("data").get("add_time").toString();

                } else {
                    Log.e("ed", "modifyObject 67890");
                }
                Log.e("ed", "msg = " + msg);

            } catch (JSONException ex) {
                Log.e("ed", "ex = " + ex);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information);
        // Must exist before any click or broadcast handler calls itemDAO.get(1).
        itemDAO = new ItemDAO(getApplicationContext());

        Log.e("ed", " mailcldcreate create create createe=" + CloudParameter.emailcld);
        information_title = findViewById(R.id.information_title);
        infoback = findViewById(R.id.infoback);
        deiveinfotitle = findViewById(R.id.infotitle);
        devinfo = findViewById(R.id.devinfo);
        deviceinfo = findViewById(R.id.deviceinfo);
        filterinfo = findViewById(R.id.filterinfo);
        filtername = findViewById(R.id.filtername);
        filterinfoframe = findViewById(R.id.filterinfoframe);
        filterimg = findViewById(R.id.filterimg);
        Supplier = findViewById(R.id.Supplier);
        suppliername = findViewById(R.id.suppliername);
        supplierframe = findViewById(R.id.supplierframe);
        supplierimg = findViewById(R.id.supplierimg);
        uesr = findViewById(R.id.uesr);
        username = findViewById(R.id.username);
        userframe = findViewById(R.id.userframe);
        usernameframe = findViewById(R.id.usernameframe);
        userimg = findViewById(R.id.userimg);
        usreditname = findViewById(R.id.usreditname);
        contact = findViewById(R.id.contact);
        phonelayout = findViewById(R.id.phonelayout);
        contactimg = findViewById(R.id.contactimg);
        contactname = findViewById(R.id.contactname);
        address = findViewById(R.id.address);
        addressframe = findViewById(R.id.addressframe);
        addressimg = findViewById(R.id.addressimg);
        addressname = findViewById(R.id.addressname);
        checkframe = findViewById(R.id.checkframe);
        save_view = findViewById(R.id.save_view);

        // Created before the worker threads at the end of onCreate start, because they call it.
        mtranscation = new DeviceTranscation();

        // Text size is derived from 3% of the screen width and height. For example, a 1080x1920
        // screen passes 32 and 57.
        float textsize1 = CloudParameter.SetTextSize("text", (int) (Commomparms.screen_width*0.03), (int) (Commomparms.screen_hight*0.03));
        deiveinfotitle.setTextSize(textsize1);
        devinfo.setTextSize(textsize1);
        filterinfo.setTextSize(textsize1);
        filtername.setTextSize(textsize1);
        Supplier.setTextSize(textsize1);
        suppliername.setTextSize(textsize1);
        uesr.setTextSize(textsize1);
        username.setTextSize(textsize1);
        contact.setTextSize(textsize1);
        contactname.setTextSize(textsize1);
        address.setTextSize(textsize1);
        addressname.setTextSize(textsize1);
        usreditname.setTextSize(textsize1);

        FrameLayout.LayoutParams FLayoutParams;
        double tmpdoublew, tmpdoubleh;
        LinearLayout.LayoutParams LLayoutParams;

        //information title
        tmpdoublew = (Commomparms.screen_width * 1);
        tmpdoubleh = (Commomparms.screen_hight * 0.098);
        // The params object is changed in place and then set again, so that the view picks up the
        // new size.
        ViewGroup.LayoutParams lp = information_title.getLayoutParams();
        lp.height = (int) tmpdoubleh;
        information_title.setLayoutParams(lp);

        //infoback
        tmpdoublew = (Commomparms.screen_hight * 0.049);
        lp = infoback.getLayoutParams();
        lp.width = lp.height = (int) tmpdoublew;
        infoback.setLayoutParams(lp);

        tmpdoublew = (Commomparms.screen_width * 0.033);
        tmpdoubleh = (Commomparms.screen_hight * 0.035);
        ViewGroup.MarginLayoutParams margin;
        // Margins are set on a copy of the current params, which keeps their width and height.
        // FrameLayout.LayoutParams is used here and LinearLayout.LayoutParams further down, and
        // the type has to suit the view's parent container.
        margin = new ViewGroup.MarginLayoutParams(infoback.getLayoutParams());
        margin.setMargins((int)tmpdoublew,(int)tmpdoubleh, margin.rightMargin, margin.bottomMargin);
        FLayoutParams = new FrameLayout.LayoutParams(margin);
        // Without an explicit gravity, FrameLayout.LayoutParams would use its default placement
        // instead of the left edge.
        FLayoutParams.gravity = Gravity.LEFT;
        infoback.setLayoutParams(FLayoutParams);

        tmpdoubleh = (Commomparms.screen_hight * 0.069);
        lp = deviceinfo.getLayoutParams();
        lp.height = (int) tmpdoubleh;
        deviceinfo.setLayoutParams(lp);

        tmpdoubleh = (Commomparms.screen_hight * 0.022);
        tmpdoublew = (Commomparms.screen_width * 0.073);
        margin = new ViewGroup.MarginLayoutParams(devinfo.getLayoutParams());
        margin.setMargins((int) tmpdoublew,(int)tmpdoubleh, margin.rightMargin, margin.bottomMargin);
        FLayoutParams = new FrameLayout.LayoutParams(margin);
        devinfo.setLayoutParams(FLayoutParams);

        tmpdoubleh = (Commomparms.screen_hight * 0.022);
        tmpdoublew = (Commomparms.screen_width * 0.073);
        margin = new ViewGroup.MarginLayoutParams(filterinfo.getLayoutParams());
        margin.setMargins((int) tmpdoublew,(int)tmpdoubleh, margin.rightMargin, margin.bottomMargin);
        LLayoutParams = new LinearLayout.LayoutParams(margin);
        filterinfo.setLayoutParams(LLayoutParams);

        tmpdoubleh = (Commomparms.screen_hight * 0.016);
        tmpdoublew = (Commomparms.screen_width * 0.053);
        margin = new ViewGroup.MarginLayoutParams(filterinfoframe.getLayoutParams());
        margin.setMargins((int) tmpdoublew,(int)tmpdoubleh, margin.rightMargin, margin.bottomMargin);
        LLayoutParams = new LinearLayout.LayoutParams(margin);
        filterinfoframe.setLayoutParams(LLayoutParams);

        tmpdoublew = (Commomparms.screen_width * 0.894);
        lp = filterimg.getLayoutParams();
        lp.width = (int) tmpdoublew;
        filterimg.setLayoutParams(lp);

        // The width is set first, and the margin copy made just after carries that width into the
        // new params.
        lp = filtername.getLayoutParams();
        lp.width = (int) tmpdoublew;
        filtername.setLayoutParams(lp);
        tmpdoublew = (Commomparms.screen_width * 0.025);
        margin = new ViewGroup.MarginLayoutParams(filtername.getLayoutParams());
        margin.setMargins((int) tmpdoublew, margin.topMargin, margin.rightMargin, margin.bottomMargin);
        FLayoutParams = new FrameLayout.LayoutParams(margin);
        filtername.setLayoutParams(FLayoutParams);

        tmpdoubleh = (Commomparms.screen_hight * 0.027);
        tmpdoublew = (Commomparms.screen_width * 0.073);
        margin = new ViewGroup.MarginLayoutParams(Supplier.getLayoutParams());
        margin.setMargins((int) tmpdoublew,(int)tmpdoubleh, margin.rightMargin, margin.bottomMargin);
        LLayoutParams = new LinearLayout.LayoutParams(margin);
        Supplier.setLayoutParams(LLayoutParams);

        tmpdoubleh = (Commomparms.screen_hight * 0.016);
        tmpdoublew = (Commomparms.screen_width * 0.053);
        margin = new ViewGroup.MarginLayoutParams(supplierframe.getLayoutParams());
        margin.setMargins((int) tmpdoublew,(int)tmpdoubleh, margin.rightMargin, margin.bottomMargin);
        LLayoutParams = new LinearLayout.LayoutParams(margin);
        supplierframe.setLayoutParams(LLayoutParams);

        tmpdoublew = (Commomparms.screen_width * 0.894);
        lp = supplierimg.getLayoutParams();
        lp.width = (int) tmpdoublew;
        supplierimg.setLayoutParams(lp);

        lp = suppliername.getLayoutParams();
        lp.width = (int) tmpdoublew;
        suppliername.setLayoutParams(lp);
        tmpdoublew = (Commomparms.screen_width * 0.025);
        margin = new ViewGroup.MarginLayoutParams(suppliername.getLayoutParams());
        margin.setMargins((int) tmpdoublew, margin.topMargin, margin.rightMargin, margin.bottomMargin);
        FLayoutParams = new FrameLayout.LayoutParams(margin);
        suppliername.setLayoutParams(FLayoutParams);

        // tmpdoublew is reused here as a height of 6.9% of the screen height.
        tmpdoublew = (Commomparms.screen_hight * 0.069);
        lp = userframe.getLayoutParams();
        lp.height = (int) tmpdoublew;
        userframe.setLayoutParams(lp);

        tmpdoublew = (Commomparms.screen_width * 0.073);
        margin = new ViewGroup.MarginLayoutParams(uesr.getLayoutParams());
        margin.setMargins((int) tmpdoublew, margin.topMargin, margin.rightMargin, margin.bottomMargin);
        FLayoutParams = new FrameLayout.LayoutParams(margin);
        FLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        uesr.setLayoutParams(FLayoutParams);

        tmpdoubleh = (Commomparms.screen_hight * 0.027);
        tmpdoublew = (Commomparms.screen_width * 0.073);
        margin = new ViewGroup.MarginLayoutParams(username.getLayoutParams());
        margin.setMargins((int) tmpdoublew,(int)tmpdoubleh, margin.rightMargin, margin.bottomMargin);
        LLayoutParams = new LinearLayout.LayoutParams(margin);
        username.setLayoutParams(LLayoutParams);

        tmpdoubleh = (Commomparms.screen_hight * 0.016);
        tmpdoublew = (Commomparms.screen_width * 0.053);
        margin = new ViewGroup.MarginLayoutParams(usernameframe.getLayoutParams());
        margin.setMargins((int) tmpdoublew,(int)tmpdoubleh, margin.rightMargin, margin.bottomMargin);
        LLayoutParams = new LinearLayout.LayoutParams(margin);
        usernameframe.setLayoutParams(LLayoutParams);


        tmpdoublew = (Commomparms.screen_width * 0.894);
        lp = userimg.getLayoutParams();
        lp.width = (int) tmpdoublew;
        userimg.setLayoutParams(lp);

        lp = usreditname.getLayoutParams();
        lp.width = (int) tmpdoublew;
        usreditname.setLayoutParams(lp);
        tmpdoublew = (Commomparms.screen_width * 0.025);
        margin = new ViewGroup.MarginLayoutParams(usreditname.getLayoutParams());
        margin.setMargins((int) tmpdoublew, margin.topMargin, margin.rightMargin, margin.bottomMargin);
        FLayoutParams = new FrameLayout.LayoutParams(margin);
        usreditname.setLayoutParams(FLayoutParams);

        tmpdoubleh = (Commomparms.screen_hight * 0.027);
        tmpdoublew = (Commomparms.screen_width * 0.073);
        margin = new ViewGroup.MarginLayoutParams(contact.getLayoutParams());
        margin.setMargins((int) tmpdoublew,(int)tmpdoubleh, margin.rightMargin, margin.bottomMargin);
        LLayoutParams = new LinearLayout.LayoutParams(margin);
        contact.setLayoutParams(LLayoutParams);

        tmpdoubleh = (Commomparms.screen_hight * 0.016);
        tmpdoublew = (Commomparms.screen_width * 0.053);
        margin = new ViewGroup.MarginLayoutParams(phonelayout.getLayoutParams());
        margin.setMargins((int) tmpdoublew,(int)tmpdoubleh, margin.rightMargin, margin.bottomMargin);
        LLayoutParams = new LinearLayout.LayoutParams(margin);
        phonelayout.setLayoutParams(LLayoutParams);

        tmpdoublew = (Commomparms.screen_width * 0.894);
        lp = contactimg.getLayoutParams();
        lp.width = (int) tmpdoublew;
        contactimg.setLayoutParams(lp);

        lp = contactname.getLayoutParams();
        lp.width = (int) tmpdoublew;
        contactname.setLayoutParams(lp);
        tmpdoublew = (Commomparms.screen_width * 0.025);
        margin = new ViewGroup.MarginLayoutParams(contactname.getLayoutParams());
        margin.setMargins((int) tmpdoublew, margin.topMargin, margin.rightMargin, margin.bottomMargin);
        FLayoutParams = new FrameLayout.LayoutParams(margin);
        contactname.setLayoutParams(FLayoutParams);

        tmpdoubleh = (Commomparms.screen_hight * 0.027);
        tmpdoublew = (Commomparms.screen_width * 0.073);
        margin = new ViewGroup.MarginLayoutParams(address.getLayoutParams());
        margin.setMargins((int) tmpdoublew,(int)tmpdoubleh, margin.rightMargin, margin.bottomMargin);
        LLayoutParams = new LinearLayout.LayoutParams(margin);
        address.setLayoutParams(LLayoutParams);

        tmpdoublew = (Commomparms.screen_width * 0.894);
        lp = addressimg.getLayoutParams();
        lp.width = (int) tmpdoublew;
        addressimg.setLayoutParams(lp);

        tmpdoubleh = (Commomparms.screen_hight * 0.016);
        tmpdoublew = (Commomparms.screen_width * 0.053);
        margin = new ViewGroup.MarginLayoutParams(addressframe.getLayoutParams());
        margin.setMargins((int) tmpdoublew,(int)tmpdoubleh, margin.rightMargin, margin.bottomMargin);
        LLayoutParams = new LinearLayout.LayoutParams(margin);
        addressframe.setLayoutParams(LLayoutParams);

        tmpdoublew = (Commomparms.screen_width * 0.894);
        lp = addressname.getLayoutParams();
        lp.width = (int) tmpdoublew;
        addressname.setLayoutParams(lp);
        tmpdoublew = (Commomparms.screen_width * 0.025);
        margin = new ViewGroup.MarginLayoutParams(addressname.getLayoutParams());
        margin.setMargins((int) tmpdoublew, margin.topMargin, margin.rightMargin, margin.bottomMargin);
        FLayoutParams = new FrameLayout.LayoutParams(margin);
        addressname.setLayoutParams(FLayoutParams);

        //Check
        tmpdoublew = (Commomparms.screen_hight * 0.107);
        lp = checkframe.getLayoutParams();
        lp.height = (int) tmpdoublew;
        checkframe.setLayoutParams(lp);

        tmpdoublew = (Commomparms.screen_width * 0.894);
        tmpdoubleh = (Commomparms.screen_hight * 1);
        lp = save_view.getLayoutParams();
        lp.width = (int) tmpdoublew;
        save_view.setLayoutParams(lp);

        // Save: hides the keyboard, puts the edited name into the device write command, sends it
        // and shows a progress dialog. The cloud uploads wait for the device's acknowledgement in
        // the iswritedev branch.
        checkframe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("ed", "111CloudParameter.reg_datecld)=" + CloudParameter.reg_datecld);
                InputMethodManager manager = (InputMethodManager) Information.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null)
                    manager.hideSoftInputFromWindow(Information.this.getWindow().getDecorView().getWindowToken(), 0);

                CloudParameter.mache_namecld = filtername.getText().toString();
                // Each ASCII character becomes two hex digits. "ABC" gives "414243", so the length
                // is 6/2 = 3, which is written as "3" and padded to "03".
                wdevnamehex = CloudParameter.asciiToHex(filtername.getText().toString());
                Log.e("ed", "wdevnamehex=" + wdevnamehex);

                String uplengthhex = (Integer.toHexString((wdevnamehex.length())/2));
                Log.e("ed", "######uplengthhex=" + uplengthhex);
                if (uplengthhex.length() < 2) uplengthhex = "0" + uplengthhex;

                // 將長度與名稱寫入 writedev 指令
                StringBuffer str1 = new StringBuffer(CloudParameter.writedev);
                // Chars 6-8 take the length byte and the name hex goes from char 8 onward.
                // StringBuffer.replace lengthens the buffer if the name runs past its end.
                str1.replace(6, 8, uplengthhex);
                str1.replace(8, wdevnamehex.length()+8, wdevnamehex);
                // Stored back into the static template, so the next save edits the command as left
                // by this one.
                CloudParameter.writedev = str1.toString();
                Log.e("ed", "CloudParameter.writedev=" + CloudParameter.writedev);

                // The flag is set before the send, so that the reply is routed to the iswritedev
                // branch and not to another step.
                CloudParameter.iswritedev = true;
                CloudParameter.mBluetoothLeService.sendnotify();

                // Closed again by modmemberThread on success or by the disconnect handler.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog = ProgressDialog.show(Information.this, getApplicationContext().getResources().getString(R.string.wait),
                                getApplicationContext().getResources().getString(R.string.cnt), true);
                    }
                });

                Log.e("ed", "222CloudParameter.reg_datecld)=" + CloudParameter.reg_datecld);
                Log.e("ed", "222CloudParameter.limitscld=" + CloudParameter.limitscld);
                // Online, this copies the boxes into CloudParameter and saves the user name in
                // local row 1. Offline, it only shows an error, but the device write above has
                // already been sent.
                if(CloudParameter.isInternetWorking(getApplicationContext())) {
                    CloudParameter.mache_namecld = filtername.getText().toString();
                    CloudParameter.suppliercld = suppliername.getText().toString();
                    CloudParameter.namecld = usreditname.getText().toString();
                    CloudParameter.phonecld = contactname.getText().toString();
                    CloudParameter.addresscld = addressname.getText().toString();
                    Log.e("ed", "usreditname.getText().toString()=" + usreditname.getText().toString());

                    if (itemDAO.get(1) != null) {
                        Log.e("ed", "#######itemDAO.get(1) != null");
                        item1 = itemDAO.get(1);
                        item1.setUsernameDb(usreditname.getText().toString());
                        itemDAO.updata(item1);
                    } else {
                        Log.e("ed", "#######itemDAO.get(1) == null");
                    }
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(Information.this);
                            dialog.setMessage(R.string.Error)
                                    .setNeutralButton(R.string.Connectfail, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            alertDialog.dismiss();
                                        }
                                    });
                            alertDialog = dialog.show();
                        }
                    });
                }
                Log.e("ed", "up up up up up up up up up up up up ");

            }
        });

        infoback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Information.this.onBackPressed();
            }
        });

        // The two fetches check connectivity on their own. Offline, two error dialogs appear, and
        // alertDialog then refers only to the second one.
        if (CloudParameter.isInternetWorking(getApplicationContext())) {
            thread = new Thread(mutiThread);
            thread.start();
            Log.e("ed", "mmmmmmmmmmmmmmm");
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Information.this);
                    dialog.setMessage(R.string.Error)
                            .setNeutralButton(R.string.Connectfail, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                    alertDialog = dialog.show();
                }
            });
        }
        if (CloudParameter.isInternetWorking(getApplicationContext())) {
            Log.e("ed", "aaaaaaaaaaa");
            thread = new Thread(machineThread);
            thread.start();
            Log.e("ed", "bbbbbbbbbbb");
            Log.e("ed", "nnnnnnnnnnnnnnnnn");
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Information.this);
                    dialog.setMessage(R.string.Error)
                            .setNeutralButton(R.string.Connectfail, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                    alertDialog = dialog.show();
                }
            });
        }
//讀取裝置資訊
        Log.e("ed","開始讀取裝置資訊-----------------------");
        // Both paths start the read chain with the name read. The first-use path shows no progress
        // dialog and also starts firstThread, which fetches the same machine record a second time
        // alongside machineThread.
        if (CloudParameter.fastlogin) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = ProgressDialog.show(Information.this, getApplicationContext().getResources().getString(R.string.wait),
                            getApplicationContext().getResources().getString(R.string.cnt), true);
                }
            });
            // The flag is set before the request, so that the first data-available broadcast is
            // handled as the name reply.
            CloudParameter.isreaddev = true;
            BluetoothLeService.sendreaddev();

        } else {
            Log.e("ed", "not fast login, first used~~~~~~~~~~~~~~");
            Log.e("ed", "aaaaaaaaaaa");
            thread = new Thread(firstThread);
            thread.start();
            Log.e("ed", "bbbbbbbbbbb");
            CloudParameter.isreaddev = true;
            BluetoothLeService.sendreaddev();
        }

        Log.e("ed","=======================");

    }

    /**
     * Logs both value sets, logs each field that differs, and if any field differs copies the
     * device values into CloudParameter and uploads them. For example, a device total of "500"
     * against a cloud "480" triggers the upload.
     */
    public void compare() {

        Log.e("ed", "mache_macdl=" + mache_macdl);
        Log.e("ed", "mache_codedl=" + mache_codedl);
        Log.e("ed", "customer_iddl=" + customer_iddl);
        Log.e("ed", "water_unitsdl=" + water_unitsdl);
        Log.e("ed", "total_waterdl=" + total_waterdl);
        Log.e("ed", "bord_codedl=" + bord_codedl);
        Log.e("ed", "add_timedl=" + add_timedl);

        Log.e("ed", "###########compare");
        Log.e("ed", "mac=" + mac);
        Log.e("ed", "ascmache_code=" + ascmache_code);
        Log.e("ed", "asccustomer_id=" + asccustomer_id);
        Log.e("ed", "water_units=" + water_units);
        Log.e("ed", "total_water=" + total_water);
        Log.e("ed", "bord_code=" + bord_code);
        Log.e("ed", "add_time=" + add_time);

        // These checks only log. The upload decision is taken by the combined test below.
        if (!mac.equals(mache_macdl)) {
            Log.e("ed", "mac differnt");
        }
        if (!ascmache_code.equals(mache_codedl)) {
            Log.e("ed", "ascmache_code differnt");
        }
        if (!asccustomer_id.equals(customer_iddl)) {
            Log.e("ed", "asccustomer_id differnt");
        }
        if (!water_units.equals(water_unitsdl)) {
            Log.e("ed", "water_units differnt");
        }
        if (!total_water.equals(total_waterdl)) {
            Log.e("ed", "total_water differnt");
        }
        if (!bord_code.equals(bord_codedl)) {
            Log.e("ed", "bord_code differnt");
        }
        if (!add_time.equals(add_timedl)) {
            Log.e("ed", "add_time differnt");
        }

        // Mismatches in all seven fields are tested together, so one mismatch is enough to upload
        // the whole set of device values.
        if (!mac.equals(mache_macdl) || !ascmache_code.equals(mache_codedl) || !asccustomer_id.equals(customer_iddl) || !water_units.equals(water_unitsdl)
                || !total_water.equals(total_waterdl) || !bord_code.equals(bord_codedl) || !add_time.equals(add_timedl)) {
            CloudParameter.mache_maccld = mac;
            CloudParameter.codedcld = ascmache_code;
            CloudParameter.customer_idcld = asccustomer_id;
            CloudParameter.waterunitscld = water_units;
            CloudParameter.totalwatercld = total_water;
            CloudParameter.boardcodecld = bord_code;
            // The slash form built during the reg-day read is used here, not the epoch-seconds
            // add_time that was compared.
            CloudParameter.device_datecld = upload_addtime;
            // Connectivity is checked again, because the read chain can finish long after
            // onCreate's check.
            if (CloudParameter.isInternetWorking(getApplicationContext())) {
                thread = new Thread(upmachineThread);
                thread.start();
                Log.e("ed", "ooooooooooooooo");
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(Information.this);
                        dialog.setMessage(R.string.Error)
                                .setNeutralButton(R.string.Connectfail, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                    }
                                });
                        alertDialog = dialog.show();
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and released on every pause, however this screen is left.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration made in onResume, so that a paused screen handles no broadcasts
        // and the receiver is never registered twice.
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Lists the same four action strings that mGattUpdateReceiver compares against. An action left
     * out here would never reach the receiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }
}
