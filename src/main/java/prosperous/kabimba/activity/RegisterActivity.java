/*
 * Collects a name, email and password, checks them locally, then sends a registration request
 * through the shared HTTP service manager along with a device identifier worked out at startup.
 * The reply arrives in register_listener, which shows the server's message. On success it copies
 * the account token, subscription values and language list into Global and into private
 * SharedPreferences before moving on. The launch extras fromWhere, fromIndex and extraDetails are
 * held from onCreate until then: fromWhere 1 passes all three on to the subscription screen, and
 * any other value opens the option screen.
 */
package prosperous.kabimba.activity;

import android.app.ProgressDialog;
import android.content.Context;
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

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    EditText edit_name, edit_email, edit_password, edit_password_confirm;
    Button btn_back, btn_register;
    /**
     * Routing values read from the launch intent; both default to 0 when the extra is absent, so a
     * plain launch ends on the option screen after success.
     */
    int fromWhere = 0, fromIndex = 0;
    String extraDetails = "";

    ProgressDialog mProgressDialog;

    HttpServiceManager serviceManager;

    /**
     * Set once in onCreate and sent with the register call; it is the fixed default unless
     * checkDevice finds a real identifier.
     */
    String device_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        fromWhere = getIntent().getIntExtra("fromWhere", 0);
        fromIndex = getIntent().getIntExtra("fromIndex", 0);
        extraDetails = getIntent().getStringExtra("extraDetails");

        initService();

        bindViews();

        // The telephony lookup runs only when Global reports the permission as granted; otherwise
        // the default id is used without touching TelephonyManager.
        if (Global.permissionGranted)
            checkDevice();
        else
            device_id = Constants.DEVICE_DEFAULT;
    }

    /**
     * Tries the telephony device id first, then the secure Android ID, then the fixed default, so
     * device_id leaves this method non-empty whenever the default constant is.
     */
    private void checkDevice() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            device_id = telephonyManager.getDeviceId();
            // fall back to the Android ID, then to a fixed default id
            if (device_id == null || device_id.isEmpty()) {
                device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (device_id == null || device_id.isEmpty()) {
                device_id = Constants.DEVICE_DEFAULT;
            }
        } catch (Exception ex) {
            // Any exception, such as a SecurityException from getDeviceId or a null
            // TelephonyManager, lands here and falls back to the same default id.
            device_id = Constants.DEVICE_DEFAULT;
        }
    }

    @Override
    public void onBackPressed() {
        // Back starts MainActivity and finishes this screen instead of popping the stack, matching
        // the back button.
        gotoHome();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                Utils.playButton(this);
                gotoHome();
                break;
            case R.id.btn_register:
                Utils.playButton(this);
                registerUser();
                break;
        }
    }

    private void initService() {
        serviceManager = HttpServiceManager.getInstance();
    }

    private void bindViews() {
        edit_name = (EditText) findViewById(R.id.edit_name);
        edit_email = (EditText) findViewById(R.id.edit_email);
        edit_password = (EditText) findViewById(R.id.edit_password);
        edit_password_confirm = (EditText) findViewById(R.id.edit_password_confirm);

        btn_back = (Button) findViewById(R.id.btn_back);
        btn_register = (Button) findViewById(R.id.btn_register);

        btn_back.setOnClickListener(this);
        btn_register.setOnClickListener(this);
    }

    /**
     * Finishing after the start keeps this screen out of the back stack, so back from the main
     * screen does not return here.
     */
    private void gotoHome() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Checks run in order and the first failure shows an alert, focuses the field and returns
     * before any request is made. For example, "abc12" passes the empty check but fails the
     * 6-character rule, since its length is 5. A confirm mismatch focuses the first password
     * field. Only when every check passes are the languages cleared, the progress dialog shown and
     * the request sent.
     */
    private void registerUser() {
        String name = edit_name.getText().toString();
        if (name.isEmpty()) {
            Utils.showAlert(this, "Enter valid name");
            edit_name.requestFocus();
            return;
        }

        String email = edit_email.getText().toString();
        if (email.isEmpty()) {
            Utils.showAlert(this, "Enter valid email address");
            edit_email.requestFocus();
            return;
        }
        if (!Utils.isValidEmail(email)) {
            Utils.showAlert(this, "Enter valid email address");
            edit_email.requestFocus();
            return;
        }

        String password = edit_password.getText().toString();
        if (password.isEmpty()) {
            Utils.showAlert(this, "Enter valid password");
            edit_password.requestFocus();
            return;
        }
        if (password.length() < 6) {
            Utils.showAlert(this, "Password should be at least 6 characters");
            edit_password.requestFocus();
            return;
        }

        String password_confirm = edit_password_confirm.getText().toString();
        if (!password.equals(password_confirm)) {
            Utils.showAlert(this, "Passwords do not match. Please retype your password");
            edit_password.requestFocus();
            return;
        }

        //clear languages
        Global.mLanguages.clear();

        //show progress
        mProgressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        mProgressDialog.setMessage("Registering you into KABIMBA...");
        mProgressDialog.show();

        //do register
        serviceManager.register(name, email, password, device_id, register_listener);
    }

    /**
     * UI work in both callbacks is posted through runOnUiThread, so these callbacks may run off
     * the main thread.
     */
    ServiceListener register_listener = new ServiceListener() {
        @Override
        public void OnSuccess(String message) {
            try {
                // The reply must carry "msg" and "response"; a success reply also needs
                // "unique_token", ten integer subscription keys and "languages". A missing key or
                // bad JSON throws into the catch below, which shows the failure toast.
                JSONObject result = new JSONObject(message);
                final String msg = result.getString("msg");
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });

                //successful registration
                String response = result.getString("response");
                // On any other response only the server's message is shown; the dialog is
                // dismissed below and the user stays on this screen to retry.
                if (response.equals(Constants.SERVICE_SUCCESS)) {

                    //save to global object
                    Global.mName = edit_name.getText().toString();
                    Global.mEmail = edit_email.getText().toString();
                    Global.mToken = result.getString("unique_token");
                    Global.mSubscription_v1 = result.getInt("subscription_v1");
                    Global.mSubscription_v2 = result.getInt("subscription_v2");
                    Global.mSubscription_v3 = result.getInt("subscription_v3");
                    Global.mSubscription_v4 = result.getInt("subscription_v4");
                    Global.mSubscription_v5 = result.getInt("subscription_v5");
                    Global.mSubscription_q1 = result.getInt("subscription_q1");
                    Global.mSubscription_q2 = result.getInt("subscription_q2");
                    Global.mSubscription_q3 = result.getInt("subscription_q3");
                    Global.mSubscription_q4 = result.getInt("subscription_q4");
                    Global.mSubscription_full = result.getInt("subscription_full");

                    //save to preference
                    SharedPreferences preferences = getSharedPreferences("KABIMBA", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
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

                    //save languages
                    JSONArray languages = new JSONArray(result.getString("languages"));
                    for (int i = 0; i < languages.length(); i++) {
                        LanguageItem item = new LanguageItem(languages.getJSONObject(i));
                        Global.mLanguages.put(item.language.toLowerCase(), String.valueOf(item.id));
                        editor.putString("Language_" + i, String.valueOf(item.id) + "___" + item.language.toLowerCase());
                    }
                    // The count is stored so the entries Language_0 to Language_(size-1) can be
                    // read back in order.
                    editor.putInt("Language_Size", languages.length());
                    // All preference edits are written together here. If a key lookup fails
                    // earlier, none of them are saved, although Global fields already assigned
                    // keep their new values.
                    editor.apply();

                    // The register screen is finished in both branches, so back from the next
                    // screen does not return to the form.
                    if (fromWhere == 1) {
                        Intent intent = new Intent(RegisterActivity.this, SubscriptionActivity.class);
                        intent.putExtra("fromWhere", fromWhere);
                        intent.putExtra("fromIndex", fromIndex);
                        intent.putExtra("extraDetails", extraDetails);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    } else {
                        //goto set options
                        Intent intent = new Intent(RegisterActivity.this, SetOptionActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    }
                }
            } catch (Exception ex) {
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RegisterActivity.this, "Sorry, register failed.2", Toast.LENGTH_LONG).show();
                    }
                });
            }

            // Runs after both the success path and the catch, so the dialog is dismissed whether
            // the reply parsed or not.
            RegisterActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                }
            });

        }

        @Override
        public void OnFailed() {
            // On failure the dialog is dismissed with no message; the form keeps its input for
            // another attempt.
            RegisterActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                }
            });
        }
    };
}
