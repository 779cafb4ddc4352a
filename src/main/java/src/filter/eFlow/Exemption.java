/*
 * Shows the service terms screen, where a checkbox must be ticked before accept leads to
 * MainActivity. onCreate first stores the display's pixel width and height in the static
 * Commomparms fields, which EngineerPassword and Forgot later read to size their views. It then
 * sets margins as fractions of that size.
 */
package src.filter.eFlow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Exemption extends AppCompatActivity {
    FrameLayout acceptlayout,termslayout;
    LinearLayout agreelayout;
    ImageView checksquare;
    TextView title_text;
    boolean ischeck=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exemption);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // This is the pixel size in the current orientation, and it is stored before any margin
        // below is derived from it.
        Commomparms.screen_width = metrics.widthPixels;
        Commomparms.screen_hight = metrics.heightPixels;

        termslayout=(FrameLayout)findViewById(R.id.terms);
        acceptlayout=(FrameLayout)findViewById(R.id.acceptframe);
        agreelayout=(LinearLayout)findViewById(R.id.linearLayout);
        title_text=(TextView)findViewById(R.id.title);
        checksquare=(ImageView)findViewById(R.id.checksquare);
        double margintop=Commomparms.screen_hight*0.116;
        int marginleft=(int)(Commomparms.screen_width*0.052);
        int marginright=(int)(Commomparms.screen_width*0.053);
        Log.e("ed","Commomparms.screen_hight="+Commomparms.screen_hight);
        Log.e("ed","margintop="+margintop);
        // Unlike the other screens, this edits the existing params in place, so rules set in the
        // layout file are kept. On a 1080 px wide screen the side margins are 56 and 57 px; the
        // bottom margin is a fixed 50 px.
        ViewGroup.MarginLayoutParams termslaoutmargin = (ViewGroup.MarginLayoutParams) termslayout.getLayoutParams();
        termslaoutmargin.setMargins(marginleft, (int)margintop, marginright, 50);
        termslayout.setLayoutParams(termslaoutmargin);

        ViewGroup.MarginLayoutParams agreelaoutmargin = (ViewGroup.MarginLayoutParams) agreelayout.getLayoutParams();
        agreelaoutmargin.setMargins(marginleft, agreelaoutmargin.topMargin, agreelaoutmargin.rightMargin, agreelaoutmargin.bottomMargin);
        agreelayout.setLayoutParams(agreelaoutmargin);
        int margintop2=(int)(Commomparms.screen_hight*0.013);
        ViewGroup.MarginLayoutParams acceptlaoutmargin = (ViewGroup.MarginLayoutParams) acceptlayout.getLayoutParams();
        acceptlaoutmargin.setMargins(marginleft, margintop2, marginright, acceptlaoutmargin.bottomMargin);
        acceptlayout.setLayoutParams(acceptlaoutmargin);

        title_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title_text.setText("Service Terms & Conditions");

        agreelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image is chosen from the state before the flip below, so
                // service_checkbox_a_1 shows the ticked state and a_0 the unticked one; ischeck
                // starts false.
                if(ischeck)
                {
                    checksquare.setImageResource(R.mipmap.service_checkbox_a_0);
                }
                else
                {
                    checksquare.setImageResource(R.mipmap.service_checkbox_a_1);

                }
                ischeck=!ischeck;

            }
        });

        acceptlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping accept while the box is unticked does nothing.
                if(ischeck)
                {
                   Intent intent = new Intent();
                    //啟動Activity
                    intent.setClass(Exemption.this, MainActivity.class);
                    startActivity(intent);

                }


            }
        });

    }
}
