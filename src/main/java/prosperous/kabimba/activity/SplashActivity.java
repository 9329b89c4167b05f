/*
 * Shows the splash layout for 2.5 seconds, then copies the saved user details, subscription flags
 * and language list from the "KABIMBA" preferences into Global and opens LanguageActivity. Both
 * branches open the same screen. They differ only in whether Global.mLanguages is filled, which
 * happens only when an email, a token and a positive language count are all stored.
 */
package prosperous.kabimba.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import prosperous.kabimba.R;
import prosperous.kabimba.utils.Global;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds, as postDelayed expects.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2500;

    /**
     * Created during construction on the main thread, so it is tied to the main looper and the
     * delayed runnable runs on the UI thread, where it can start activities.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        splashScreen();
    }

    // Functions
    private void splashScreen() {

        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                // Load shared preference
                SharedPreferences settings = getSharedPreferences("KABIMBA", MODE_PRIVATE);
                Global.mName = settings.getString("mName", "");
                Global.mEmail = settings.getString("mEmail", "");
                Global.mToken = settings.getString("mToken", "");

                // Subscription
                Global.mSubscription_v1 = settings.getInt("mSubscription_v1", 0);
                Global.mSubscription_v2 = settings.getInt("mSubscription_v2", 0);
                Global.mSubscription_v3 = settings.getInt("mSubscription_v3", 0);
                Global.mSubscription_v4 = settings.getInt("mSubscription_v4", 0);
                Global.mSubscription_v5 = settings.getInt("mSubscription_v5", 0);
                Global.mSubscription_q1 = settings.getInt("mSubscription_q1", 0);
                Global.mSubscription_q2 = settings.getInt("mSubscription_q2", 0);
                Global.mSubscription_q3 = settings.getInt("mSubscription_q3", 0);
                Global.mSubscription_q4 = settings.getInt("mSubscription_q4", 0);
                // A missing key reads as 0, the value SetOptionActivity's lock check treats as not
                // subscribed.
                Global.mSubscription_full = settings.getInt("mSubscription_full", 0);

                // Languages
                int mLanguage_size = settings.getInt("Language_Size", 0);
                if(Global.mEmail.isEmpty() || Global.mToken.isEmpty() || mLanguage_size <= 0){
                    Intent intent = new Intent(SplashActivity.this, LanguageActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }else{
                    for(int i = 0; i < mLanguage_size; i++){
                        String mLanguage = settings.getString("Language_" + i, "");
                        // Each entry is stored as value, "___", then name; an entry that does not
                        // split into exactly two parts is skipped. Example: "5___english" stores
                        // key "english" with value "5", the key SetOptionActivity looks up after
                        // lower-casing.
                        String[] subItems = mLanguage.split("___");
                        if(subItems.length == 2){
                            Global.mLanguages.put(subItems[1], subItems[0]);
                        }
                    }

                    Intent intent = new Intent(SplashActivity.this, LanguageActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onDestroy() {
        // Leaving before the delay ends must not open the next screen afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
