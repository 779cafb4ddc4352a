/*
 * Runs the login screen: email and password sign-in, Facebook sign-in, and two hidden touch
 * gestures. onCreate sizes and positions every view as a fraction of the screen size in
 * Commomparms, wires the listeners, starts a one-second timer, and tries an automatic login when a
 * stored record with id 1 has a non-empty address. Login calls run on new background threads
 * (mutiThread, fbThread) that call DeviceTranscation, read the "msg" field of the reply, and open
 * BluetoothScan on "success". Dialogs are posted back with runOnUiThread. A main-thread Handler
 * turns four quick logo touches into EngineerPassword and a timed long press on the register view
 * into dealer mode, and results travel to later screens through static CloudParameter fields.
 */
package src.filter.eFlow;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Created in onCreate before the login callback is registered. Facebook results reach that
     * callback only through the forwarding in onActivityResult.
     */
    CallbackManager callbackManager;
    LoginButton mLoginButton;
    LoginManager loginManager;
    Context context;
    String result;
    EditText account, pwd;
    ImageView loginview, logoview, warningview, fblogin, lockview;
    ImageView baseline, passwordline, headview;
    TextView resultext, logintext, forgotext, regtext;
    FrameLayout loginlayout, register;
    ProgressDialog progressDialog;
    JSONObject mJSONObject;
    String msg;
    AlertDialog alertDialog;
    /**
     * Makes the blocking User_login and User_register calls. Both login threads call it off the UI
     * thread.
     */
    DeviceTranscation mtranscation;
    /**
     * Counts logo touches in the current gesture window. It goes back to 0 when foursecrunnable
     * runs two seconds after the first touch, or when the handler opens EngineerPassword.
     */
    int touchcnt = 0;
    /**
     * Seconds part of tsec (tsec % 60), recomputed in the handler and in fourListener.
     */
    private int csec = 0;
    boolean isBtnLongPressed = false;
    /**
     * Lets the timer task count and post ticks. HoldListener sets it, and the handler clears it
     * once a gesture completes.
     */
    private boolean startflag = false;
    /**
     * Seconds counted since the last long press. The timer thread writes it and the main-thread
     * handler reads it.
     */
    private int tsec = 0;
    private int cmin = 0;
    long then = 0;
    /**
     * Holds the record with id 1 read at startup. Its address, when not empty, sets the machine
     * address for automatic login.
     */
    static Item item1;
    static ItemDAO itemDAO;
    private TimerTask task;
    private Timer timer;
    /**
     * The only request code that onRequestPermissionsResult handles itself; every other code goes
     * to the superclass.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Request code used when requestRuntimePermissions asks for phone-state access.
     */
    public static final int REQUEST_READ_PHONE_STATE = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the default locale as a BCP 47 tag, for example "en-US".
        Log.e("ed","Locale = "+ Locale.getDefault().toLanguageTag());
        // Must be created before the stored-record check at the end of onCreate, which reads
        // through it.
        itemDAO = new ItemDAO(getApplicationContext());
        context=getApplicationContext();
        try {
            // Logs a Base64 SHA digest of each signing certificate of this package. A missing
            // package or digest algorithm is caught and ignored, so startup goes on without the
            // log.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "src.filter.eFlow",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        // The layout must be inflated before any findViewById call below, or those calls return
        // null.
        setContentView(R.layout.activity_main);
        callbackManager = CallbackManager.Factory.create();
        // Registers the Facebook login outcome handlers on the shared LoginManager.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.e("Success","Login");

                        Log.e("ed","Facebook getApplicationId: "+loginResult.getAccessToken().getApplicationId());
                        Log.e("ed","Facebook getUserId: "+loginResult.getAccessToken().getUserId());

                        Log.e("ed","Facebook getExpires: "+loginResult.getAccessToken().getExpires());
                        Log.e("ed","Facebook getLastRefresh: "+loginResult.getAccessToken().getLastRefresh());
                        Log.e("ed","Facebook getSource: "+loginResult.getAccessToken().getSource());
                        Log.e("ed","Facebook getRecentlyGrantedPermissions: "+loginResult.getRecentlyGrantedPermissions());
                        Log.e("ed","Facebook getRecentlyDeniedPermissions: "+loginResult.getRecentlyDeniedPermissions());
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        // 此處為facebook回傳的資料
                                        Log.e("LoginActivity", response.toString());
                                        // 取得個人資訊
                                        try {
                                            // 取得資料
                                            String email = object.getString("email");
                                            String name = object.getString("name");
                                            Log.e("ed", "email=" + email);
                                            Log.e("ed", "name=" + name);
                                            CloudParameter.emailcld = email;
                                            new Thread(fbThread).start();
                                        } catch (JSONException e) {
                                            Log.e("ed", "e=" + e);
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Limits the profile reply to these three fields. Only email and name are
                        // read.
                        parameters.putString("fields", "id,name,email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(MainActivity.this, "Login Cancel",
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(FacebookException fexception) {
                        if (fexception instanceof FacebookAuthorizationException) {
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                            }
                        }
                    }
                });
        mtranscation = new DeviceTranscation();
        logoview=(ImageView)findViewById(R.id.logoview);
        baseline=(ImageView)findViewById(R.id.baseline);
        headview=(ImageView)findViewById(R.id.headview);
        account=(EditText)findViewById(R.id.editaccount);
        warningview=(ImageView)findViewById(R.id.warningview);
        lockview=(ImageView)findViewById(R.id.lockview);
        passwordline=(ImageView)findViewById(R.id.passwordline);
        pwd=(EditText)findViewById(R.id.editpassword);
        resultext=(TextView)findViewById(R.id.resultext);
        loginlayout=(FrameLayout) findViewById(R.id.loginlayout);
        forgotext=(TextView)findViewById(R.id.forgotext);
        regtext=(TextView)findViewById(R.id.regtext);
        register=(FrameLayout)findViewById(R.id.registerview);
        loginview=(ImageView)findViewById(R.id.loginview);
        logintext=(TextView)findViewById(R.id.logtxt);
        // ### 文字大小設定
        float fontsize = CloudParameter.SetTextSize("text",(int)(Commomparms.screen_width*0.03),(int)(Commomparms.screen_hight*0.03));
        logintext.setTextSize(fontsize);
        forgotext.setTextSize(fontsize);
        regtext.setTextSize(fontsize);
        account.setTextSize(fontsize);
        pwd.setTextSize(fontsize);
        /*###圖片和文字的大小和位置設定*/
        double top=(Commomparms.screen_hight*0.128);
        // Existing margins are copied into fresh MarginLayoutParams and then wrapped as
        // RelativeLayout.LayoutParams. That constructor does not carry over rules from the XML, so
        // each view's rules are added again here.
        ViewGroup.MarginLayoutParams logoparms = new ViewGroup.MarginLayoutParams(logoview.getLayoutParams());
        logoparms.setMargins(logoparms.leftMargin,(int) top , logoparms.rightMargin,logoparms.bottomMargin);
        RelativeLayout.LayoutParams relativeParamslogo = new RelativeLayout.LayoutParams(logoparms);

        relativeParamslogo.addRule(RelativeLayout.CENTER_HORIZONTAL);
        logoview.setLayoutParams(relativeParamslogo);

        // Twice the logo offset. With a 1920 px height this is 491.52, giving a 491 px gap under
        // the logo.
        double top2=(Commomparms.screen_hight*0.128)*2;
        // Side insets of 10.8% and 10.9% of width. On a 1080 px wide screen these are 116 and 117
        // px after truncation.
        double left=(Commomparms.screen_width*0.108);
        double right=(Commomparms.screen_width*0.109);

        ViewGroup.MarginLayoutParams baseparms = new ViewGroup.MarginLayoutParams(baseline.getLayoutParams());
        baseparms.setMargins((int)left , (int)top2, (int)right,baseparms.bottomMargin);
        RelativeLayout.LayoutParams relativeParamsbase = new RelativeLayout.LayoutParams(baseparms);
        relativeParamsbase.addRule(RelativeLayout.BELOW, R.id.logoview);

        baseline.setLayoutParams(relativeParamsbase);

        double bottom3=(Commomparms.screen_hight*0.012);
        // 1.33 times the baseline inset, so the icon sits inside the line. At 1080 px wide that is
        // 116.64 × 1.33 = 155.13, giving 155 px.
        double left3=(Commomparms.screen_width*0.108)*1.33;
        ViewGroup.MarginLayoutParams headparms = new ViewGroup.MarginLayoutParams(headview.getLayoutParams());
        headparms.setMargins((int)left3 , headparms.topMargin, headparms.rightMargin,(int) bottom3);
        RelativeLayout.LayoutParams relativeParamshead = new RelativeLayout.LayoutParams(headparms);

        // Bottom-aligned to the baseline, then raised by the 1.2% bottom margin so the icon rests
        // just above the line.
        relativeParamshead.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.baseline);
        headview.setLayoutParams(relativeParamshead);

        double parmpimg=(Commomparms.screen_width*0.8);
        // The width is set to 80% of the screen before the margin params are copied below. That is
        // how the new RelativeLayout params inherit this width.
        ViewGroup.LayoutParams parmedit = account.getLayoutParams();
        parmedit.width=(int)parmpimg;
        account.setLayoutParams(parmedit);


        double bottom4=(Commomparms.screen_hight*0.012);
        double left4=(Commomparms.screen_width*0.068);

        ViewGroup.MarginLayoutParams editparms = new ViewGroup.MarginLayoutParams(account.getLayoutParams());
        editparms.setMargins((int)left4 , editparms.topMargin, editparms.rightMargin,(int) bottom4);
        RelativeLayout.LayoutParams relativeParamsedit = new RelativeLayout.LayoutParams(editparms);
        relativeParamsedit.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.baseline);
        // Puts the account field to the right of the person icon, sharing the baseline's bottom
        // edge.
        relativeParamsedit.addRule(RelativeLayout.RIGHT_OF,R.id.headview);
        account.setLayoutParams(relativeParamsedit);

        double bottom5=(Commomparms.screen_hight*0.012);

        ViewGroup.MarginLayoutParams warningparms = new ViewGroup.MarginLayoutParams(warningview.getLayoutParams());
        warningparms.setMargins(warningparms.leftMargin,warningparms.topMargin, warningparms.rightMargin,(int) bottom5);
        RelativeLayout.LayoutParams relativeParamswarning = new RelativeLayout.LayoutParams(warningparms);
        relativeParamswarning.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.baseline);
        // Pins the warning icon to the right end of the baseline.
        relativeParamswarning.addRule(RelativeLayout.ALIGN_END,R.id.baseline);
        warningview.setLayoutParams(relativeParamswarning);

        // The lock icon starts 5.5% of screen height below the baseline, which spaces the password
        // row from the account row.
        double top6=(Commomparms.screen_hight*0.055);
        double left6=(Commomparms.screen_width*0.108)*1.33;

        ViewGroup.MarginLayoutParams lockparms = new ViewGroup.MarginLayoutParams(lockview.getLayoutParams());
        lockparms.setMargins((int)left6 , (int)top6, lockparms.rightMargin,lockparms.bottomMargin);
        RelativeLayout.LayoutParams relativeParamslock = new RelativeLayout.LayoutParams(lockparms);
        relativeParamslock.addRule(RelativeLayout.BELOW,R.id.baseline);
        lockview.setLayoutParams(relativeParamslock);

        double top7=(Commomparms.screen_hight*0.012);
        double left7=(Commomparms.screen_width*0.108);
        double right7=(Commomparms.screen_width*0.109);
        ViewGroup.MarginLayoutParams plineparms = new ViewGroup.MarginLayoutParams(passwordline.getLayoutParams());
        plineparms.setMargins((int)left7 ,(int)top7, (int)right7,  plineparms.bottomMargin);
        RelativeLayout.LayoutParams relativeParamsplineparms = new RelativeLayout.LayoutParams(plineparms);
        // The password line hangs under the lock icon, so moving the lock moves the whole password
        // row.
        relativeParamsplineparms.addRule(RelativeLayout.BELOW,R.id.lockview);
        passwordline.setLayoutParams(relativeParamsplineparms);
        double parmpwd=(Commomparms.screen_width*0.8);
        // Same 80% width step as the account field, done before the copy for the same reason.
        ViewGroup.LayoutParams parmpwdedit = pwd.getLayoutParams();
        parmpwdedit.width=(int)parmpwd;
        pwd.setLayoutParams(parmpwdedit);

        double bottom8=(Commomparms.screen_hight*0.012);
        double left8=(Commomparms.screen_width*0.068);
        ViewGroup.MarginLayoutParams pwdparms = new ViewGroup.MarginLayoutParams(pwd.getLayoutParams());
        pwdparms.setMargins((int)left8 , pwdparms.topMargin, pwdparms.rightMargin,(int) bottom8);
        RelativeLayout.LayoutParams relativeParamspassword = new RelativeLayout.LayoutParams(pwdparms);
        relativeParamspassword.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.passwordline);
        relativeParamspassword.addRule(RelativeLayout.RIGHT_OF,R.id.lockview);
        pwd.setLayoutParams(relativeParamspassword);

        // The result text sits 1.6% of height under the password line. The login button is
        // anchored below it.
        double top9=(Commomparms.screen_hight*0.016);
        double left9=(Commomparms.screen_width*0.108);
        ViewGroup.MarginLayoutParams resultparms = new ViewGroup.MarginLayoutParams(resultext.getLayoutParams());
        resultparms.setMargins((int)left9 , (int)top9, resultparms.rightMargin,resultparms.bottomMargin);
        RelativeLayout.LayoutParams relativeParamsresult = new RelativeLayout.LayoutParams(resultparms);
        relativeParamsresult.addRule(RelativeLayout.BELOW,R.id.passwordline);
        resultext.setLayoutParams(relativeParamsresult);
        // One height, 8.5% of screen height, is shared by the login frame, its image and the
        // register frame. For example, 1920 px gives 163 px.
        double parmp=(Commomparms.screen_hight*0.085);
        ViewGroup.LayoutParams parm = loginlayout.getLayoutParams();
        parm.height=(int)parmp;
        loginlayout.setLayoutParams(parm);
        double top10=(Commomparms.screen_hight*0.015);
        double left10=(Commomparms.screen_width*0.108);
        double right10=(Commomparms.screen_width*0.109);
        ViewGroup.MarginLayoutParams loginparms = new ViewGroup.MarginLayoutParams(loginlayout.getLayoutParams());
        loginparms.setMargins((int)left10, (int)top10, (int)right10, resultparms.bottomMargin);
        RelativeLayout.LayoutParams relativeParamslogin = new RelativeLayout.LayoutParams(loginparms);
        relativeParamslogin.addRule(RelativeLayout.BELOW,R.id.resultext);
        loginlayout.setLayoutParams(relativeParamslogin);

        ViewGroup.LayoutParams parm1 = loginview.getLayoutParams();
        parm1.height=(int)parmp;
        loginview.setLayoutParams(parm1);
        double top11=(Commomparms.screen_hight*0.018);
        double left11=(Commomparms.screen_width*0.108);
        double right11=(Commomparms.screen_width*0.109);
        ViewGroup.MarginLayoutParams forparms = new ViewGroup.MarginLayoutParams(forgotext.getLayoutParams());
        forparms.setMargins((int)left11, (int)top11, (int)right11, forparms.bottomMargin);
        RelativeLayout.LayoutParams relativeParamfor = new RelativeLayout.LayoutParams(forparms);
        // The vertical order is login frame, then forgot text, then register frame, then register
        // text. Each anchor must exist in the same RelativeLayout.
        relativeParamfor.addRule(RelativeLayout.BELOW,R.id.loginlayout);
        forgotext.setLayoutParams(relativeParamfor);
        ViewGroup.MarginLayoutParams regparms = new ViewGroup.MarginLayoutParams(regtext.getLayoutParams());
        regparms.setMargins((int)left11, (int)top11, (int)right11, regparms.bottomMargin);
        RelativeLayout.LayoutParams relativeParamreg = new RelativeLayout.LayoutParams(regparms);
        relativeParamreg.addRule(RelativeLayout.BELOW,R.id.registerview);
        regtext.setLayoutParams(relativeParamreg);

        ViewGroup.LayoutParams parm2 = register.getLayoutParams();
        parm2.height=(int)parmp;
        register.setLayoutParams(parm2);
        double top12=(Commomparms.screen_hight*0.015);
        double left12=(Commomparms.screen_width*0.108);
        double right12=(Commomparms.screen_width*0.109);
        ViewGroup.MarginLayoutParams regparms2 = new ViewGroup.MarginLayoutParams(register.getLayoutParams());
        // A zero bottom margin, and horizontal centring on top of the side margins.
        regparms2.setMargins((int)left12, (int)top12, (int)right12, 0);
        RelativeLayout.LayoutParams relativeParamreg2 = new RelativeLayout.LayoutParams(regparms2);
        relativeParamreg2.addRule(RelativeLayout.BELOW, R.id.forgotext);
        relativeParamreg2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        register.setLayoutParams(relativeParamreg2);


        // 每秒time count加１
        task = new TimerTask() {
            @Override
            public void run() {
                if(startflag){
                    tsec++;
                    Message mMessage = new Message();
                    mMessage.what=2;
                    handler.sendMessage(mMessage);
                }
            }
        };
        timer = new Timer();
        // First run at once, then every 1000 ms. onDestroy cancels it.
        timer.schedule(task, 0, 1000);
        // The logo carries the hidden four-touch gesture handled by touchListener.
        logoview.setOnTouchListener(new touchListener());
        forgotext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, Forgot.class);
                startActivity(intent);
            }
        });
        // onLongClick returns true, so a long press arms the dealer timer without also firing the
        // click that opens Signup.
        register.setOnLongClickListener(new HoldListener());
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("ed","click");
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, Signup.class);
                startActivity(intent);
            }
        });
        loginlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the typed credentials into the shared static fields before the login
                // thread runs. With no network it shows an error dialog instead of starting the
                // thread.
                CloudParameter.emailcld = account.getText().toString();
                CloudParameter.pwdcld = pwd.getText().toString();
                Log.e("ed","----------");
                if (CloudParameter.isInternetWorking(getApplicationContext())) {
                    Log.e("ed","############");
                    new Thread(mutiThread).start();
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(MainActivity.this);
                            alertDialog1.setMessage(R.string.Error);
                            alertDialog1.setNeutralButton(R.string.Connectfail, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // alertDialog is assigned from show() before any button press
                                    // can happen, so the field points at this dialog when it is
                                    // dismissed.
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog = alertDialog1.show();
                        }
                    });

                }
            }
        });
        // Automatic login: with no stored record nothing happens. With a record, fastlogin is set,
        // and only a non-empty address triggers the same login path as the button.
        if (itemDAO.get(1L)==null){
            Log.e("ed","######################");
        }else{
            CloudParameter.fastlogin=true;
            Log.e("ed","######################CloudParameter.fastlogin="+CloudParameter.fastlogin);
            item1=itemDAO.get(1L);
            if (item1.getAddress().equals("")){
                Log.e("ed","----------------------");
            }else{
                // Makes the stored address the machine address before the login thread runs.
                CloudParameter.mache_maccld=item1.getAddress();
                if (CloudParameter.isInternetWorking(getApplicationContext())) {
                    Log.e("ed","############");
                    new Thread(mutiThread).start();
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(MainActivity.this);
                            alertDialog1.setMessage(R.string.Error);
                            alertDialog1.setNeutralButton(R.string.Connectfail, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog = alertDialog1.show();
                        }
                    });

                }
            }
        }
    }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Stops further timer ticks after the activity is gone. Messages already queued on the
            // handler are not removed.
            timer.cancel();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Without this forwarding the Facebook login callbacks registered in onCreate never
            // fire.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Phone-state access is first assumed granted, then overwritten by the actual results. For
        // example, permissions [READ_PHONE_STATE] with results [PERMISSION_DENIED] store a denial,
        // show a toast and close the activity. A request that leaves phone state out therefore
        // passes.
        Map<String, Integer> perms = new HashMap<>();
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);


                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "All Permission GRANTED !! Thank You :)", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "One or More Permissions are DENIED Exiting App :(", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void requestRuntimePermissions() {

        // When phone-state access is missing, this issues three requests in a row: phone state
        // with code 1, then fine location twice with code 0. None of these uses code 124, so their
        // results go to the default branch above.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_READ_PHONE_STATE);
                ActivityCompat.requestPermissions( this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        0);
                ActivityCompat.requestPermissions( this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        0);
        }
    }



    /**
     * OK runs the given listener. Cancel has no listener and only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(MainActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Posted 2000 ms after the first logo touch. Clearing the count means four touches must all
     * land within those two seconds.
     */
    private Runnable foursecrunnable = new Runnable() {

        public void run() {

            touchcnt=0;
            Log.e("ed", "foursecrunnable foursecrunnable foursecrunnable");
        }
    };

    /**
     * Facebook path: tries to register the account first. A "repeat account" reply falls back to a
     * login; success from either call sets usermode and opens BluetoothScan.
     */
    private Runnable fbThread = new Runnable() {
        @Override
        public void run() {
            // Marks the account type before User_register is called.
            CloudParameter.typecld="1";
            runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog = ProgressDialog.show(MainActivity.this, getApplicationContext().getResources().getString(R.string.wait),
                            getApplicationContext().getResources().getString(R.string.cnt), true);
                }
            });
            mJSONObject = mtranscation.User_register(getApplicationContext());
            try {
                //解析
                msg = mJSONObject == null ? "Server busy" : mJSONObject.getString("msg");
                if (msg.equals("success")) {
                    CloudParameter.usermode=true;
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, BluetoothScan.class);
                    startActivity(intent);
                }
                else if (msg.equals("repeat account")){
                    Log.e("ed", "#########");
                    // The progress dialog is shown by a posted runnable and may not be assigned
                    // yet on this thread. A second show is therefore posted, guarded again on the
                    // UI thread, so at most one is created.
                    if (progressDialog==null){
                        Log.e("ed", "progressDialog = null");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (progressDialog == null) {
                                    progressDialog = ProgressDialog.show(MainActivity.this, getApplicationContext().getResources().getString(R.string.wait),
                                            getApplicationContext().getResources().getString(R.string.cnt), true);
                                }
                            }
                        });
                    }else{
                        Log.e("ed", "progressDialog != null");
                    }

                    mJSONObject = mtranscation.User_login(getApplicationContext());
                    try {
                        //解析
                        msg = mJSONObject.getString("msg");
                        if (msg.equals("success")) {
                            Log.e("ed", "@@@@@@@");
                            Log.e("ed", "@@@@@@@CloudParameter.emailcld=" + CloudParameter.emailcld);
                            CloudParameter.usermode=true;
                            Intent intent = new Intent();
                            intent.setClass(MainActivity.this, BluetoothScan.class);
                            startActivity(intent);

                        }else{
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(MainActivity.this);
                                    alertDialog1.setMessage(msg);
                                    alertDialog1.setNeutralButton(R.string.enterShow, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            alertDialog.dismiss();
                                        }
                                    });
                                    alertDialog = alertDialog1.show();
                                }
                            });
                        }
                    } catch (JSONException l) {
                        Log.e("ed", "l = " + l);
                    }
                }
                else if (mJSONObject == null) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(MainActivity.this);
                            alertDialog1.setMessage(msg);
                            alertDialog1.setNeutralButton(R.string.enterShow, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog = alertDialog1.show();
                        }
                    });
                }
                Log.e("ed", "msg = " + msg);
            } catch (JSONException e) {
                Log.e("ed", "ex = " + e);
            }

            Log.e("ed", " close progress ## ");
            // runOnUiThread posts in call order from this thread, so this dismiss runs after the
            // show posted at the start.
            runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog.dismiss();
                }
            });
        }
    };
    /**
     * Password or automatic login. The progress dialog is posted before the blocking call and
     * dismissed after the reply is handled.
     */
    private Runnable mutiThread = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog = ProgressDialog.show(MainActivity.this, context.getResources().getString(R.string.wait),
                            context.getResources().getString(R.string.cnt), true);
                }
            });
            // Blocking network call on this background thread. A null result means no usable
            // reply.
            mJSONObject = mtranscation.User_login(getApplicationContext());
            try {
                //解析
                if (mJSONObject!=null){
                    msg = mJSONObject.getString("msg");
                    if (msg.equals("success")) {
                        CloudParameter.usermode=true;
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, BluetoothScan.class);
                        startActivity(intent);
                    }else{
                        // Any non-success reply shows the server's msg text to the user.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(MainActivity.this);
                                alertDialog1.setMessage(msg);
                                alertDialog1.setNeutralButton(R.string.enterShow, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                    }
                                });
                                alertDialog = alertDialog1.show();
                            }
                        });
                    }
                    Log.e("ed", "msg = " + msg);
                }else{
                    runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(MainActivity.this);
                            alertDialog1.setMessage("Server busy");
                            alertDialog1.setNeutralButton(R.string.enterShow, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog = alertDialog1.show();
                        }
                    });
                }
            } catch (JSONException e) {
                Log.e("ed", "ex = " + e);
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog.dismiss();
                }
            });
        }
    };

    /**
     * On a touch down it formats tsec as mm:ss. For example, tsec = 125 gives cmin 2 and csec 5,
     * so "02:05", and only the seconds are logged. Returning false leaves the event unconsumed.
     */
    private class fourListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                csec = tsec % 60;
                cmin = tsec / 60;
                String cts = "";
                if (cmin < 10)
                    cts = "0" + cmin;
                else
                    cts = "" + cmin;

                if (csec < 10)
                    cts = cts + ":0" + csec;
                else
                    cts = cts + ":" + csec;
                Log.e("ed", "time=" + csec);

            }
            return false;
        }
    }

    /**
     * Counts only ACTION_DOWN and ACTION_CANCEL. For example, four taps within two seconds count 1
     * to 4 and open EngineerPassword, while three taps and a pause reset to 0. Every path returns
     * false, so the logo never consumes the event.
     */
    private class touchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // only ACTION_DOWN and ACTION_CANCEL count as touches
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only the first touch schedules the reset, so the window runs from the first
                    // touch and later touches do not extend it.
                    if(touchcnt==0) {
                        handler.postDelayed(foursecrunnable, 2000);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    return false;

                case MotionEvent.ACTION_CANCEL:
                    break;

                case MotionEvent.ACTION_MOVE:
                    return false;

                case MotionEvent.ACTION_OUTSIDE:
                    return false;

                default:
                    return false;
            }
            touchcnt++;
            // On the fourth counted touch the pending reset is cancelled, so the handler's own
            // reset is the only one that runs.
            if (touchcnt==4){
                handler.removeCallbacks(foursecrunnable);
                Message mMessage = new Message();
                mMessage.what = 1;
                handler.sendMessage(mMessage);
            }
            return false;
        }
    }
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int Msgid = msg.what;
            switch (Msgid) {
                case 1:
                    // Clears the touch count and stops the long-press counter before opening
                    // EngineerPassword.
                    touchcnt=0;
                    startflag=false;
                    Intent i = new Intent();
                    i.setClass(MainActivity.this, EngineerPassword.class);
                    startActivity(i);
                    break;
                case 2:
                    // Same mm:ss split as fourListener.
                    csec = tsec % 60;
                    cmin = tsec / 60;
                    String cts = "";
                    if (cmin < 10)
                        cts = "0" + cmin;
                    else
                        cts = "" + cmin;

                    if (csec < 10)
                        cts = cts + ":0" + csec;
                    else
                        cts = cts + ":" + csec;
                    Log.e("ed", "time=" + csec);
                    // tsec restarts at 0 on a long press and the next tick makes it 1. The third
                    // tick after the long click reaches 3 whether or not the finger is still down,
                    // and then dealer mode opens BluetoothScan.
                    if (csec >=3){
                        Log.e("ed", "長按3秒");
                        // Clearing startflag stops further ticks, so BluetoothScan is started once
                        // per long press.
                        startflag=false;
                        CloudParameter.Dealermode=true;
                        Intent intento = new Intent();
                        intento.setClass(MainActivity.this, BluetoothScan.class);
                        startActivity(intento);
                    }

                    break;

                default:
                    break;
            }
        }
    };
    private class HoldListener implements View.OnLongClickListener {

        /**
         * Arms the counter by resetting tsec and setting startflag. Returning true consumes the
         * long click, so the register click does not follow.
         */
        public boolean onLongClick(View view) {
            startflag=true;
            tsec=0;
            isBtnLongPressed=true;
            Log.e("log", "long press button");
            return true;
        }
    }

}
