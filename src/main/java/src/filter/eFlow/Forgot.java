/*
 * Lets a user request a password reset by email. onCreate sizes the views from the Commomparms
 * screen size in the same way as the engineer password screen. The send area then checks
 * connectivity, stores the typed email in the static CloudParameter.emailcld and starts mutiThread
 * on a new thread. That runnable calls DeviceTranscation.User_forget_password off the UI thread
 * and posts every dialog change back through runOnUiThread: first the progress dialog, then one
 * result dialog, then the progress dismissal. The fields progressDialog, mJSONObject, msg and
 * alertDialog carry state between the worker and those posted runnables.
 */
package src.filter.eFlow;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Forgot extends AppCompatActivity {
    ImageView backview,forgothead,forgotbaseline,sendimage;
    FrameLayout sendlayout;
    TextView forgotitle,sendtext;
    EditText forgotemail;
    ProgressDialog progressDialog;
    /**
     * Created once in onCreate and used from the worker thread to make the reset request.
     */
    DeviceTranscation mtranscation;
    JSONObject mJSONObject;
    String msg;
    /**
     * Holds the last dialog shown; each neutral button listener dismisses it through this field,
     * which is set from adb.show() before the button can be pressed.
     */
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot);
        mtranscation=new DeviceTranscation();
        backview=(ImageView)findViewById(R.id.forgotback);
        forgotitle=(TextView)findViewById(R.id.forgotitle);
        forgotbaseline=(ImageView)findViewById(R.id.forgotbaseline);
        forgothead=(ImageView)findViewById(R.id.forgothead);
        forgotemail=(EditText)findViewById(R.id.forgotemail);
        sendlayout=(FrameLayout)findViewById(R.id.sendlayout);
        sendimage=(ImageView)findViewById(R.id.sendimage);
        sendtext=(TextView)findViewById(R.id.sendtext);

        // Same sizing as the engineer password screen: 3% of width and height go to
        // CloudParameter.SetTextSize, and the result is taken as sp.
        float TextSize = CloudParameter.SetTextSize("text",(int)(Commomparms.screen_width*0.03),(int)(Commomparms.screen_hight*0.03));
        forgotitle.setTextSize(TextSize);
        forgotemail.setTextSize(TextSize);
        sendtext.setTextSize(TextSize);

        double leftMargin=Commomparms.screen_width*0.052;
        double topMargin1=Commomparms.screen_hight*0.057;

        // Every block here copies the current size and margins into fresh
        // RelativeLayout.LayoutParams, which carry no rules over, so each needed rule is added
        // again after the copy.
        ViewGroup.MarginLayoutParams marginLayoutParamsbackview =new ViewGroup.MarginLayoutParams(backview.getLayoutParams());
        marginLayoutParamsbackview.setMargins((int)leftMargin,(int)topMargin1,marginLayoutParamsbackview.rightMargin,marginLayoutParamsbackview.bottomMargin);
        RelativeLayout.LayoutParams layoutParamsbackview1 = new RelativeLayout.LayoutParams(marginLayoutParamsbackview);
        backview.setLayoutParams(layoutParamsbackview1);

        // The title is centred 14.5% of height from the top, for example 278 px on a 1920 px
        // screen.
        double topMargin2=Commomparms.screen_hight*0.145;
        ViewGroup.MarginLayoutParams marginLayoutParamstitle =new ViewGroup.MarginLayoutParams(forgotitle.getLayoutParams());
        marginLayoutParamstitle.setMargins(marginLayoutParamstitle.leftMargin,(int)topMargin2,marginLayoutParamstitle.rightMargin,marginLayoutParamstitle.bottomMargin);
        RelativeLayout.LayoutParams layoutParamstitle2 = new RelativeLayout.LayoutParams(marginLayoutParamstitle);
        layoutParamstitle2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        forgotitle.setLayoutParams(layoutParamstitle2);

        // The baseline sits 25.6% of height (twice 12.8%) below the title.
        double topMargin3=Commomparms.screen_hight*0.128*2;
        double leftMargin1=Commomparms.screen_width*0.108;
        double rightMargin=Commomparms.screen_width*0.109;
        ViewGroup.MarginLayoutParams marginLayoutParamsbaseline =new ViewGroup.MarginLayoutParams(forgotbaseline.getLayoutParams());
        marginLayoutParamsbaseline.setMargins((int)leftMargin1,(int)topMargin3,(int)rightMargin,marginLayoutParamsbaseline.bottomMargin);
        RelativeLayout.LayoutParams layoutParamsbaseline2 = new RelativeLayout.LayoutParams(marginLayoutParamsbaseline);
        layoutParamsbaseline2.addRule(RelativeLayout.BELOW,R.id.forgotitle);
        forgotbaseline.setLayoutParams(layoutParamsbaseline2);

        double bottomMargin4=Commomparms.screen_hight*0.012;
        // 1.33 times 10.8% is about 14.4% of width, for example 1080 * 0.14364 = 155.13, cast to
        // 155 px, which places the icon further in than the baseline's 10.8% inset.
        double leftMargin4=Commomparms.screen_width*0.108*1.33;
        ViewGroup.MarginLayoutParams marginLayoutParamsforgothead =new ViewGroup.MarginLayoutParams(forgothead.getLayoutParams());
        marginLayoutParamsforgothead.setMargins((int)leftMargin4,marginLayoutParamsforgothead.topMargin,marginLayoutParamsforgothead.rightMargin,(int)bottomMargin4);
        RelativeLayout.LayoutParams layoutParamsforgothead1 = new RelativeLayout.LayoutParams(marginLayoutParamsforgothead);
        layoutParamsforgothead1.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.forgotbaseline);
        forgothead.setLayoutParams(layoutParamsforgothead1);

        double bottomMargin5=Commomparms.screen_hight*0.012;
        double leftMargin5=Commomparms.screen_width*0.067;

        ViewGroup.MarginLayoutParams marginLayoutParamseditemail =new ViewGroup.MarginLayoutParams(forgotemail.getLayoutParams());
        marginLayoutParamseditemail.setMargins((int)leftMargin5,marginLayoutParamseditemail.topMargin,marginLayoutParamseditemail.rightMargin,(int)bottomMargin5);
        RelativeLayout.LayoutParams layoutParamseditemail2 = new RelativeLayout.LayoutParams(marginLayoutParamseditemail);
        layoutParamseditemail2.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.forgotbaseline);
        // The email field shares the baseline's bottom edge and sits to the right of the icon.
        layoutParamseditemail2.addRule(RelativeLayout.RIGHT_OF,R.id.forgothead);
        forgotemail.setLayoutParams(layoutParamseditemail2);

        double bottomMargin6=Commomparms.screen_hight*0.067;
        double leftMargin6=Commomparms.screen_width*0.108;
        double rightMargin6=Commomparms.screen_width*0.109;
        double height6=Commomparms.screen_hight*0.078;

        ViewGroup.LayoutParams layoutParamssendlayout = sendlayout.getLayoutParams();
        ViewGroup.LayoutParams layoutParamssendimage = sendimage.getLayoutParams();
        // The frame and its image share one height, 7.8% of screen height; it is set before the
        // margin copy below so that the copy keeps it.
        layoutParamssendimage.height=layoutParamssendlayout.height=(int)height6;
        sendlayout.setLayoutParams(layoutParamssendlayout);
        sendimage.setLayoutParams(layoutParamssendimage);

        ViewGroup.MarginLayoutParams marginLayoutParamssendlayout =new ViewGroup.MarginLayoutParams(sendlayout.getLayoutParams());
        marginLayoutParamssendlayout.setMargins((int)leftMargin6,marginLayoutParamssendlayout.topMargin,(int)rightMargin6,(int)bottomMargin6);
        RelativeLayout.LayoutParams layoutParamssendlayout2 = new RelativeLayout.LayoutParams(marginLayoutParamssendlayout);
        layoutParamssendlayout2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        sendlayout.setLayoutParams(layoutParamssendlayout2);

        backview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                //啟動Activity
                intent.setClass(Forgot.this, MainActivity.class);
                startActivity(intent);

            }
        });


        sendlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (CloudParameter.isInternetWorking(getApplicationContext())) {
                    Log.e("ed","############");
                    // The request call takes only a context, so the email is handed over through
                    // this static field, which is set before the thread starts.
                    CloudParameter.emailcld=Forgot.this.forgotemail.getText().toString();
                    // Each tap starts a new thread, so the UI thread does not wait on the request.
                    new Thread(mutiThread).start();
                } else {
                    // onClick already runs on the UI thread, so runOnUiThread runs this at once;
                    // the dialog reports the failed connection check and no request is made.
                    Forgot.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder adb = new AlertDialog.Builder(Forgot.this);
                            adb.setMessage(R.string.Error);
                            adb.setNeutralButton(R.string.Connectfail, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog = adb.show();
                        }
                    });
                }


            }
        });

    }

    private Runnable mutiThread = new Runnable() {
        @Override
        public void run() {
           // This show and the dismiss at the end are both posted from the worker through the same
           // UI queue in that order, so progressDialog is set before it is dismissed.
           Forgot.this.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   progressDialog = ProgressDialog.show(Forgot.this, "Please Wait", "Loading", true);
               }
           });
           // Blocks this worker thread until the request ends; a null result is handled below as a
           // busy server.
           mJSONObject=mtranscation.User_forget_password(getApplicationContext());

            if(mJSONObject!=null)
            {
                try
                {//從後端server裡拆解命令
                    // getString throws JSONException when the reply has no msg key. That case only
                    // logs and shows no result dialog, but it still reaches the progress
                    // dismissal.
                    msg=mJSONObject.getString("msg");
                    // Only the exact text success counts; any other msg is shown to the user as
                    // the server sent it.
                    if(msg.equals("success"))
                    {
                        Forgot.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder adb = new AlertDialog.Builder(Forgot.this);
                                adb.setMessage(R.string.sendtext);
                                adb.setNeutralButton(R.string.enterShow, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                    }
                                });
                                alertDialog = adb.show();
                            }
                        });

                    }
                    else
                    {
                        Forgot.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder adb = new AlertDialog.Builder(Forgot.this);
                                // Reads the shared msg field when this runnable runs on the UI
                                // thread, not when it was posted.
                                adb.setMessage(msg);
                                adb.setNeutralButton(R.string.enterShow, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                    }
                                });
                                alertDialog = adb.show();
                            }
                        });
                    }
                    Log.e("ed","msg = "+msg);

                }catch (JSONException ex)
                {
                    Log.e("ed","ex = "+ex);
                }
            }
            else
            {
                // A null reply shows a fixed Server busy message.
                Forgot.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder adb = new AlertDialog.Builder(Forgot.this);
                        adb.setMessage("Server busy");
                        adb.setNeutralButton(R.string.enterShow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog = adb.show();
                    }
                });
            }
            // Posted after any result dialog, so the progress dialog closes right after the result
            // appears, on every path including the JSONException one.
            Forgot.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            });

        }
    };
}
