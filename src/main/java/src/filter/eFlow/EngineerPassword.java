/*
 * Shows the engineer password screen: it sizes the views as fractions of the screen size in
 * Commomparms, then checks the typed password when the enter area is tapped. The screen size must
 * already be stored, as Exemption.onCreate does from the display metrics; if those fields are
 * zero, every margin and size below becomes 0. A correct password opens BluetoothScan and a wrong
 * one shows an error dialog held in alertDialog. The back image returns to MainActivity. All work
 * runs in onCreate and in click handlers on the UI thread.
 */
package src.filter.eFlow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EngineerPassword extends AppCompatActivity {

    ImageView logoview,backview,enghead,engbaseline,englock,enterimage;
    EditText editpwd;
    TextView entertext;
    FrameLayout enterlayout;
       /**
        * Holds the last dialog shown so that its own button listener can dismiss it; it is set
        * from adb.show() before any button can be pressed.
        */
       AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.engineerpassword);
        logoview=(ImageView)findViewById(R.id.englogo);
        backview=(ImageView)findViewById(R.id.engback);
        enghead=(ImageView)findViewById(R.id.enghead);
        engbaseline=(ImageView)findViewById(R.id.engbaseline);
        englock=(ImageView)findViewById(R.id.englock);
        editpwd=(EditText)findViewById(R.id.editpwd);
        enterlayout=(FrameLayout)findViewById(R.id.enterlayout);
        enterimage=(ImageView)findViewById(R.id.enterimage);
        entertext=(TextView)findViewById(R.id.entertext);
        // CloudParameter.SetTextSize gets 3% of width and height, for example 32 and 57 on a
        // 1080x1920 screen; setTextSize(float) treats the result as sp.
        float TextSize = CloudParameter.SetTextSize("text",(int)(Commomparms.screen_width*0.03),(int)(Commomparms.screen_hight*0.03));
        editpwd.setTextSize(TextSize);
        entertext.setTextSize(TextSize);
        // 12.9% of screen height, for example 1920 * 0.129 = 247.68, cast to 247 px above the
        // logo.
        double topMargin=Commomparms.screen_hight*0.129;
        // Each view follows one pattern: copy its current size and margins, override some margins,
        // then wrap them in fresh RelativeLayout.LayoutParams. The copy keeps width, height and
        // margins but no rules, so any rule the view needs must be added again here or it is lost.
        ViewGroup.MarginLayoutParams marginLayoutParamslogoview =new ViewGroup.MarginLayoutParams(logoview.getLayoutParams());
        marginLayoutParamslogoview.setMargins(marginLayoutParamslogoview.leftMargin,(int)topMargin,marginLayoutParamslogoview.rightMargin,marginLayoutParamslogoview.bottomMargin);
        RelativeLayout.LayoutParams layoutParamslogoview1 = new RelativeLayout.LayoutParams(marginLayoutParamslogoview);
        layoutParamslogoview1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        logoview.setLayoutParams(layoutParamslogoview1);

        // The back button gets no rules, so it sits at the top-left corner, inset 5.2% of width
        // from the left and 5.7% of height from the top.
        double leftMargin=Commomparms.screen_width*0.052;
        double topMargin1=Commomparms.screen_hight*0.057;

        ViewGroup.MarginLayoutParams marginLayoutParamsbackview =new ViewGroup.MarginLayoutParams(backview.getLayoutParams());
        marginLayoutParamsbackview.setMargins((int)leftMargin,(int)topMargin1,marginLayoutParamsbackview.rightMargin,marginLayoutParamsbackview.bottomMargin);
        RelativeLayout.LayoutParams layoutParamsbackview1 = new RelativeLayout.LayoutParams(marginLayoutParamsbackview);
        backview.setLayoutParams(layoutParamsbackview1);

        double topMargin2=Commomparms.screen_hight*0.027;
        ViewGroup.MarginLayoutParams marginLayoutParamsenghead =new ViewGroup.MarginLayoutParams(enghead.getLayoutParams());
        marginLayoutParamsenghead.setMargins(marginLayoutParamsenghead.leftMargin,(int)topMargin2,marginLayoutParamsenghead.rightMargin,marginLayoutParamsenghead.bottomMargin);
        RelativeLayout.LayoutParams layoutParamsenghead1 = new RelativeLayout.LayoutParams(marginLayoutParamsenghead);
        layoutParamsenghead1.addRule(RelativeLayout.BELOW,R.id.englogo);
        layoutParamsenghead1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        enghead.setLayoutParams(layoutParamsenghead1);

        // Twice 12.8%, or 25.6% of height: on a 1920 px screen that is 491 px below the logo, with
        // side insets of 10.8% and 10.9% of width.
        double topMargin3=Commomparms.screen_hight*0.128*2;
        double leftMargin1=Commomparms.screen_width*0.108;
        double rightMargin=Commomparms.screen_width*0.109;
        ViewGroup.MarginLayoutParams marginLayoutParamsengbaseline =new ViewGroup.MarginLayoutParams(engbaseline.getLayoutParams());
        marginLayoutParamsengbaseline.setMargins((int)leftMargin1,(int)topMargin3,(int)rightMargin,marginLayoutParamsengbaseline.bottomMargin);
        RelativeLayout.LayoutParams layoutParamsengbaseline1 = new RelativeLayout.LayoutParams(marginLayoutParamsengbaseline);
        layoutParamsengbaseline1.addRule(RelativeLayout.BELOW,R.id.englogo);
        engbaseline.setLayoutParams(layoutParamsengbaseline1);

        double bottomMargin4=Commomparms.screen_hight*0.013;
        double leftMargin3=Commomparms.screen_width*0.151;

        ViewGroup.MarginLayoutParams marginLayoutParamsenglock =new ViewGroup.MarginLayoutParams(englock.getLayoutParams());
        marginLayoutParamsenglock.setMargins((int)leftMargin3,marginLayoutParamsenglock.topMargin,marginLayoutParamsenglock.rightMargin,(int)bottomMargin4);
        RelativeLayout.LayoutParams layoutParamsenglock1 = new RelativeLayout.LayoutParams(marginLayoutParamsenglock);
        // The lock icon and the password field both align their bottoms to the baseline image and
        // sit 1.3% of height above it; the field is to the right of the lock.
        layoutParamsenglock1.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.engbaseline);
        englock.setLayoutParams(layoutParamsenglock1);

        // The width, 78.3% of screen width, is set before the margin copy below, so
        // layoutParamseditpwd2 keeps it; reversing the two steps would lose the width.
        double width4=Commomparms.screen_width*0.783;
        ViewGroup.LayoutParams layoutParamseditpwd = editpwd.getLayoutParams();
        layoutParamseditpwd.width=(int)width4;
        editpwd.setLayoutParams(layoutParamseditpwd);

        double bottomMargin5=Commomparms.screen_hight*0.013;
        double leftMargin5=Commomparms.screen_width*0.067;

        ViewGroup.MarginLayoutParams marginLayoutParamseditpwd =new ViewGroup.MarginLayoutParams(editpwd.getLayoutParams());
        marginLayoutParamseditpwd.setMargins((int)leftMargin5,marginLayoutParamseditpwd.topMargin,marginLayoutParamseditpwd.rightMargin,(int)bottomMargin5);
        RelativeLayout.LayoutParams layoutParamseditpwd2 = new RelativeLayout.LayoutParams(marginLayoutParamseditpwd);
        layoutParamseditpwd2.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.engbaseline);
        layoutParamseditpwd2.addRule(RelativeLayout.RIGHT_OF,R.id.englock);
        editpwd.setLayoutParams(layoutParamseditpwd2);

        double bottomMargin6=Commomparms.screen_hight*0.065;
        double leftMargin6=Commomparms.screen_width*0.108;
        double rightMargin6=Commomparms.screen_width*0.109;
        double height6=Commomparms.screen_hight*0.078;

        ViewGroup.LayoutParams layoutParamsenterlayout = enterlayout.getLayoutParams();
        ViewGroup.LayoutParams layoutParamsenterimage = enterimage.getLayoutParams();
        // The button frame and its image share one height, 7.8% of screen height (149 px on a 1920
        // px screen). It is set before the margin copy for the same reason as the password field.
        layoutParamsenterimage.height=layoutParamsenterlayout.height=(int)height6;
        enterlayout.setLayoutParams(layoutParamsenterlayout);
        enterimage.setLayoutParams(layoutParamsenterimage);

        ViewGroup.MarginLayoutParams marginLayoutParamsenterlayout =new ViewGroup.MarginLayoutParams(enterlayout.getLayoutParams());
        marginLayoutParamsenterlayout.setMargins((int)leftMargin6,marginLayoutParamsenterlayout.topMargin,(int)rightMargin6,(int)bottomMargin6);
        RelativeLayout.LayoutParams layoutParamsenterlayout2 = new RelativeLayout.LayoutParams(marginLayoutParamsenterlayout);
        // Pinned to the parent's bottom edge, 6.5% of height above it, with the same side insets
        // as the baseline.
        layoutParamsenterlayout2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        enterlayout.setLayoutParams(layoutParamsenterlayout2);

        enterlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the whole text exactly with the engineer_password string resource and
                // does no trimming, so extra spaces or a different case fail.
                if(editpwd.getText().toString().equals(getString(R.string.engineer_password))) {
                    Intent intent = new Intent();
                    //啟動Activity
                    intent.setClass(EngineerPassword.this, BluetoothScan.class);
                    startActivity(intent);
                }
                else
                {
                    AlertDialog.Builder adb=new AlertDialog.Builder(EngineerPassword.this);
                    adb.setTitle("Error");
                    adb.setMessage("密碼錯誤");
                    adb.setNeutralButton("確認",new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
                    // show() builds and displays the dialog; keeping the result is what lets the
                    // button above dismiss it.
                    alertDialog=adb.show();

                }
            }
        });

        backview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("ed","1111111111s");
                Intent intent = new Intent();
                //啟動Activity
                intent.setClass(EngineerPassword.this, MainActivity.class);
                startActivity(intent);
            }
        });

    }

}
