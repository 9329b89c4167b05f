package prosperous.kabimba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.os.Looper;
import android.widget.LinearLayout;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import prosperous.kabimba.activity.LanguageActivity;
import prosperous.kabimba.activity.StageActivity;
import prosperous.kabimba.activity.SubscriptionActivity;
import prosperous.kabimba.activity.VideoPlayActivity;
import prosperous.kabimba.utils.Global;

/** The subscription screen: rows, the unpaid billing stand-in, and (tests only) a paid one. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    /**
     * The application context that reset returns, used here to resolve colors and to read the
     * KABIMBA preferences.
     */
    private Context context;

    /** A billing service that sells: the test's paid stand-in. */
    static class PaidBilling extends IInAppBillingService.Stub {
        /**
         * Each sku passed to getBuyIntent, in call order. buy reads index 0, so every purchase
         * needs a fresh PaidBilling for that entry to be the tapped product.
         */
        final List<String> asked = new ArrayList<>();
        /**
         * Each token passed to consumePurchase. buy expects the first one to be "tok-" plus the
         * product, the token it placed in the purchase JSON.
         */
        final List<String> consumed = new ArrayList<>();

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // 0 is the billing API's OK response code, so every version and type reports as
            // supported.
            return 0;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            asked.add(sku);
            Bundle answer = new Bundle();
            // The bundle holds only BUY_INTENT: an immutable PendingIntent for the action
            // "test.BUY". buy later sees that action as the store's screen being started.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("test.BUY"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            consumed.add(purchaseToken);
            // 0 reports the consume as successful, so the screen goes on to store the purchase.
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // reset clears the Global subscription flags and the preferences, so ownership set by an
        // earlier test cannot leak into this one.
        context = TestSupport.reset();
        StubServer.start();
    }

    private static SubscriptionActivity open(int fromWhere, int fromIndex) {
        // These are the same three extras the video list sends when it opens this screen
        // (VideoTest checks them). Here 1 and 2 lead to the video and quiz paths in the purchase
        // tests.
        Intent intent = new Intent().setClassName("prosperous.kabimba", SubscriptionActivity.class.getName())
                .putExtra("fromWhere", fromWhere).putExtra("fromIndex", fromIndex).putExtra("extraDetails", "yoruba_3_hd.mp4");
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // the billing bind connects
        return activity;
    }

    private int background(Activity activity, int id) {
        // The cast expects the row background to be a ColorDrawable or absent. An absent
        // background gives 0, which matches neither expected color.
        ColorDrawable drawn = (ColorDrawable) activity.findViewById(id).getBackground();
        return drawn == null ? 0 : drawn.getColor();
    }

    /** Binds the paid stand-in, taps the button and answers the store's screen with the product. */
    private Intent buy(int fromWhere, int fromIndex, int button, String product, PaidBilling billing) throws Exception {
        // Registering this bind intent with the shadow application makes the screen's bindService
        // receive the PaidBilling. It must happen before open, because the bind happens during
        // setup.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "Billing"), billing);
        SubscriptionActivity activity = open(fromWhere, fromIndex);
        TestSupport.click(activity, button);
        assertEquals(product, billing.asked.get(0));
        assertEquals("test.BUY", TestSupport.next(activity).getAction()); // the store's screen

        // The request code recorded by startIntentSenderForResult is fed back with RESULT_OK. The
        // data carries signature "sig" and purchase data such as
        // {"productId":"kabimba_v2","purchaseToken":"tok-kabimba_v2"}.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent result = new Intent().putExtra("INAPP_DATA_SIGNATURE", "sig")
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + product + "\",\"purchaseToken\":\"tok-" + product + "\"}");
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, result);
        assertEquals("tok-" + product, billing.consumed.get(0));
        // The next screen starts only after the server answers on the main looper, so this polls
        // instead of reading once.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return TestSupport.next(activity);
    }

    @Test
    public void ownedRowsAreHighlightedTheEntryRowComesFirstAndOwnedRowsAreNotSoldAgain() {
        // A flag of 1 marks the row as owned; v1 and q2 are owned here.
        Global.mSubscription_v1 = 1;
        Global.mSubscription_q2 = 1;
        SubscriptionActivity activity = open(1, 3);
        int primary = ContextCompat.getColor(context, R.color.colorPrimary);
        assertEquals(primary, background(activity, R.id.layout_v1));
        assertEquals(primary, background(activity, R.id.layout_q2));
        // fromIndex 3 makes v3 the entry row, but it stays inactive because something is already
        // owned.
        assertEquals(ContextCompat.getColor(context, R.color.color_inactive_bg), background(activity, R.id.layout_v3)); // the entry row is lit only when nothing is owned

        LinearLayout rows = activity.findViewById(R.id.layout_subscriptions);
        // All 10 rows stay present, and the entry row v3 is moved to position 0.
        assertEquals(10, rows.getChildCount());
        assertEquals(R.id.layout_v3, rows.getChildAt(0).getId());

        // Tapping an owned row only toasts; no store request is ever made.
        TestSupport.click(activity, R.id.layout_v1);
        assertEquals("You have already purchased.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void withNoBillingServiceBoundAnUnownedRowIsNotSupported() {
        // No bind intent is registered in this test, so no billing service connects and the tap is
        // refused. The flag stays 0.
        SubscriptionActivity activity = open(1, 2);
        TestSupport.click(activity, R.id.layout_v2);
        assertEquals("Currently in-app billing is not supported on this verison.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals(0, Global.mSubscription_v2);
    }

    @Test
    public void aPaidVideoPurchaseIsStoredAndPlaysTheVideo() throws Exception {
        TestSupport.register();
        Intent next = buy(1, 2, R.id.btn_v2, "kabimba_v2", new PaidBilling());
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("yoruba_3_hd.mp4", next.getStringExtra("videoId"));
        assertEquals(1, Global.mSubscription_v2);
        // The purchase is kept both in Global and in the KABIMBA preferences under
        // mSubscription_v2.
        assertEquals(1, context.getSharedPreferences("KABIMBA", 0).getInt("mSubscription_v2", 0));
    }

    @Test
    public void aPaidQuizPurchaseOpensTheStage() throws Exception {
        TestSupport.register();
        // fromWhere 2 with btn_q1 sells kabimba_q1 and then opens the stage instead of the player.
        Intent next = buy(2, 1, R.id.btn_q1, "kabimba_q1", new PaidBilling());
        assertEquals(StageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, Global.mSubscription_q1);
    }

    @Test
    public void aStaleSessionClearsTheSession() throws Exception {
        TestSupport.register();
        Global.mToken = "stale";
        context.getSharedPreferences("KABIMBA", 0).edit().putString("mEmail", Global.mEmail).commit();
        Intent next = buy(1, 2, R.id.btn_v2, "kabimba_v2", new PaidBilling());
        assertEquals(LanguageActivity.class.getName(), next.getComponent().getClassName());
        // After the rejected server call the session is emptied, the bought flag is not kept, and
        // the screen returns to language selection.
        assertEquals("", Global.mEmail);
        assertEquals(0, Global.mSubscription_v2);
        assertNull(context.getSharedPreferences("KABIMBA", 0).getString("mEmail", null));
    }

    @Test
    public void privacyAndTermsOpenTheirPdfs() {
        SubscriptionActivity activity = open(0, 0);
        // Both buttons must start an ACTION_VIEW for a PDF; only the file name at the end of the
        // URI differs.
        for (int id : new int[] {R.id.btn_privacy, R.id.btn_terms}) {
            TestSupport.click(activity, id);
            Intent view = TestSupport.next(activity);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/pdf", view.getType());
            assertEquals(id == R.id.btn_privacy ? "Privacy.pdf" : "Terms.pdf", view.getData().getLastPathSegment());
        }
    }
}
