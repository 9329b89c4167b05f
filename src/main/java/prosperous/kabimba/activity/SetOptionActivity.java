/*
 * Lets the player pick one of four sets for the current quiz type while that type's content for
 * the chosen language is fetched into shared global lists. onCreate binds the buttons, takes the
 * HTTP service singleton and starts loadData. loadData clears both global lists, shows a progress
 * dialog and hands the request to the service with one of three listeners. Each listener parses
 * the reply into Global.allQuizzes or Global.allMemoryCards, shuffles it and dismisses the dialog.
 * A tap on a set stores its index in Global.CURRENT_STAGE, then opens either StageActivity or, for
 * a locked set, the subscription screen.
 */
package prosperous.kabimba.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import prosperous.kabimba.R;
import prosperous.kabimba.model.MemoryCardItem;
import prosperous.kabimba.model.QuizItem;
import prosperous.kabimba.service.HttpServiceManager;
import prosperous.kabimba.service.ServiceListener;
import prosperous.kabimba.utils.Constants;
import prosperous.kabimba.utils.Global;
import prosperous.kabimba.utils.Utils;

public class SetOptionActivity extends AppCompatActivity implements View.OnClickListener {

    // resources
    HttpServiceManager serviceManager;
    /**
     * Shared by all three listeners; loadData creates one dialog per load and each listener
     * dismisses it. When Global.quizType is not 1, 3 or 4, no dialog is created and nothing is
     * requested.
     */
    ProgressDialog mProgressDialog;

    // UIs
    Button btn_back;
    Button btn_set1;
    Button btn_set2;
    Button btn_set3;
    Button btn_set4;

