/*
 * Forgotten-password screen. The back button and the system back key both open LoginActivity with
 * a slide animation and finish this screen. Send checks that the email is non-empty and passes
 * Utils.isValidEmail, then shows a spinner and posts the email as a form parameter to
 * Constants.FORGET_PASSWORD through Volley. The reply's JSON decides between a success toast and a
 * failure toast. Every reply and every network error dismisses the spinner first.
 */
package prosperous.kabimba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import prosperous.kabimba.R;
import prosperous.kabimba.utils.Constants;
import prosperous.kabimba.utils.Utils;

public class ForgotpasswordActivity extends AppCompatActivity
{
    KProgressHUD kProgressHUD;
    EditText input_email;
    RequestQueue rq;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgotpassword);

        ((Button)findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener(){
            // Same navigation as onBackPressed, with the click sound added.
            public void onClick(View v) {
                Utils.playButton(ForgotpasswordActivity.this);
                Intent i=new Intent(ForgotpasswordActivity.this, LoginActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        });

        input_email = (EditText)findViewById(R.id.input_email);

        ((Button)findViewById(R.id.btnSend)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.playButton(ForgotpasswordActivity.this);
                String email = input_email.getText().toString();

                // The empty check comes first, so the format check only ever sees non-empty text.
                if(email.isEmpty()) {
                    Toast.makeText(ForgotpasswordActivity.this, "Please enter your email", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(Utils.isValidEmail(email) == false) {
                    Toast.makeText(ForgotpasswordActivity.this, "Please enter correct email.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The user can cancel the spinner, but closing it does not cancel the request
                // queued below.
                kProgressHUD = KProgressHUD.create(ForgotpasswordActivity.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel("Processing...")
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                        .show();
                // Request a string response from the provided URL.
                StringRequest sr = new StringRequest(Request.Method.POST, Constants.FORGET_PASSWORD,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Dismissed before parsing, so the spinner closes whatever the
                                // body holds.
                                kProgressHUD.dismiss();
                                try {
                                    JSONObject json = new JSONObject(response);
                                    // Matches Constants.SERVICE_SUCCESS and takes the failure reason
                                    // from "detail".
                                    if (json.getString("response").equals(Constants.SERVICE_SUCCESS)) {
                                        Toast.makeText(ForgotpasswordActivity.this, "Success! We sent your password to your email address", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(ForgotpasswordActivity.this, "Failed!" + json.getString("detail"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // A body that is not JSON, or that lacks "response" or
                                    // "detail", lands here and shows the same toast as a network
                                    // error.
                                    e.printStackTrace();
                                    Toast.makeText(ForgotpasswordActivity.this, "Please enter correct information!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and HTTP error statuses reach this listener instead of
                        // onResponse.
                        kProgressHUD.dismiss();
                        Toast.makeText(ForgotpasswordActivity.this, "Please enter correct information!", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Content-Type", "multipart/form-data");
                        params.put("email", input_email.getText().toString());
                        return params;
                    }
                };
                // Created on the first send and reused afterwards, so repeated presses share one
                // queue.
                if (rq == null) rq = Volley.newRequestQueue(ForgotpasswordActivity.this);
                // Stops Volley from answering from its response cache or storing this reply there,
                // so each press reaches the server.
                sr.setShouldCache(false);
                rq.add(sr);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Returns to login by starting a new LoginActivity instead of using the default back
        // behaviour, matching the on-screen back button.
        Intent i= new Intent(ForgotpasswordActivity.this, LoginActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }
}
