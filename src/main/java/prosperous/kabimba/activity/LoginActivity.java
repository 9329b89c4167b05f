/*
 * Signs a user in with email and password, stores the returned profile, and moves on to the next
 * screen. onCreate reads the three routing extras and resolves device_id once. verifyUser checks
 * the fields and sends the request. login_listener parses the reply into Global fields and the
 * "KABIMBA" SharedPreferences, then chooses VideoPlayActivity, SubscriptionActivity or
 * SetOptionActivity. When a rejected reply carries status 2, askRefreshLogin offers to replace the
 * previous log in, and refreshLogin repeats the same parsing and routing. Both requests share
 * mProgressDialog, which is dismissed on the UI thread when each reply arrives.
 */
package prosperous.kabimba.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import prosperous.kabimba.R;
import prosperous.kabimba.model.LanguageItem;
import prosperous.kabimba.service.HttpServiceManager;
import prosperous.kabimba.service.ServiceListener;
import prosperous.kabimba.utils.Constants;
import prosperous.kabimba.utils.Global;
import prosperous.kabimba.utils.Utils;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{

    //--------------------- View components ------------------//
    EditText edit_email, edit_password;

    //--------------------- Button ------------------//
    Button btn_back, btn_forgot, btn_login, btn_register;

    /**
     * Shown while a request is in flight and dismissed by the listener that handles the reply;
     * refreshLogin replaces it, so the field always refers to the most recently created dialog.
     */
    ProgressDialog mProgressDialog;
    HttpServiceManager serviceManager;
    /**
     * Routing state copied from the launching Intent. fromWhere 1 marks a video request, and
     * fromIndex 1 to 5 picks which subscription_v flag must be 1 for it. Any other fromWhere sends
     * a successful login to SetOptionActivity.
     */
    int fromWhere = 0;
    int fromIndex = 0;
    /**
     * Passed on as the video id, or forwarded to SubscriptionActivity. getStringExtra returns null
     * when the extra is absent, so this empty string is replaced by null in that case, and null is
     * what gets forwarded.
     */
    String extraDetails = "";
    /**
     * Sent with both the login and the refresh-login request. After onCreate it is never null or
     * empty, because every path ends in a real id or the fixed fallback Constants.DEVICE_DEFAULT.
     */
    String device_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login);
        fromWhere = getIntent().getIntExtra("fromWhere", 0);
        fromIndex = getIntent().getIntExtra("fromIndex", 0);
        extraDetails = getIntent().getStringExtra("extraDetails");
        initService();
        bindViews();
        // Global.permissionGranted is set by MainActivity from its READ_PHONE_STATE request.
        // Without that permission the telephony id is not queried at all and the fallback is used
        // directly.
        if(Global.permissionGranted) checkDevice();
        else device_id = Constants.DEVICE_DEFAULT;
    }
    /**
     * Tries three sources in order: the telephony device id, then Settings.Secure.ANDROID_ID when
     * that is null or empty, then Constants.DEVICE_DEFAULT. Any exception, such as a
     * SecurityException from getDeviceId without the phone-state permission, also falls back to
     * the default.
     */
    private void checkDevice(){
        try{
            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            device_id = telephonyManager.getDeviceId();
            if(device_id == null || device_id.isEmpty())
                device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if(device_id == null || device_id.isEmpty()) device_id = Constants.DEVICE_DEFAULT;
        }catch(Exception ex){
            device_id = Constants.DEVICE_DEFAULT;
        }
    }

    /**
     * Back does not just close this screen; like the on-screen back button, it reopens
     * MainActivity and finishes.
     */
    @Override
    public void onBackPressed() {
        gotoHome();
    }

    @Override
    public void onClick(View v) {
        // Every handled button plays the click sound first and then acts; clicks on any other view
        // id are ignored.
        switch (v.getId()){
            case R.id.btn_back:
                Utils.playButton(this);
                gotoHome();
                break;
            case R.id.btn_register:
                Utils.playButton(this);
                gotoRegister();
                break;
            case R.id.btn_forgot:
                Utils.playButton(this);
                gotoForget();
                break;
            case R.id.btn_login:
                Utils.playButton(this);
                verifyUser();
                break;
        }
    }
    private void initService() {
        serviceManager = HttpServiceManager.getInstance();
    }
    /**
     * Must run after setContentView, because findViewById searches the inflated layout. All four
     * buttons share this activity as their listener, and onClick tells them apart by view id.
     */
    private void bindViews(){
        edit_email = (EditText)findViewById(R.id.edit_email);
        edit_password = (EditText)findViewById(R.id.edit_password);

        btn_back = (Button)findViewById(R.id.btn_back);
        btn_login = (Button)findViewById(R.id.btn_login);
        btn_forgot = (Button)findViewById(R.id.btn_forgot);
        btn_register = (Button)findViewById(R.id.btn_register);

        btn_back.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_forgot.setOnClickListener(this);
        btn_register.setOnClickListener(this);
    }
    /**
     * Starts MainActivity with no extras, so fromWhere, fromIndex and extraDetails are not carried
     * back there.
     */
    private void gotoHome(){
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * The register and forgot-password screens are started without the routing extras. This screen
     * is finished, so coming back to login means creating a new instance.
     */
    private void gotoRegister(){
        startActivity(new Intent(this, RegisterActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    private void gotoForget(){
        startActivity(new Intent(this, ForgotpasswordActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }
    /**
     * Validation stops at the first problem: it shows an alert and focuses the field at fault. An
     * empty email and one rejected by Utils.isValidEmail give the same message. The password is
     * only checked for being non-empty.
     */
    private void verifyUser(){
        String email_str = edit_email.getText().toString();
        if(email_str.isEmpty()){
            Utils.showAlert(this, "Enter valid email address");
            edit_email.requestFocus();
            return;
        }
        if(!Utils.isValidEmail(email_str)){
            Utils.showAlert(this, "Enter valid email address");
            edit_email.requestFocus();
            return;
        }
        String pass_str = edit_password.getText().toString();
        if(pass_str.isEmpty()){
            Utils.showAlert(this, "Enter valid password");
            edit_password.requestFocus();
            return;
        }
        // Cleared before the request so that a successful reply rebuilds the map from scratch; on
        // a failed or rejected login this activity puts nothing back into it.
        Global.mLanguages.clear();
        // Kept in the field so that login_listener, and later refreshLogin, can dismiss it.
        mProgressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        mProgressDialog.setMessage("Logging you into KABIMBA...");
        mProgressDialog.show();

        // device_id was already resolved in onCreate. The reply comes back through
        // login_listener's OnSuccess or OnFailed.
        serviceManager.verifyUser(email_str, pass_str, device_id, login_listener);
    }
    /**
     * Handles the login reply. Toasts and the dialog dismissal are posted with runOnUiThread, so
     * they run on the main thread whichever thread calls the listener.
     */
    ServiceListener login_listener = new ServiceListener() {
        @Override
        public void OnSuccess(String json) {

            try{
                JSONObject main = new JSONObject(json);
                // msg is read before the response is checked, so the server's message is shown for
                // both success and rejection. A reply without msg goes straight to the catch
                // block.
                final String msg = main.getString("msg");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
                // A key missing from a success reply makes getString or getInt throw
                // JSONException, which shows the failure toast. Global fields assigned before the
                // missing key keep their new values, but nothing reaches preferences, because
                // apply is only called after the language list.
                if(main.getString("response").equals(Constants.SERVICE_SUCCESS)){ // success
                    Global.mEmail = edit_email.getText().toString();
                    Global.mName = main.getString("name");
                    Global.mToken = main.getString("unique_token");
                    Global.mSubscription_v1 = main.getInt("subscription_v1");
                    Global.mSubscription_v2 = main.getInt("subscription_v2");
                    Global.mSubscription_v3 = main.getInt("subscription_v3");
                    Global.mSubscription_v4 = main.getInt("subscription_v4");
                    Global.mSubscription_v5 = main.getInt("subscription_v5");
                    Global.mSubscription_q1 = main.getInt("subscription_q1");
                    Global.mSubscription_q2 = main.getInt("subscription_q2");
                    Global.mSubscription_q3 = main.getInt("subscription_q3");
                    Global.mSubscription_q4 = main.getInt("subscription_q4");
                    Global.mSubscription_full = main.getInt("subscription_full");

                    // Copies each Global value into the KABIMBA preferences file under a key named
                    // after the field. Everything goes through one editor, applied once at the
                    // end.
                    SharedPreferences mPref = getSharedPreferences("KABIMBA", MODE_PRIVATE);
                    SharedPreferences.Editor editor = mPref.edit();
                    editor.putString("mName", Global.mName);
                    editor.putString("mEmail", Global.mEmail);
                    editor.putString("mToken", Global.mToken);
                    editor.putInt("mSubscription_v1", Global.mSubscription_v1);
                    editor.putInt("mSubscription_v2", Global.mSubscription_v2);
                    editor.putInt("mSubscription_v3", Global.mSubscription_v3);
                    editor.putInt("mSubscription_v4", Global.mSubscription_v4);
                    editor.putInt("mSubscription_v5", Global.mSubscription_v5);
                    editor.putInt("mSubscription_q1", Global.mSubscription_q1);
                    editor.putInt("mSubscription_q2", Global.mSubscription_q2);
                    editor.putInt("mSubscription_q3", Global.mSubscription_q3);
                    editor.putInt("mSubscription_q4", Global.mSubscription_q4);
                    editor.putInt("mSubscription_full", Global.mSubscription_full);

                    // The languages value is read as text and parsed into a JSONArray. Each entry
                    // maps its lowercased name to its id in Global.mLanguages, and is also stored
                    // as Language_<index> = id + "___" + name. For example, entry 0 with id 3 and
                    // language "French" becomes Language_0 = "3___french". Names differing only in
                    // case share one map key, and the later entry wins, but each still gets its
                    // own indexed preference.
                    JSONArray languages = new JSONArray(main.getString("languages"));
                    for (int i = 0; i < languages.length(); i++) {
                        LanguageItem item = new LanguageItem(languages.getJSONObject(i));
                        Global.mLanguages.put(item.language.toLowerCase(), String.valueOf(item.id));
                        editor.putString("Language_" + i, String.valueOf(item.id) + "___" + item.language.toLowerCase());
                    }
                    // Records how many indexed Language_ entries this reply wrote.
                    editor.putInt("Language_Size", languages.length());
                    editor.apply();

                    // fromIndex picks the flag to test. For example, fromIndex 3 with
                    // subscription_v3 = 1 plays extraDetails. fromIndex 3 with subscription_v3 =
                    // 0, or any fromIndex outside 1 to 5, goes to SubscriptionActivity with all
                    // three extras forwarded so the same route can resume there. Every branch
                    // finishes this screen.
                    if(fromWhere == 1){ //play video
                        if((fromIndex == 1 && Global.mSubscription_v1 == 1)
                                ||(fromIndex == 2 && Global.mSubscription_v2 == 1)
                                || (fromIndex == 3 && Global.mSubscription_v3 == 1)
                                || (fromIndex == 4 && Global.mSubscription_v4 == 1)
                                || (fromIndex == 5 && Global.mSubscription_v5 == 1)){
                            Intent mIntent = new Intent(LoginActivity.this, VideoPlayActivity.class);
                            mIntent.putExtra("videoId", extraDetails);
                            startActivity(mIntent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            finish();
                        }else{ // go to subscription option page
                            Intent mIntent = new Intent(LoginActivity.this, SubscriptionActivity.class);
                            mIntent.putExtra("fromWhere", fromWhere);
                            mIntent.putExtra("fromIndex", fromIndex);
                            mIntent.putExtra("extraDetails", extraDetails);
                            startActivity(mIntent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            finish();
                        }
                    }else{
                        // go to select option page
                        Intent mIntent = new Intent(LoginActivity.this, SetOptionActivity.class);
                        startActivity(mIntent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    }
                }else{
                    // A rejection is acted on only when status is 2, which opens the refresh
                    // prompt. Any other status just leaves the toasted message, and a missing
                    // status key goes to the catch block.
                    int status = main.getInt("status");
                    if(status == 2){
                        askRefreshLogin();
                    }
                }
            }catch (Exception ex){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, "Sorry, login failed.2", Toast.LENGTH_LONG).show();
                    }
                });
            }
            // Placed after the try/catch so the dialog closes on success, rejection and parse
            // failure alike.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                }
            });
        }

        @Override
        public void OnFailed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                }
            });
        }
    };
    /**
     * The prompt cannot be cancelled, so the user must choose. No just closes it and leaves the
     * form as it is; Yes calls refreshLogin.
     */
    private void askRefreshLogin(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage("Do you want to remove previous log in?")
                .setTitle("")
                .setCancelable(false)
                .setNegativeButton("No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        refreshLogin();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Sends the email and device_id, with no password. Its reply is handled like login_listener's:
     * on success it stores the same Global fields and preferences and routes the same way. On
     * rejection it only shows msg, with no further prompt.
     */
    private void refreshLogin(){
        // The old dialog is dismissed if it is still showing before the field is overwritten,
        // because afterwards it can no longer be reached.
        if(mProgressDialog.isShowing()) mProgressDialog.dismiss();
        mProgressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        mProgressDialog.setMessage("Processing...");
        mProgressDialog.show();
        // The email is read from the field at this moment, so any edit made since the login
        // attempt is what gets sent.
        serviceManager.refreshLogin(edit_email.getText().toString(), device_id, new ServiceListener() {
            @Override
            public void OnSuccess(String json) {
                try{
                    JSONObject main = new JSONObject(json);
                    final String msg = main.getString("msg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    });
                    if(main.getString("response").equals(Constants.SERVICE_SUCCESS)){ // success
                        Global.mEmail = edit_email.getText().toString();
                        Global.mName = main.getString("name");
                        Global.mToken = main.getString("unique_token");
                        Global.mSubscription_v1 = main.getInt("subscription_v1");
                        Global.mSubscription_v2 = main.getInt("subscription_v2");
                        Global.mSubscription_v3 = main.getInt("subscription_v3");
                        Global.mSubscription_v4 = main.getInt("subscription_v4");
                        Global.mSubscription_v5 = main.getInt("subscription_v5");
                        Global.mSubscription_q1 = main.getInt("subscription_q1");
                        Global.mSubscription_q2 = main.getInt("subscription_q2");
                        Global.mSubscription_q3 = main.getInt("subscription_q3");
                        Global.mSubscription_q4 = main.getInt("subscription_q4");
                        Global.mSubscription_full = main.getInt("subscription_full");

                        SharedPreferences mPref = getSharedPreferences("KABIMBA", MODE_PRIVATE);
                        SharedPreferences.Editor editor = mPref.edit();
                        editor.putString("mName", Global.mName);
                        editor.putString("mEmail", Global.mEmail);
                        editor.putString("mToken", Global.mToken);
                        editor.putInt("mSubscription_v1", Global.mSubscription_v1);
                        editor.putInt("mSubscription_v2", Global.mSubscription_v2);
                        editor.putInt("mSubscription_v3", Global.mSubscription_v3);
                        editor.putInt("mSubscription_v4", Global.mSubscription_v4);
                        editor.putInt("mSubscription_v5", Global.mSubscription_v5);
                        editor.putInt("mSubscription_q1", Global.mSubscription_q1);
                        editor.putInt("mSubscription_q2", Global.mSubscription_q2);
                        editor.putInt("mSubscription_q3", Global.mSubscription_q3);
                        editor.putInt("mSubscription_q4", Global.mSubscription_q4);
                        editor.putInt("mSubscription_full", Global.mSubscription_full);

                        // Adds to Global.mLanguages without clearing it first. verifyUser cleared
                        // it before the login request whose status-2 reply led to this refresh.
                        JSONArray languages = new JSONArray(main.getString("languages"));
                        for (int i = 0; i < languages.length(); i++) {
                            LanguageItem item = new LanguageItem(languages.getJSONObject(i));
                            Global.mLanguages.put(item.language.toLowerCase(), String.valueOf(item.id));
                            editor.putString("Language_" + i, String.valueOf(item.id) + "___" + item.language.toLowerCase());
                        }
                        editor.putInt("Language_Size", languages.length());
                        editor.apply();

                        if(fromWhere == 1){ //play video
                            if((fromIndex == 1 && Global.mSubscription_v1 == 1)
                                    ||(fromIndex == 2 && Global.mSubscription_v2 == 1)
                                    || (fromIndex == 3 && Global.mSubscription_v3 == 1)
                                    || (fromIndex == 4 && Global.mSubscription_v4 == 1)
                                    || (fromIndex == 5 && Global.mSubscription_v5 == 1)){
                                Intent mIntent = new Intent(LoginActivity.this, VideoPlayActivity.class);
                                mIntent.putExtra("videoId", extraDetails);
                                startActivity(mIntent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                finish();
                            }else{ // go to subscription option page
                                Intent mIntent = new Intent(LoginActivity.this, SubscriptionActivity.class);
                                mIntent.putExtra("fromWhere", fromWhere);
                                mIntent.putExtra("fromIndex", fromIndex);
                                mIntent.putExtra("extraDetails", extraDetails);
                                startActivity(mIntent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                finish();
                            }
                        }else{
                            // go to select option page
                            Intent mIntent = new Intent(LoginActivity.this, SetOptionActivity.class);
                            startActivity(mIntent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            finish();
                        }
                    }
                }catch (Exception ex){
                    // Uses its own message, distinct from the login path's, so the two parse
                    // failures can be told apart.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoginActivity.this, "Sorry, refresh failed.2", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                    }
                });
            }

            @Override
            public void OnFailed() {
                // The dialog closes and the user stays on the form. The refresh can only be tried
                // again by logging in and getting the status-2 prompt once more.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                    }
                });
            }
        });
    }
}
