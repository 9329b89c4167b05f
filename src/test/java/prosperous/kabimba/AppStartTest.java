/*
 * Covers screens that work without the server: the splash restoring a stored session and language
 * list after a delay, choosing a language, home's login prompt and drawer, the main screen's
 * routes to register and login, and sending invites. Time is advanced by idling Robolectric's main
 * looper. Navigation is read with TestSupport.next, which returns the intent a screen started, or
 * null.
 */
package prosperous.kabimba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.Button;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prosperous.kabimba.activity.ContactUsActivity;
import prosperous.kabimba.activity.HomeActivity;
import prosperous.kabimba.activity.LanguageActivity;
import prosperous.kabimba.activity.LoginActivity;
import prosperous.kabimba.activity.MainActivity;
import prosperous.kabimba.activity.RegisterActivity;
import prosperous.kabimba.activity.SendSMSActivity;
import prosperous.kabimba.activity.SplashActivity;
import prosperous.kabimba.utils.Global;

/** Start, language, home, the login choice and invites: the jobs that need no server. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.reset();
    }

    @Test
    public void splashReadsTheStoredSessionThenOpensLanguages() {
        // The preferences are written before the splash starts, as a logged-in session with one
        // stored language.
        context.getSharedPreferences("KABIMBA", 0).edit().putString("mEmail", "a@b.example")
                .putString("mToken", "t1").putInt("Language_Size", 1).putString("Language_0", "1___yoruba").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After 2.4 s nothing has started, and after 2.6 s LanguageActivity has, so the splash
        // delay lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertEquals(null, TestSupport.next(splash));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LanguageActivity.class.getName(), TestSupport.next(splash).getComponent().getClassName());
        // The stored "1___yoruba" becomes the mLanguages entry "yoruba" mapped to "1".
        assertEquals("1", Global.mLanguages.get("yoruba"));
        assertEquals("a@b.example", Global.mEmail);
    }

    @Test
    public void pickingALanguageOpensHome() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        TestSupport.click(activity, R.id.btn_hausa);
        // The button stores the display name and the screen finishes after opening home.
        assertEquals("Hausa", Global.mLanguage);
        assertEquals(HomeActivity.class.getName(), TestSupport.next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loggedOutQuizAsksToLogInAndConfirmOpensMain() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // No e-mail is set after reset, so the quiz button shows a login dialog instead of opening
        // a quiz.
        TestSupport.click(home, R.id.btn_number);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ((Button) dialog.findViewById(R.id.btn_Confirm)).performClick();
        Intent intent = TestSupport.next(home);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The number quiz reaches MainActivity as fromWhere 2 with fromIndex 2, the same pair
        // QuizTest expects for number quiz subscriptions.
        assertEquals(2, intent.getIntExtra("fromWhere", 0));
        assertEquals(2, intent.getIntExtra("fromIndex", 0));
    }

    @Test
    public void loggedInDrawerOpensItsScreens() {
        // A non-empty Global.mEmail is enough for home to show the logged-in drawer.
        Global.mEmail = "a@b.example";
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_contact, 0);
        assertEquals(ContactUsActivity.class.getName(), TestSupport.next(home).getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        assertEquals(SendSMSActivity.class.getName(), TestSupport.next(home).getComponent().getClassName());
    }

    @Test
    public void mainLeadsToRegisterAndLogin() {
        // fromIndex passes unchanged from the main screen to RegisterActivity.
        Intent from = new Intent(context, MainActivity.class).putExtra("fromWhere", 1).putExtra("fromIndex", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, from).setup().get();
        TestSupport.click(main, R.id.btnStarted);
        Intent register = TestSupport.next(main);
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals(3, register.getIntExtra("fromIndex", 0));

        // Without extras, the account button still opens the login screen.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.click(main, R.id.btnAccount);
        assertEquals(LoginActivity.class.getName(), TestSupport.next(main).getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.click(login, R.id.btn_register);
        assertEquals(RegisterActivity.class.getName(), TestSupport.next(login).getComponent().getClassName());
    }

    @Test
    public void inviteByEmailCarriesTheTextAndAnAbsentAppSaysNotFound() {
        Global.mName = "Ada";
        // A mail app is registered for SENDTO on "mailto" so that the e-mail invite has something
        // to resolve to.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(mail, mailto);
        // With activity checking on, starting an intent that nothing handles throws. The app shows
        // that case as the "App not found" toast.
        shadowOf((Application) context).checkActivities(true);
        SendSMSActivity activity = Robolectric.buildActivity(SendSMSActivity.class).setup().get();
        TestSupport.click(activity, R.id.btn_whatsapp);
        assertEquals("App not found", ShadowToast.getTextOfLatestToast());
        TestSupport.click(activity, R.id.btn_sms); // no messaging app here
        // The SMS button also finds no app here, so it adds a second toast.
        assertEquals(2, ShadowToast.shownToastCount());

        TestSupport.click(activity, R.id.btn_email);
        Intent email = TestSupport.next(activity);
        // The invite intent resolves to the mail app registered above.
        assertEquals("org.example.mail", context.getPackageManager().resolveActivity(email, 0).activityInfo.packageName);
        // The invite text includes the user's name from Global.mName.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Ada has subscribed"));
    }
}
