/*
 * Shows the connected filter's remaining water as text and as the fill level of the wave, and
 * saves each complete reading to the local record table. On every resume it registers for the GATT
 * broadcasts, sets isreadunitdev and sends the unit request. Each ACTION_DATA_AVAILABLE then moves
 * the chain one step, and the last step sets the level to remaining divided by total. onPause
 * cancels the wave and unregisters the receiver, so a reply that comes while paused is not handled
 * and that step's flag stays set.
 */
package src.filter.eFlow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * The water screen of the connected device: its name, the wave of FragmentMainwater at remaining /
 * total water, and a bottom panel with the entries to Information and Recordlist. Each resume
 * reads unit, total and remaining water from the device and stores the reading as a RecordItem.
 */
public class Waterside extends AppCompatActivity {
    TextView devname, remainwater;
    FragmentMainwater fragmentMainwater;
    /**
     * Static and replaced by each onCreate; the receiver inserts readings through it.
     */
    static RecordItemDAO recordItemDAO;
    /**
     * These values are kept between broadcasts because the last step needs the unit and total read
     * by the earlier ones.
     */
    String unit = "", total_water = "";

    /**
     * The read chain runs unit, total water, remaining water; each branch clears its own flag, sets
     * the next one and sends the next request, as in Information.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!"com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(intent.getAction())) {
                return;
            }
            // The flags are set one at a time, so each reply runs at most one branch. A reply that
            // comes when no flag is set is ignored.
            if (CloudParameter.isreadunitdev) {
                // A payload equal to any of the six liter codes means liter. Any other payload,
                // including an unknown code, is taken as gallon.
                boolean liter = Arrays.asList(CloudParameter.BLE_H12_liter, CloudParameter.BLE_H22_liter, CloudParameter.BLE_H32_liter,
                        CloudParameter.BLE_H34_liter, CloudParameter.BLE_H66_liter, CloudParameter.BLE_H88_liter).contains(payload());
                CloudParameter.waterunitscld = liter ? "liter" : "gallon";
                unit = getString(liter ? R.string.liter : R.string.gallon);
                CloudParameter.isreadunitdev = false;
                CloudParameter.isreadwaterdev = true;
                BluetoothLeService.sendreadwaterdev();
            } else if (CloudParameter.isreadwaterdev) {
                // This branch's reply is kept as the total, which is the divisor of the level in
                // the last branch.
                total_water = String.valueOf(CloudParameter.hex2decimal(payload()));
                CloudParameter.totalwatercld = total_water;
                CloudParameter.isreadwaterdev = false;
                CloudParameter.isreadtotalwaterdev = true;
                BluetoothLeService.sendreadtotalwaterdev();
            } else if (CloudParameter.isreadtotalwaterdev) {
                CloudParameter.isreadtotalwaterdev = false;
                CloudParameter.remainwater = String.valueOf(CloudParameter.hex2decimal(payload()));
                remainwater.setText(CloudParameter.remainwater + " " + unit);
                // The level is remaining over total. For example, 1800 / 3000 = 0.6, which
                // WaveView draws with its surface 40% down from the top.
                CloudParameter.waterheightcld = Float.parseFloat(CloudParameter.remainwater) / Float.parseFloat(total_water);
                ((WaveView) findViewById(R.id.wave)).setWaterLevelRatio(CloudParameter.waterheightcld);
                // Each completed chain adds one row, so every resume stores another record dated
                // today in yyyy/MM/dd form.
                String day = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
                recordItemDAO.insert(new RecordItem(0, CloudParameter.mache_maccld, day, CloudParameter.remainwater, total_water));
            }
        }
    };

    /**
     * The reply's payload in upper-case hex: from char 8, as many bytes as the length in chars 6-8.
     */
    private static String payload() {
        // Example: if chars 6-8 are 02, the payload is the four hex chars from 8 to 12.
        String result = CloudParameter.bytesToHex(CloudParameter.characteristiccld.getValue());
        Log.e("ed", "Waterside result=" + result);
        // Upper-casing makes the comparison with the unit codes independent of the case that
        // bytesToHex produces.
        return result.substring(8, 8 + CloudParameter.hex2decimal(result.substring(6, 8)) * 2).toUpperCase();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waterside);
        // Set before the receiver can run, because onResume registers the receiver only after
        // onCreate.
        recordItemDAO = new RecordItemDAO(getApplicationContext());
        devname = (TextView) findViewById(R.id.devname);
        remainwater = (TextView) findViewById(R.id.remainwater);
        fragmentMainwater = new FragmentMainwater();
        getSupportFragmentManager().beginTransaction().add(R.id.waterframe, fragmentMainwater).commit();

        findViewById(R.id.infoentry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Waterside.this, Information.class));
            }
        });
        findViewById(R.id.recordentry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Waterside.this, Recordlist.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        devname.setText(CloudParameter.mache_namecld);
        // The wave moves only while the screen is resumed; onPause cancels it.
        fragmentMainwater.mWaveHelper.start();
        // The receiver is registered before the first request is sent, so the reply cannot arrive
        // before anything listens for it.
        registerReceiver(mGattUpdateReceiver, BluetoothScan.makeGattUpdateIntentFilter());
        // The flag is set before sending so that the first reply takes the unit branch.
        CloudParameter.isreadunitdev = true;
        BluetoothLeService.sendreadunitdev();
    }

    @Override
    protected void onPause() {
        super.onPause();
        fragmentMainwater.mWaveHelper.cancel();
        // Unregisters on every pause, matching the registration on every resume.
        unregisterReceiver(mGattUpdateReceiver);
    }

}
