/*
 * Lets a user send a free-text message. onCreate fetches the shared HttpServiceManager and wires
 * up the back and send buttons. sendEmail checks the text, shows a progress dialog and posts the
 * message together with Global.mEmail through contactEmail. The listener parses the JSON reply and
 * shows the server's "msg" on success. On a non-success reply with status 1 it clears stored state
 * and returns to LanguageActivity.
 */
package prosperous.kabimba.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import prosperous.kabimba.R;
import prosperous.kabimba.service.HttpServiceManager;
import prosperous.kabimba.service.ServiceListener;
import prosperous.kabimba.utils.Constants;
import prosperous.kabimba.utils.Global;
import prosperous.kabimba.utils.Utils;

public class ContactUsActivity extends AppCompatActivity implements View.OnClickListener {
    EditText edit_message;
    Button btn_back, btn_send;

    HttpServiceManager serviceManager;

    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        initService();
        bindViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Back plays the click sound and closes this screen; send does not play the sound.
                Utils.playButton(this);
                finish();
                break;
            case R.id.btn_send:
                sendEmail();
                break;
        }
    }

    private void initService() {
        serviceManager = HttpServiceManager.getInstance();
    }

    private void bindViews() {
        edit_message = (EditText) findViewById(R.id.edit_message);

        btn_back = (Button) findViewById(R.id.btn_back);
        btn_send = (Button) findViewById(R.id.btn_send);

        btn_back.setOnClickListener(this);
        btn_send.setOnClickListener(this);
    }

    private void sendEmail() {
        String message = edit_message.getText().toString();

        // Only zero-length text is rejected, so a message made of spaces still goes to the server.
        if (message.isEmpty() == true) {
            Utils.showAlert(this, "Message can not be empty.");

            edit_message.requestFocus();

            return;
        }

        // Kept in a field so the callbacks below can dismiss it.
        mProgressDialog = new ProgressDialog(ContactUsActivity.this, R.style.MyAlertDialogStyle);
        mProgressDialog.setMessage("Sending message now...");
        mProgressDialog.show();

        serviceManager.contactEmail (Global.mEmail, message, new ServiceListener() {
            // UI changes in these callbacks are posted with runOnUiThread, so the listener can be
            // invoked off the main thread.
            public void OnSuccess(final String responseBody)
            {
                try {
                    JSONObject object = new JSONObject(responseBody);
                    if (object.getString("response").equals(Constants.SERVICE_SUCCESS)) {
                        final String msg = object.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ContactUsActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        // A failure reply with any status other than 1 leaves the screen as it is
                        // and shows no message.
                        if (object.getInt("status") == 1) {
                            Utils.clear(ContactUsActivity.this);
                            Intent intent = new Intent(ContactUsActivity.this, LanguageActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (Exception e) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ContactUsActivity.this, "Sorry, logout failed.2", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                // Runs after the try on both the success path and the exception path, so the
                // dialog closes even when parsing fails.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                    }
                });
            }


            // Only closes the dialog; the user sees no error message.
            public void OnFailed() {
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
