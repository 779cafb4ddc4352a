/*
 * Builds the water-level screen as a fragment: it inflates the mainwater layout, sizes the wave
 * view and the empty-state image from the screen dimensions held in Commomparms, and places a
 * vertical line just under that image. The wave view and the image share one LayoutParams object,
 * so both take the same margins and horizontal centring. A WaveHelper is built around the wave
 * view and kept in mWaveHelper.
 */
package src.filter.eFlow;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FragmentMainwater extends Fragment {


    View view ;
    WaveHelper mWaveHelper;

    /**
     * Passed with mBorderWidth to setBorder below; the colour is white with an alpha of 0x44.
     */
    private int mBorderColor = Color.parseColor("#44FFFFFF");
    private int mBorderWidth = 10 ;

    public FragmentMainwater(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.mainwater,container,false);

        final WaveView waveView = (WaveView)view.findViewById(R.id.wave);
        final ImageView waterempty = (ImageView)view.findViewById(R.id.waterempty);
        final View verline = view.findViewById(R.id.verline);
        // Margins scale with the screen: on a 1080 x 1920 screen the sides get 1080*0.103 =
        // 111.24, cast to 111, the top 230.4 becomes 230 and the bottom 410.88 becomes 410.
        double leftMargin =  Commomparms.screen_width*0.103;
        double rightMargin =  Commomparms.screen_width*0.103;
        double topMargin =  Commomparms.screen_hight*0.120;
        double bottomMargin =  Commomparms.screen_hight*0.214;
        ViewGroup.MarginLayoutParams wavemargin = new ViewGroup.MarginLayoutParams(waveView.getLayoutParams());
        wavemargin.setMargins((int) leftMargin, (int) topMargin, (int) rightMargin, (int) bottomMargin);
        // Copying into RelativeLayout params keeps the size and margins from wavemargin and allows
        // RelativeLayout rules, which take effect only when the parent is a RelativeLayout.
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(wavemargin);

        p1.addRule(RelativeLayout.CENTER_HORIZONTAL);

        waveView.setLayoutParams(p1);
        waterempty.setLayoutParams(p1);

        waveView.setBorder(mBorderWidth, mBorderColor);

        Log.e("ed","setWaterLevelRatio="+waveView.getWaterLevelRatio());
        mWaveHelper = new WaveHelper(waveView);

        // The line's top gap is a thousandth of the screen height, 1 pixel at 1920 after
        // truncation; its other margins stay as the layout set them.
        double linetopMargin =  Commomparms.screen_hight*0.001;
        ViewGroup.MarginLayoutParams linemargin = new ViewGroup.MarginLayoutParams(verline.getLayoutParams());
        linemargin.setMargins(linemargin.leftMargin , (int) linetopMargin, linemargin.rightMargin , linemargin.bottomMargin);
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(linemargin);

        p2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        p2.addRule(RelativeLayout.BELOW,R.id.waterempty);
        verline.setLayoutParams(p2);

        return view;
    }
}
