/*
 * Sign-up screen: onCreate sizes the fonts and places every field, icon and line as fractions of
 * the screen size held in Commomparms, then wires two click handlers. Tapping the signuplayout
 * button compares the two password fields, stores the email and password in CloudParameter static
 * fields, checks connectivity and starts a worker thread running mutiThread. That thread shows a
 * progress dialog through the UI thread, calls User_register on mtranscation and reads the reply's
 * "msg" value. On "success" it opens BluetoothScan; otherwise it shows a dialog. The alertDialog,
 * progressDialog and msg fields are shared between the worker thread and runnables posted back to
 * the UI thread, while the cancel link opens MainActivity and the back key is swallowed.
 */
package src.filter.eFlow;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class Signup  extends AppCompatActivity {
    ImageView signbaseline, signhead, signlock, signpwdline, signlockcfm, signpwdcfmline, signupimg, signwarring;
    EditText signemail, signpwd, signpwdcfm;
    TextView signtitle, signresultext, signcancel, signuptext;
    FrameLayout signuplayout;
    /**
     * msg holds the reply's msg value; it is assigned on the worker thread before the error-dialog
     * runnable is posted, and that runnable reads it when it runs.
     */
    String  msg, result;
    ProgressDialog progressDialog;
    /**
     * Holds whichever alert dialog was shown last; every neutral-button handler in this class
     * dismisses through this field rather than through the dialog it belongs to.
     */
    android.app.AlertDialog alertDialog;
    JSONObject mJSONObject;
    DeviceTranscation mtranscation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to come first, or the findViewById calls below return null.
        setContentView(R.layout.signup);
        mtranscation = new DeviceTranscation();
        signtitle=(TextView)findViewById(R.id.signtitle);
        signbaseline=(ImageView)findViewById(R.id.signbaseline);
        signhead=(ImageView)findViewById(R.id.signhead);
        signemail=(EditText)findViewById(R.id.signemail);
        signwarring=(ImageView)findViewById(R.id.signwarring);
        signlock=(ImageView)findViewById(R.id.signlock);
        signpwdline=(ImageView)findViewById(R.id.signpwdline);
        signpwd=(EditText)findViewById(R.id.signpwd);
        signlockcfm=(ImageView)findViewById(R.id.signlockcfm);
        signpwdcfmline=(ImageView)findViewById(R.id.signpwdcfmline);
        signpwdcfm=(EditText)findViewById(R.id.signpwdcfm);
        signresultext=(TextView)findViewById(R.id.signresultext);
        signuplayout=(FrameLayout)findViewById(R.id.signuplayout);
        signupimg=(ImageView)findViewById(R.id.signupimg);
        signcancel=(TextView)findViewById(R.id.signcancel);
        signuptext=(TextView)findViewById(R.id.signuptext);

        // One size is used for all text views, from CloudParameter.SetTextSize given "text" and 3%
        // of screen width and height; on a 1080 by 1920 screen the casts pass 32 and 57.
        float fontsize= CloudParameter.SetTextSize("text",(int)(Commomparms.screen_width*0.03),(int)(Commomparms.screen_hight*0.03));
        signtitle.setTextSize(fontsize);
        signemail.setTextSize(fontsize);
        signpwd.setTextSize(fontsize);
        signpwdcfm.setTextSize(fontsize);
        signresultext.setTextSize(fontsize);
        signcancel.setTextSize(fontsize);
        signuptext.setTextSize(fontsize);

        // On a 1920-pixel-high screen this top margin is 278.4, truncated to 278 by the int cast.
        double signtitletopmagin=Commomparms.screen_hight*0.145;
        // Each block below follows one pattern: copy the current params into MarginLayoutParams,
        // set margins in pixels from the screen size, wrap them in new RelativeLayout.LayoutParams
        // and add rules. The new RelativeLayout params start with no rules, so placement comes
        // only from the addRule calls here, and the parent must be a RelativeLayout for them to
        // apply.
        ViewGroup.MarginLayoutParams signtitlelp=new ViewGroup.MarginLayoutParams(signtitle.getLayoutParams());
        signtitlelp.setMargins(signtitlelp.leftMargin, (int)signtitletopmagin,signtitlelp.rightMargin,signtitlelp.bottomMargin) ;
        RelativeLayout.LayoutParams signtitlerlp=new RelativeLayout.LayoutParams(signtitlelp);
        signtitlerlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        signtitle.setLayoutParams(signtitlerlp);

        // The 0.125*2 factor puts the email underline a quarter of the screen height below the
        // title, 480 px on a 1920-high screen; its side margins of 0.107 and 0.109 of the width
        // recur on the password lines, the result text and the button.
        double signbaselinetopmagin=Commomparms.screen_hight*0.125*2;
        double signbaselineleftrightmagin=Commomparms.screen_width*0.107;
        ViewGroup.MarginLayoutParams signbaselinelp=new ViewGroup.MarginLayoutParams(signbaseline.getLayoutParams());
        signbaselinelp.setMargins((int)signbaselineleftrightmagin, (int)signbaselinetopmagin,(int)(Commomparms.screen_width*0.109),signbaselinelp.bottomMargin) ;
        RelativeLayout.LayoutParams signbaselinerlp=new RelativeLayout.LayoutParams(signbaselinelp);
        signbaselinerlp.addRule(RelativeLayout.BELOW,R.id.signtitle);
        signbaseline.setLayoutParams(signbaselinerlp);

        double signheadbottommagin=Commomparms.screen_hight*0.013;
        double signheadleftmagin=Commomparms.screen_width*0.14;
        ViewGroup.MarginLayoutParams signheadlp=new ViewGroup.MarginLayoutParams(signhead.getLayoutParams());
        signheadlp.setMargins((int)signheadleftmagin,signheadlp.topMargin,signheadlp.rightMargin, (int)(signheadbottommagin));
        RelativeLayout.LayoutParams signheadrlp=new RelativeLayout.LayoutParams(signheadlp);
        // The head icon, email field and warning icon all align their bottoms with the email
        // underline and lift 1.3% of the height above it, so they sit on that line.
        signheadrlp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.signbaseline);
        signhead.setLayoutParams(signheadrlp);

        double signemailwidth=Commomparms.screen_width*0.894;
        // The width is set and applied before the margin params are copied from getLayoutParams,
        // so the new RelativeLayout params carry it; 0.894 of a 1080 width gives 965 px. Both
        // password fields reuse this width.
        ViewGroup.LayoutParams emaillp=signemail.getLayoutParams();
        emaillp.width=(int)signemailwidth;
        signemail.setLayoutParams(emaillp);
        double signemailbuttommagin=Commomparms.screen_hight*0.013;
        double signemailleftmagin=Commomparms.screen_width*0.067;
        ViewGroup.MarginLayoutParams signemaillpt=new ViewGroup.MarginLayoutParams(signemail.getLayoutParams());
        signemaillpt.setMargins((int)signemailleftmagin,signemaillpt.topMargin,signemaillpt.rightMargin, (int)signemailbuttommagin) ;
        RelativeLayout.LayoutParams signemailrlp=new RelativeLayout.LayoutParams(signemaillpt);
        signemailrlp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.signbaseline);
        // RIGHT_OF puts the field after the head icon, so the 6.7% left margin is measured from
        // that icon, not from the parent.
        signemailrlp.addRule(RelativeLayout.RIGHT_OF,R.id.signhead);
        signemail.setLayoutParams(signemailrlp);

        double signwarringbottommagin=Commomparms.screen_hight*0.013;
        double signwarringmagin=Commomparms.screen_width*0.139;
        ViewGroup.MarginLayoutParams signwarringlp=new ViewGroup.MarginLayoutParams(signwarring.getLayoutParams());
        signwarringlp.setMargins(signwarringlp.leftMargin, signwarringlp.topMargin,(int)signwarringmagin, (int)(signwarringbottommagin));
        RelativeLayout.LayoutParams signwarringrlp=new RelativeLayout.LayoutParams(signwarringlp);
        signwarringrlp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.signbaseline);
        // The warning icon is pinned to the right edge with a 13.9% right margin, on the same row
        // as the email field.
        signwarringrlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        signwarring.setLayoutParams(signwarringrlp);
        //signlock
        double signlocktopmagin=Commomparms.screen_hight*0.058;
        double signlockleftmagin=Commomparms.screen_width*0.140;
        ViewGroup.MarginLayoutParams signlocklp=new ViewGroup.MarginLayoutParams(signlock.getLayoutParams());
        signlocklp.setMargins((int)signlockleftmagin, (int)(signlocktopmagin),signlocklp.rightMargin ,signlocklp.bottomMargin) ;
        RelativeLayout.LayoutParams signlockrlp=new RelativeLayout.LayoutParams(signlocklp);
        // The rows chain downward: lock below the email underline, password underline below the
        // lock, confirm lock below that line and confirm underline below the confirm lock; each
        // lock gets a 5.8% top gap.
        signlockrlp.addRule(RelativeLayout.BELOW,R.id.signbaseline);
        signlock.setLayoutParams(signlockrlp);

        double signpwdlinetopmagin=Commomparms.screen_hight*0.013;
        double signbasepwdlineleftmagin=Commomparms.screen_width*0.107;
        double signbasepwdrlinemagin=Commomparms.screen_width*0.109;
        ViewGroup.MarginLayoutParams signpwdlinelp=new ViewGroup.MarginLayoutParams(signpwdline.getLayoutParams());
        signpwdlinelp.setMargins((int)signbasepwdlineleftmagin,(int)signpwdlinetopmagin,(int)signbasepwdrlinemagin,signpwdlinelp.bottomMargin) ;
        RelativeLayout.LayoutParams signpwdlinerlp=new RelativeLayout.LayoutParams(signpwdlinelp);
        signpwdlinerlp.addRule(RelativeLayout.BELOW,R.id.signlock);
        signpwdline.setLayoutParams(signpwdlinerlp);

        //signpwd
        ViewGroup.LayoutParams signpwdregclp=signpwd.getLayoutParams();
        signpwdregclp.width=(int)signemailwidth;
        signpwd.setLayoutParams(signpwdregclp);

        double signpwdbottommagin=Commomparms.screen_hight*0.013;
        double signpwdleftmagin=Commomparms.screen_width*0.067;
        ViewGroup.MarginLayoutParams signpwdlsp=new ViewGroup.MarginLayoutParams(signpwd.getLayoutParams());
        signpwdlsp.setMargins((int)signpwdleftmagin,signpwdlsp.topMargin,signpwdlsp.rightMargin, (int)signpwdbottommagin) ;
        RelativeLayout.LayoutParams signpwdrlp=new RelativeLayout.LayoutParams(signpwdlsp);
        // Same alignment as the email row, but anchored to the password underline and the lock
        // icon.
        signpwdrlp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.signpwdline);
        signpwdrlp.addRule(RelativeLayout.RIGHT_OF,R.id.signlock);
        signpwd.setLayoutParams(signpwdrlp);

