/*
 * Small Android helpers: a short toast, email checking, a reset of the "KABIMBA" preferences
 * together with the Global session data, a click sound, and a check whether a package is
 * installed.
 */
package prosperous.kabimba.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import prosperous.kabimba.R;

public class Utils {
    public static void showAlert(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false before the pattern runs, because isEmpty
        // short-circuits the match.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static void clear(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("KABIMBA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // apply writes the cleared preferences in the background, while the Global fields below
        // are reset at once on the calling thread.
        editor.clear();
        editor.apply();

        Global.mName = "";
        Global.mLanguage = "";
        Global.mEmail = "";
        Global.mToken = "";

        Global.mSubscription_v1 = 0;
        Global.mSubscription_v2 = 0;
        Global.mSubscription_v3 = 0;
        Global.mSubscription_v4 = 0;
        Global.mSubscription_v5 = 0;

        Global.mSubscription_q1 = 0;
        Global.mSubscription_q2 = 0;
        Global.mSubscription_q3 = 0;
        Global.mSubscription_q4 = 0;
        Global.mSubscription_full = 0;

        Global.mLanguages.clear();
        Global.quizArray.clear();
        Global.memoryCardArray.clear();
        Global.allQuizzes.clear();
        Global.allMemoryCards.clear();
    }

    public static void playButton(Context context) {
        // Each click creates its own player, which is released in its completion callback, so
        // repeated taps don't leave finished players holding resources.
        MediaPlayer mp = MediaPlayer.create(context, R.raw.button_click);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        mp.start();
    }

    public static boolean isPackageExisted(Context context, String targetPackage) {
        PackageManager pm = context.getPackageManager();

        try {
            // Only an installed package returns info; NameNotFoundException means the package is
            // absent, so the method returns false.
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
