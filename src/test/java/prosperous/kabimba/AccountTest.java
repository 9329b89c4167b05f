/*
 * Drives the account screens with Robolectric against a local test server: register, log in,
 * forgot password, log out and contact us. Each test fills the EditTexts, clicks, and then waits
 * for a toast, a dialog or the next started activity, because server replies arrive
 * asynchronously. The checks then read the "KABIMBA" preferences and Global. Some tests also post
 * straight to the server, either to set up an account or to confirm what the app changed there.
 */
package prosperous.kabimba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import java.util.Objects;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import prosperous.kabimba.activity.ContactUsActivity;
import prosperous.kabimba.activity.ForgotpasswordActivity;
import prosperous.kabimba.activity.HomeActivity;
import prosperous.kabimba.activity.LanguageActivity;
import prosperous.kabimba.activity.LoginActivity;
import prosperous.kabimba.activity.RegisterActivity;
import prosperous.kabimba.activity.SetOptionActivity;
import prosperous.kabimba.activity.SubscriptionActivity;
import prosperous.kabimba.activity.VideoPlayActivity;
import prosperous.kabimba.utils.Global;

/** Register, log in, forgot password, log out and contact us against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The unique_token value the app is expected to store after its own login. Posts made with it
     * act as the app's session, while a different value such as "phone-1" acts as another device.
     */
    private static final String APP_TOKEN = "kabimbadefault";
    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server starts once for the class and keeps its accounts between tests, which is why
        // each test makes a fresh address with newEmail.
        StubServer.start();
    }

    @Before
    public void setUp() {
        // Each test starts from TestSupport.reset and uses the context it returns for preferences
        // and intents.
        context = TestSupport.reset();
    }

    @Test
    public void registerChecksTheFormThenStoresTheProfileAndOpensSets() throws Exception {
        String email = TestSupport.newEmail();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // "abc12" is 5 characters, one short of the minimum. The toast is read at once without
        // waiting, so this refusal happens before any server reply.
        fill(activity, R.id.edit_name, "Ada", R.id.edit_email, email, R.id.edit_password, "abc12", R.id.edit_password_confirm, "abc12");
        TestSupport.click(activity, R.id.btn_register);
        assertEquals("Password should be at least 6 characters", ShadowToast.getTextOfLatestToast());

        // Only the two password fields are refilled; the name and e-mail from the first attempt
        // stay in place.
        fill(activity, R.id.edit_password, "abc123", R.id.edit_password_confirm, "abc123");
        TestSupport.click(activity, R.id.btn_register);
        assertEquals(SetOptionActivity.class.getName(), TestSupport.awaitNext(activity).getComponent().getClassName());
        SharedPreferences prefs = prefs();
        assertEquals("Ada", prefs.getString("mName", null));
        assertEquals(APP_TOKEN, prefs.getString("mToken", null));
        // The server's three languages are stored as Language_Size plus Language_i strings of the
        // form id___name. They are also put into Global.mLanguages keyed by lower-case name, e.g.
        // "igbo" maps to "3".
        assertEquals(3, prefs.getInt("Language_Size", 0));
        assertEquals("2___hausa", prefs.getString("Language_1", null));
        assertEquals("3", Global.mLanguages.get("igbo"));
        assertEquals(3, Global.mLanguages.size());

        // the same e-mail again: the server's refusal is shown and the form stays
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(again, R.id.edit_name, "Bo", R.id.edit_email, email, R.id.edit_password, "abc123", R.id.edit_password_confirm, "abc123");
        TestSupport.click(again, R.id.btn_register);
        awaitToast("This email is already registered.");
        // No next activity and not finishing: the refused registration leaves the user on the
        // form.
        assertNull(TestSupport.next(again));
        assertFalse(again.isFinishing());
    }

    @Test
    public void loginOnASecondDeviceTakesTheSessionOverAfterYes() throws Exception {
        String email = TestSupport.newEmail();
        // The account is registered under the token "phone-1", so the app's login finds a session
        // held by another device and asks before replacing it.
        TestSupport.post("user_register", "name", "Ada", "email", email, "password", "secret1", "unique_token", "phone-1");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(activity, R.id.edit_email, email, R.id.edit_password, "wrong1");
        TestSupport.click(activity, R.id.btn_login);
        // A wrong password is reported by a toast alone; the second attempt reuses the same e-mail
        // field.
        awaitToast("Wrong password.");

        fill(activity, R.id.edit_password, "secret1");
        TestSupport.click(activity, R.id.btn_login);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && Objects.equals(
                "Do you want to remove previous log in?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // Confirming with the positive button lets the login go ahead with the app's token.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(SetOptionActivity.class.getName(), TestSupport.awaitNext(activity).getComponent().getClassName());
        assertEquals(APP_TOKEN, prefs().getString("mToken", null));
        assertEquals(email, Global.mEmail);
        // Logging in again as "phone-1" now returns status 2, which shows the server recorded the
        // takeover.
        assertEquals(2, TestSupport.post("user_login", "email", email, "password", "secret1", "unique_token", "phone-1").getInt("status"));
    }

    @Test
    public void loginForAVideoGoesToSubscriptionsOrToTheVideo() throws Exception {
        String email = TestSupport.newEmail();
        TestSupport.post("user_register", "name", "Ada", "email", email, "password", "secret1", "unique_token", APP_TOKEN);
        // fromWhere 1, together with fromIndex and extraDetails, asks login to carry on to a video
        // rather than to the sets.
        Intent forVideo = new Intent(context, LoginActivity.class).putExtra("fromWhere", 1)
                .putExtra("fromIndex", 2).putExtra("extraDetails", "clip2.mp4");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, forVideo).setup().get();
        fill(activity, R.id.edit_email, email, R.id.edit_password, "secret1");
        TestSupport.click(activity, R.id.btn_login);
        Intent next = TestSupport.awaitNext(activity);
        // The account has no subscription, so login leads to SubscriptionActivity. fromIndex and
        // the file name travel with it, so the request is not lost.
        assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("fromIndex", 0));
        assertEquals("clip2.mp4", next.getStringExtra("extraDetails"));

        // Subscribing directly on the server, with mode "2" and the product in responseData,
        // changes the second login's route to the video.
        TestSupport.post("subscribe", "email", email, "unique_token", APP_TOKEN, "subscription_mode", "2",
                "responseData", "{\"productId\":\"kabimba_v2\"}", "signature", "s");
        activity = Robolectric.buildActivity(LoginActivity.class, forVideo).setup().get();
        fill(activity, R.id.edit_email, email, R.id.edit_password, "secret1");
        TestSupport.click(activity, R.id.btn_login);
        next = TestSupport.awaitNext(activity);
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        // The extraDetails value reaches the player as its "videoId" extra.
        assertEquals("clip2.mp4", next.getStringExtra("videoId"));
    }

    @Test
    public void forgotPasswordAnswersForKnownAndUnknownEmails() throws Exception {
        String email = TestSupport.newEmail();
        TestSupport.post("user_register", "name", "Ada", "email", email, "password", "secret1", "unique_token", APP_TOKEN);
        // A known address gets the success toast; a fresh, unregistered one gets the failure
        // toast. Both texts come from the server's reply.
        ForgotpasswordActivity activity = Robolectric.buildActivity(ForgotpasswordActivity.class).setup().get();
        fill(activity, R.id.input_email, email);
        TestSupport.click(activity, R.id.btnSend);
        awaitToast("Success! We sent your password to your email address");

        fill(activity, R.id.input_email, TestSupport.newEmail());
        TestSupport.click(activity, R.id.btnSend);
        awaitToast("Failed! No account with this email.");
    }

    @Test
    public void logoutFromEitherDrawerEndsTheSessionAndClearsData() throws Exception {
        // The same steps run for both screens that have the drawer, each with a new account from
        // loggedIn.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(LanguageActivity.class, HomeActivity.class)) {
            String email = loggedIn();
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Do you want to log out?", shadowOf(dialog).getMessage());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            assertEquals(LanguageActivity.class.getName(), TestSupport.awaitNext(activity).getComponent().getClassName());
            // Logout empties every preference and resets Global.mEmail to "".
            assertTrue(prefs().getAll().isEmpty());
            assertEquals("", Global.mEmail);
            // A contact post with the logged-out token now gets status 1. The test treats this as
            // proof that the server ended the session.
            assertEquals(1, TestSupport.post("contact_email", "email", email, "unique_token", APP_TOKEN, "message", "x").getInt("status"));
        }
    }

    @Test
    public void contactUsChecksSendsAndClearsAStaleSession() throws Exception {
        loggedIn();
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // An empty message is refused with a toast at once, before anything is sent.
        TestSupport.click(activity, R.id.btn_send);
        assertEquals("Message can not be empty.", ShadowToast.getTextOfLatestToast());

        fill(activity, R.id.edit_message, "Hello there");
        TestSupport.click(activity, R.id.btn_send);
        awaitToast("Your message has been sent.");
        // A successful send keeps the screen open.
        assertNull(TestSupport.next(activity));

        // Changing only the in-memory token makes the next send fail on the server. The app then
        // clears the session and returns to languages.
        Global.mToken = "stale";
        TestSupport.click(activity, R.id.btn_send);
        assertEquals(LanguageActivity.class.getName(), TestSupport.awaitNext(activity).getComponent().getClassName());
        assertEquals("", Global.mEmail);
        assertTrue(prefs().getAll().isEmpty());
    }

    /** A fresh account, logged in on the server and stored in Global and prefs as the app does. */
    private String loggedIn() throws Exception {
        // TestSupport.register creates the account on the server. The e-mail and token are written
        // to preferences so that the screens read a logged-in session.
        String email = TestSupport.register();
        prefs().edit().putString("mEmail", email).putString("mToken", APP_TOKEN).commit();
        return email;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("KABIMBA", Context.MODE_PRIVATE);
    }

    /**
     * The arguments are pairs of view id and text, e.g. fill(a, id1, "x", id2, "y"). An odd count
     * throws when reading the missing text.
     */
    private static void fill(Activity activity, Object... idText) {
        for (int i = 0; i < idText.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        }
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Toasts that depend on a server reply appear later, so this polls until the latest toast
        // has the expected text.
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