    // Events
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setoption);

        bindViews();
        initService();
        setupLoad();
    }

    @Override
    public void onBackPressed() {
        gotoBack();
    }

    // Functions
    private void bindViews() {
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_set1 = (Button) findViewById(R.id.btn_set1);
        btn_set2 = (Button) findViewById(R.id.btn_set2);
        btn_set3 = (Button) findViewById(R.id.btn_set3);
        btn_set4 = (Button) findViewById(R.id.btn_set4);

        btn_back.setOnClickListener(this);
        btn_set1.setOnClickListener(this);
        btn_set2.setOnClickListener(this);
        btn_set3.setOnClickListener(this);
        btn_set4.setOnClickListener(this);
    }

    private void initService(){
        serviceManager = HttpServiceManager.getInstance();
    }

    private void setupLoad() {
        // Global.mLanguages is keyed by the name part of the "value___name" entries that
        // SplashActivity reads from preferences, so Global.mLanguage is lower-cased before the
        // lookup; the value found is what the service receives as language_id.
        String current_language = Global.mLanguages.get(Global.mLanguage.toLowerCase());
        loadData(current_language);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                Utils.playButton(this);
                // The -1 makes the range check below return after gotoBack, so the back button
                // plays its sound once and takes neither the subscription path nor the stage path.
                Global.CURRENT_STAGE = -1;
                gotoBack();
                break;
            case R.id.btn_set1:
                Global.CURRENT_STAGE = 0;
                break;
            case R.id.btn_set2:
                Global.CURRENT_STAGE = 1;
                break;
            case R.id.btn_set3:
                Global.CURRENT_STAGE = 2;
                break;
            case R.id.btn_set4:
                Global.CURRENT_STAGE = 3;
                break;
        }

        // Only the back button leaves a value outside 0..3 here; the set buttons map to stages 0
        // to 3.
        if(Global.CURRENT_STAGE < 0 || Global.CURRENT_STAGE > 3){
            return;
        }

        // Play toggle sound
        Utils.playButton(this);

        // Set 1 (stage 0) is never locked. A later set is locked when the flag for the current
        // type is 0 (type 1 uses q1, type 4 uses q2, type 3 uses q3) and neither q4 nor full is
        // set. Example: with quizType 4 and q2, q4 and full all 0, tapping set 3 gives stage 2 and
        // opens the subscription screen; with q2 = 1 the same tap goes to StageActivity. Any other
        // quiz type matches none of the three pairs, so it is never locked.
        if (Global.CURRENT_STAGE > 0 && (
                (Global.quizType == 1 && Global.mSubscription_q1 == 0) ||
                (Global.quizType == 4 && Global.mSubscription_q2 == 0) ||
                (Global.quizType == 3 && Global.mSubscription_q3 == 0)) && Global.mSubscription_q4 == 0 && Global.mSubscription_full == 0) {
            Intent subscription_intent = new Intent(this, SubscriptionActivity.class);
            // fromIndex is 1 for type 1, 2 for type 4 and 3 otherwise. This activity is not
            // finished on this path, so it stays on the back stack under the subscription screen.
            subscription_intent.putExtra("fromWhere", 2);
            int fromIndex = 3;
            if(Global.quizType == 1){
                fromIndex = 1;
            }else if (Global.quizType == 4){
                fromIndex = 2;
            }
            subscription_intent.putExtra("fromIndex", fromIndex);
            startActivity(subscription_intent);
        } else {
            // The chosen set is passed only through Global.CURRENT_STAGE, not through the intent;
            // this screen then finishes.
            Intent intent = new Intent(this, StageActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.popup_in, R.anim.popup_out);
            finish();
        }
    }

    /**
     * Used by both the back button and the system back key; only the button plays a sound and sets
     * Global.CURRENT_STAGE to -1.
     */
    private void gotoBack(){
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.popup_in, R.anim.popup_out);
        finish();
    }

    /**
     *  Load Data from remote server with language ID
     * @param language_id
     */
    private void loadData(String language_id) {
        // Both lists are emptied whatever the quiz type, so content from an earlier load never
        // mixes in; if the request fails they stay empty.
        Global.allQuizzes.clear();
        Global.allMemoryCards.clear();
        switch (Global.quizType){
            case 1:  // Quizs
                mProgressDialog = new ProgressDialog(SetOptionActivity.this, R.style.MyAlertDialogStyle);
                mProgressDialog.setMessage("Loading Quizzes Now...");
                mProgressDialog.show();
                // The reply arrives later through quiz_listener; the three cases differ only in
                // the message, the service call and the listener.
                serviceManager.getAllQuiz(language_id, quiz_listener);
                break;
            case 3: // FlashCards
                mProgressDialog = new ProgressDialog(SetOptionActivity.this, R.style.MyAlertDialogStyle);
                mProgressDialog.setMessage("Loading FlashCards Now...");
                mProgressDialog.show();
                serviceManager.getAllMemoryCards(language_id, card_listener);
                break;
            case 4: // Number Quiz
                mProgressDialog = new ProgressDialog(SetOptionActivity.this, R.style.MyAlertDialogStyle);
                mProgressDialog.setMessage("Loading Number Quizzes Now...");
                mProgressDialog.show();
                serviceManager.getAllNumberQuiz(language_id, number_listener);
                break;
        }
    }

    // Service Events and Callback
    ServiceListener quiz_listener = new ServiceListener() {
        // When "response" equals Constants.SERVICE_SUCCESS, the "quiz" field is read as text and
        // parsed as a JSON array. Each element becomes a QuizItem appended to Global.allQuizzes,
        // and the list is then shuffled so the questions come in random order.
        @Override
        public void OnSuccess(String response) {

            try {
                JSONObject jsnobject = new JSONObject(response);
                String status = jsnobject.getString("response");
                if (status.equals(Constants.SERVICE_SUCCESS)) {
                    JSONArray jsonArray = new JSONArray(jsnobject.getString("quiz"));
                    // A malformed element throws into the catch below, leaving the items added
                    // before it in the list, unshuffled.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        QuizItem quizItem = new QuizItem(item);
                        Global.allQuizzes.add(quizItem);
                    }

                    Collections.shuffle(Global.allQuizzes);
                }else{    // Error and status
                    final String msg = jsnobject.getString("msg");
                    // UI work goes through runOnUiThread so it runs on the main thread whichever
                    // thread delivers the callback.
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SetOptionActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    });

                    final int status_code = jsnobject.getInt("status");
                    // Status 1 also calls Utils.clear and restarts at LanguageActivity, finishing
                    // this screen; any other error code only shows the server's message.
                    if(status_code == 1){
                        Utils.clear(SetOptionActivity.this);
                        Intent intent = new Intent(SetOptionActivity.this, LanguageActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

            }catch (Exception ex) {
                // Any JSON error ends up here with a generic message, including a missing
                // "response", "msg" or "status" field.
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SetOptionActivity.this, "Sorry, loading failed.", Toast.LENGTH_LONG).show();
                    }
                });
            }

            // Reached after success, a server error and a parse failure alike, so the dialog is
            // dismissed once any reply is handled.
            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                }
            });
        }

        // A failed request only dismisses the dialog; no message is shown and the lists stay empty
        // as loadData left them.
        @Override
        public void OnFailed() {
            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                }
            });
        }
    };

    /**
     * Handles the number quiz type exactly as quiz_listener does, reading the same "quiz" field
     * into the same Global.allQuizzes list.
     */
    ServiceListener number_listener = new ServiceListener() {
        @Override
        public void OnSuccess(String response) {

            try {
                JSONObject jsnobject = new JSONObject(response);
                String status = jsnobject.getString("response");
                if (status.equals(Constants.SERVICE_SUCCESS)) {
                    JSONArray jsonArray = new JSONArray(jsnobject.getString("quiz"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        QuizItem quizItem = new QuizItem(item);
                        Global.allQuizzes.add(quizItem);
                    }

                    Collections.shuffle(Global.allQuizzes);
                }else{    // Error and status
                    final String msg = jsnobject.getString("msg");
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SetOptionActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    });

                    final int status_code = jsnobject.getInt("status");
                    if(status_code == 1){
                        Utils.clear(SetOptionActivity.this);
                        Intent intent = new Intent(SetOptionActivity.this, LanguageActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

            }catch (Exception ex) {
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SetOptionActivity.this, "Sorry, loading failed.", Toast.LENGTH_LONG).show();
                    }
                });
            }

            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                }
            });
        }

        @Override
        public void OnFailed() {
            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                }
            });
        }
    };

    /**
     * Flash-card variant: it reads the "memory_cards" field into MemoryCardItem objects in
     * Global.allMemoryCards, and handles errors and the dialog as quiz_listener does.
     */
    ServiceListener card_listener = new ServiceListener() {
        @Override
        public void OnSuccess(String response) {

            try {
                JSONObject jsnobject = new JSONObject(response);
                String status = jsnobject.getString("response");
                if (status.equals(Constants.SERVICE_SUCCESS)) {
                    JSONArray jsonArray = new JSONArray(jsnobject.getString("memory_cards"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        MemoryCardItem memoryCardItem = new MemoryCardItem(item);
                        Global.allMemoryCards.add(memoryCardItem);
                    }

                    Collections.shuffle(Global.allMemoryCards);
                }else{    // Error and status
                    final String msg = jsnobject.getString("msg");
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SetOptionActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    });

                    final int status_code = jsnobject.getInt("status");
                    if(status_code == 1){
                        Utils.clear(SetOptionActivity.this);
                        Intent intent = new Intent(SetOptionActivity.this, LanguageActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

            }catch (Exception ex) {
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SetOptionActivity.this, "Sorry, loading failed.", Toast.LENGTH_LONG).show();
                    }
                });
            }

            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                }
            });
        }

        @Override
        public void OnFailed() {
            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                }
            });
        }
    };
}