//signlockcfm
        double signlockcfmtopmagin=Commomparms.screen_hight*0.058;
        double signlockcfmleftmagin=Commomparms.screen_width*0.140;
        ViewGroup.MarginLayoutParams signlockcfmlp=new ViewGroup.MarginLayoutParams(signlockcfm.getLayoutParams());
        signlockcfmlp.setMargins((int)signlockcfmleftmagin, (int)(signlockcfmtopmagin),signlockcfmlp.rightMargin ,signlockcfmlp.bottomMargin) ;
        RelativeLayout.LayoutParams signlockcfmrlp=new RelativeLayout.LayoutParams(signlockcfmlp);
        signlockcfmrlp.addRule(RelativeLayout.BELOW,R.id.signpwdline);
        signlockcfm.setLayoutParams(signlockcfmrlp);
        //signpwdcfmline

        double signpwdcfmlinetopmagin=Commomparms.screen_hight*0.013;
        double signpwdcfmlineleftmagin=Commomparms.screen_width*0.107;
        double signpwdcfmlinermagin=Commomparms.screen_width*0.109;
        ViewGroup.MarginLayoutParams signpwdcfmlinelp=new ViewGroup.MarginLayoutParams(signpwdcfmline.getLayoutParams());
        signpwdcfmlinelp.setMargins((int)signpwdcfmlineleftmagin,(int)signpwdcfmlinetopmagin,(int)signpwdcfmlinermagin,signpwdcfmlinelp.bottomMargin) ;
        RelativeLayout.LayoutParams signpwdcfmlinerlp=new RelativeLayout.LayoutParams(signpwdcfmlinelp);
        signpwdcfmlinerlp.addRule(RelativeLayout.BELOW,R.id.signlockcfm);
        signpwdcfmline.setLayoutParams(signpwdcfmlinerlp);

        //signpwdcfm

        ViewGroup.LayoutParams signpwdcfmlp=signpwdcfm.getLayoutParams();
        signpwdcfmlp.width=(int)signemailwidth;
        signpwdcfm.setLayoutParams(signpwdcfmlp);

        double signpwdcfmbottommagin=Commomparms.screen_hight*0.013;
        double signpwdcfmleftmagin=Commomparms.screen_width*0.067;
        ViewGroup.MarginLayoutParams signpwdcfmlsp=new ViewGroup.MarginLayoutParams(signpwdcfm.getLayoutParams());
        signpwdcfmlsp.setMargins((int)signpwdcfmleftmagin,signpwdcfmlsp.topMargin,signpwdcfmlsp.rightMargin, (int)signpwdcfmbottommagin) ;
        RelativeLayout.LayoutParams signpwdcfmrlp=new RelativeLayout.LayoutParams(signpwdcfmlsp);
        signpwdcfmrlp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.signpwdcfmline);
        signpwdcfmrlp.addRule(RelativeLayout.RIGHT_OF,R.id.signlockcfm);
        signpwdcfm.setLayoutParams(signpwdcfmrlp);
  //signresultext

        double signresulttopmagin=Commomparms.screen_hight*0.015;
        double signresultleftmagin=Commomparms.screen_width*0.107;
        ViewGroup.MarginLayoutParams signresultlp=new ViewGroup.MarginLayoutParams(signresultext.getLayoutParams());
        signresultlp.setMargins((int)signresultleftmagin, (int)(signresulttopmagin),signresultlp.rightMargin ,signresultlp.bottomMargin) ;
        RelativeLayout.LayoutParams signresultrlp=new RelativeLayout.LayoutParams(signresultlp);
        // The result text sits just below the last underline; this class only places it and never
        // sets its text.
        signresultrlp.addRule(RelativeLayout.BELOW,R.id.signpwdcfmline);
        signresultext.setLayoutParams(signresultrlp);

        double signuplayoutbuttommagin=Commomparms.screen_hight*0.174;
        double signuplayoutleftmagin=Commomparms.screen_width*0.107;
        double signuplayoutrightmagin=Commomparms.screen_width*0.109;
        double signuplayoutheightmagin=Commomparms.screen_hight*0.078;
        // The button frame and its image get the same height, 7.8% of the screen height or 149 px
        // on a 1920-high screen; the image keeps its existing params, so only its height changes.
        ViewGroup.LayoutParams signuplayoutlp=signuplayout.getLayoutParams();
        ViewGroup.LayoutParams signupimglp=signupimg.getLayoutParams();
        signuplayoutlp.height=(int)signuplayoutheightmagin;
        signupimglp.height=(int)signuplayoutheightmagin;
        signuplayout.setLayoutParams(signuplayoutlp);
        signupimg.setLayoutParams(signupimglp);


        ViewGroup.MarginLayoutParams signuplayoutlsp=new ViewGroup.MarginLayoutParams(signuplayout.getLayoutParams());
        signuplayoutlsp.setMargins((int)signuplayoutleftmagin, signuplayoutlsp.topMargin,(int)signuplayoutrightmagin, (int)(signuplayoutbuttommagin)) ;
        RelativeLayout.LayoutParams signuplayoutrlp=new RelativeLayout.LayoutParams(signuplayoutlsp);
        // The button is anchored to the parent's bottom with a 17.4% bottom margin, and the cancel
        // link uses 9.7%, so on a 1920-high screen the link sits 186 px and the button 334 px
        // above the bottom edge.
        signuplayoutrlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        signuplayout.setLayoutParams(signuplayoutrlp);

        double signcancelbuttonmagin=Commomparms.screen_hight*0.097;
        ViewGroup.MarginLayoutParams signcancellsp=new ViewGroup.MarginLayoutParams(signcancel.getLayoutParams());
        signcancellsp.setMargins(signcancellsp.leftMargin, signcancellsp.topMargin,signcancellsp.rightMargin, (int)(signcancelbuttonmagin)) ;
        RelativeLayout.LayoutParams signcancelrlp=new RelativeLayout.LayoutParams(signcancellsp);
        signcancelrlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        signcancelrlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        signcancel.setLayoutParams(signcancelrlp);

        signuplayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the two password fields are compared, exactly and case-sensitively; two
                // empty fields count as equal and go on.
                if (signpwd.getText().toString().equals(signpwdcfm.getText().toString())) {

                    // These are written before the worker thread starts, so code reading them from
                    // that thread sees the values from this tap.
                    CloudParameter.emailcld = signemail.getText().toString();
                    CloudParameter.pwdcld = signpwd.getText().toString();
                    Log.e("ed","----------");
                    if (CloudParameter.isInternetWorking(getApplicationContext())){
                       Log.e("ed","############");
                        // Each tap that passes both checks starts a new thread running the same
                        // mutiThread runnable, which keeps the network work off the UI thread.
                        Thread connectthread = new Thread(mutiThread);
                        connectthread.start();
                    } else {
                        // onClick already runs on the UI thread, so runOnUiThread executes this
                        // runnable at once rather than queuing it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                android.app.AlertDialog.Builder diaBuilder = new android.app.AlertDialog.Builder(Signup.this);
                                // For a connectivity failure, the message is the Error string and
                                // the single button is labelled Connectfail.
                                diaBuilder.setMessage(R.string.Error);
                                diaBuilder.setNeutralButton(R.string.Connectfail,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                alertDialog.dismiss();
                                            }
                                        });
                                // show() both displays the dialog and returns it; storing it in
                                // the field lets the button handler above close it.
                                alertDialog = diaBuilder.show();
                        }
                        });
                }
                    }else{
                    // For a password mismatch, the dialog has no message, only a neutral button
                    // labelled with the Error string.
                    android.app.AlertDialog.Builder diaBuilder = new android.app.AlertDialog.Builder(Signup.this);
                    diaBuilder.setNeutralButton(R.string.Error,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();

                                }
                            });
                    alertDialog = diaBuilder.show();
                }
            }
        });

        signcancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Starts MainActivity without calling finish, so this screen stays on the back
                // stack beneath it.
                Intent bluetoothit = new Intent();
                bluetoothit.setClass(Signup.this, MainActivity.class);
                startActivity(bluetoothit);
            }
        });
    }

    /**
     * Runs on the worker thread started by the sign-up button; every UI change inside it is posted
     * with runOnUiThread.
     */
    private Runnable mutiThread = new Runnable() {

        public void run() {
            // typecld is set to "0" on every attempt, before the registration call.
            CloudParameter.typecld="0";
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is only queued here, so User_register may start before
                    // it appears; the last posted runnable dismisses it.
                    progressDialog = ProgressDialog.show(Signup.this,
                            getApplicationContext().getResources().getString(R.string.wait), getApplicationContext().getResources().getString(R.string.cnt),
                            true);
                }
            });
                    // Blocking call on the worker thread; a null reply is handled below as the
                    // server being busy.
                    mJSONObject = mtranscation.User_register(getApplicationContext());
                if (mJSONObject != null) {
                    try {
                        // getString throws JSONException when the reply has no msg key; the catch
                        // only logs it, so no message dialog appears and only the progress dialog
                        // is closed.
                        msg = mJSONObject.getString("msg");
                        // Only the exact string "success" counts; any other msg is shown to the
                        // user as is in a dialog.
                        if (msg.equals("success")) {
                            // usermode is set before BluetoothScan starts; this activity is not
                            // finished, so it stays beneath the new one.
                            CloudParameter.usermode = true;
                            Intent bluetoothit = new Intent();
                            bluetoothit.setClass(Signup.this, BluetoothScan.class);
                            startActivity(bluetoothit);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    android.app.AlertDialog.Builder diaBuilder = new android.app.AlertDialog.Builder(Signup.this);
                                    // Reads the msg field when the runnable runs; the field was
                                    // assigned before the post.
                                    diaBuilder.setMessage(msg);
                                    diaBuilder.setNeutralButton(R.string.enterShow,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    alertDialog.dismiss();
                                                }
                                            });
                                    alertDialog = diaBuilder.show();
                                }
                            });
                        }
                        // Runs for every reply that had a msg key, success or not.
                        Log.e("ed","msg = "+msg);
                    } catch (JSONException ex) {
                        Log.e("ed","ex = "+ex);
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            android.app.AlertDialog.Builder diaBuilder = new android.app.AlertDialog.Builder(Signup.this);
                            // A null reply shows this fixed English text rather than a string
                            // resource.
                            diaBuilder.setMessage("Server busy");
                            diaBuilder.setNeutralButton(R.string.enterShow,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            alertDialog.dismiss();
                                        }
                                    });
                            alertDialog = diaBuilder.show();
                        }
                    });
                }
                // Posted after the show, so it runs after it on the UI thread, whatever came back.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key, so back does nothing on this screen; the
                // cancel link and a successful sign-up open other activities. Other keys get the
                // default handling.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
