package prosperous.kabimba;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import prosperous.kabimba.utils.Constants;
import prosperous.kabimba.utils.Global;
import prosperous.kabimba.utils.Utils;

/** Shared setup and waiting for the Robolectric tests. */
public final class TestSupport {
    private TestSupport() { }

    /** Media info for the raw sounds and a logged-out, empty Global, as at a fresh start. */
    public static Context reset() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        Context context = RuntimeEnvironment.getApplication();
        Utils.clear(context);
        Global.quizType = -1;
        Global.CURRENT_STAGE = 0;
        Global.mStatus = 1;
        Global.mTotal = 0;
        Global.mCorrect = 0;
        Global.mVideoMode = false;
        Global.permissionGranted = false;
        return context;
    }

    /** Runs the main looper until the condition holds (answers from the server come on it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** The next activity that the given one started. */
    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the next activity that the given one starts. */
    public static Intent awaitNext(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = next(activity)) != null);
        return next[0];
    }

    /** Starts and shows the activity that the intent names, and runs the main looper. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** POSTs form fields (name, value, ...) straight to the stand-in server; its JSON answer. */
    public static JSONObject post(String api, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(Constants.BASE_URL + api).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static String newEmail() {
        return "u" + System.nanoTime() + "@test.example";
    }

    /** A fresh account on the stand-in, its session kept in Global as login does; its e-mail. */
    public static String register() throws Exception {
        String email = newEmail();
        JSONObject answer = post("user_register", "name", "Ada", "email", email, "password", "secret1",
                "unique_token", Constants.DEVICE_DEFAULT);
        assertEquals("success", answer.getString("response"));
        Global.mEmail = email;
        Global.mToken = answer.getString("unique_token");
        JSONArray languages = answer.getJSONArray("languages");
        for (int i = 0; i < languages.length(); i++) {
            JSONObject l = languages.getJSONObject(i);
            Global.mLanguages.put(l.getString("language").toLowerCase(), String.valueOf(l.getInt("id")));
        }
        return email;
    }
}
