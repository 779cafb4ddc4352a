/*
 * Activity showing the same mainwater layout with the wave view alone, sized from the screen
 * dimensions and drawn with a zero-width border. Its WaveHelper is started in onResume and
 * cancelled in onPause.
 */
package src.filter.eFlow;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class Mainwater extends AppCompatActivity {


    private int mBorderColor = Color.parseColor("#44FFFFFF");
    private int mBorderWidth = 0 ;
    private WaveHelper mWaveHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.mainwater);

        final WaveView waveView = (WaveView)findViewById(R.id.wave);

        double leftMargin =  Commomparms.screen_width*0.103;
        double rightMargin =  Commomparms.screen_width*0.103;
        // The top margin here is 0.211 of the height, 405 pixels at 1920, against 0.120 in
        // FragmentMainwater.
        double topMargin =  Commomparms.screen_hight*0.211;
        double bottomMargin =  Commomparms.screen_hight*0.214;
        ViewGroup.MarginLayoutParams wavemargin = new ViewGroup.MarginLayoutParams(waveView.getLayoutParams());
        wavemargin.setMargins((int) leftMargin, (int) topMargin, (int) rightMargin, (int) bottomMargin);
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(wavemargin);

        p1.addRule(RelativeLayout.CENTER_HORIZONTAL);

        waveView.setLayoutParams(p1);

        waveView.setBorder(mBorderWidth,mBorderColor);

        Log.e("ed","setWaterLevelRatio="+waveView.getWaterLevelRatio());

        mWaveHelper = new WaveHelper(waveView);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // onCreate always runs before onPause and onResume, so mWaveHelper is set by the time
        // either uses it.
        mWaveHelper.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWaveHelper.start();
    }
}
