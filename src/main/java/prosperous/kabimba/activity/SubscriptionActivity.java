/*
 * Shows a screen of purchasable video, quiz and all-access products, highlights the ones the
 * shared Global flags mark as owned, and runs the in-app billing purchase flow for a tapped
 * product. onCreate reads the launch extras, binds the views, orders and highlights the tiles,
 * then binds the billing service whose connection fills mService. A tap passes through onClick to
 * goForSubscription, which records an encoded subscription_mode and launches the buy intent. The
 * result returns in onActivityResult, which consumes the purchase and hands its data and signature
 * to updateSubscription. That method posts them through HttpServiceManager and, on a success
 * reply, rewrites the ten Global flags, saves them to the KABIMBA preferences and moves on to a
 * video, the stage screen or the language screen.
 */
package prosperous.kabimba.activity;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import prosperous.kabimba.R;
import prosperous.kabimba.service.HttpServiceManager;
import prosperous.kabimba.service.ServiceListener;
import prosperous.kabimba.utils.Constants;
import prosperous.kabimba.utils.Global;
import prosperous.kabimba.utils.Utils;

/**
 * Acts as the click listener for every tile and button registered in bindViews, so all taps arrive
 * in onClick keyed by view id.
 */
public class SubscriptionActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shared instance taken in initService; updateSubscription calls it, so initService must run
     * before any purchase result can arrive, which onCreate ensures by calling it first.
     */
    HttpServiceManager serviceManager;

    /**
     * Parent container whose children selectSubscription may clear and re-add in a new order.
     */
    LinearLayout layout_subscriptions;
    LinearLayout layout_v1, layout_v2, layout_v3, layout_v4, layout_v5;
    LinearLayout layout_q1, layout_q2, layout_q3, layout_q4;
    LinearLayout layout_full;
    TextView lbl_v1, lbl_v2, lbl_v3, lbl_v4, lbl_v5;
    TextView lbl_q1, lbl_q2, lbl_q3, lbl_q4;
    TextView lbl_full;

    Button btn_back;
    Button btn_v1, btn_v2, btn_v3, btn_v4, btn_v5;
    Button btn_q1, btn_q2, btn_q3, btn_q4;
    Button btn_full;
    Button btn_privacy, btn_terms;

    ProgressDialog mProgressDialog;
    /**
     * Encoded product of the purchase in progress, set by goForSubscription and sent by
     * updateSubscription: 1 to 5 for video tiles, 11 to 14 for quiz tiles, 20 for the all tile; it
     * stays 0 until a purchase is started.
     */
    int subscription_mode = 0;

    /**
     * Launch extras: fromWhere 1 puts a video tile first and 2 a quiz tile, and fromIndex picks
     * which one; both default to 0 when absent. extraDetails is forwarded as videoId after a
     * matching purchase, and getStringExtra leaves it null when the extra is missing.
     */
    int fromWhere = 0;
    int fromIndex = 0;
    String extraDetails = "";

    /**
     * Billing interface, null until onServiceConnected and again after onServiceDisconnected;
     * goForSubscription and onDestroy test it before use.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes the next purchase attempt show the not-supported toast
            // until the service reconnects.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder so the remote billing calls in this class can be made on it.
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        this.fromWhere = getIntent().getIntExtra("fromWhere", 0);
        this.fromIndex = getIntent().getIntExtra("fromIndex", 0);
        this.extraDetails = getIntent().getStringExtra("extraDetails");

        // Service and views are set up before selectSubscription because it reads the view fields,
        // which would still be null otherwise.
        initService();
        bindViews();

        selectSubscription();

        // Binding completes asynchronously, so mService is usually still null right after this
        // call and a tap made before the connection arrives gets the not-supported toast.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbinds only once the connection has delivered a service; before that no unbind is
        // attempted.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    /**
     * Each product has a button and a tile that share one case. An owned product (its Global flag
     * equal to 1) shows an alert and returns before the click sound. Otherwise the case passes a
     * type (0 video, 1 quiz, 2 all) and a 1-based slot to goForSubscription.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_back:
                Utils.playButton(this);
                finish();
                break;
            case R.id.btn_v1:
            case R.id.layout_v1:
                if (Global.mSubscription_v1 == 1) {
                    Utils.showAlert(this, "You have already purchased.");
                    return;
                }
                Utils.playButton(this);
                goForSubscription(0, 1);
                break;
            case R.id.btn_v2:
            case R.id.layout_v2:
                if (Global.mSubscription_v2 == 1) {
                    Utils.showAlert(this, "You have already purchased.");
                    return;
                }
                Utils.playButton(this);
                goForSubscription(0, 2);
                break;
            case R.id.btn_v3:
            case R.id.layout_v3:
                if (Global.mSubscription_v3 == 1) {
                    Utils.showAlert(this, "You have already purchased.");
                    return;
                }
                Utils.playButton(this);
                goForSubscription(0, 3);
                break;
            case R.id.btn_v4:
            case R.id.layout_v4:
                if (Global.mSubscription_v4 == 1) {
                    Utils.showAlert(this, "You have already purchased.");
                    return;
                }
                Utils.playButton(this);
                goForSubscription(0, 4);
                break;
            case R.id.btn_v5:
            case R.id.layout_v5:
                if (Global.mSubscription_v5 == 1) {
                    Utils.showAlert(this, "You have already purchased.");
                    return;
                }
                Utils.playButton(this);
                goForSubscription(0, 5);
                break;
            case R.id.btn_q1:
            case R.id.layout_q1:
                if (Global.mSubscription_q1 == 1) {
                    Utils.showAlert(this, "You have already purchased.");
                    return;
                }
                Utils.playButton(this);
                goForSubscription(1, 1);
                break;
            case R.id.btn_q2:
            case R.id.layout_q2:
                if (Global.mSubscription_q2 == 1) {
                    Utils.showAlert(this, "You have already purchased.");
                    return;
                }
                Utils.playButton(this);
                goForSubscription(1, 2);
                break;
            case R.id.btn_q3:
            case R.id.layout_q3:
                if (Global.mSubscription_q3 == 1) {
                    Utils.showAlert(this, "You have already purchased.");
                    return;
                }
                Utils.playButton(this);
                goForSubscription(1, 3);
                break;
            case R.id.btn_q4:
            case R.id.layout_q4:
                if (Global.mSubscription_q4 == 1) {
                    Utils.showAlert(this, "You have already purchased.");
                    return;
                }
                Utils.playButton(this);
                goForSubscription(1, 4);
                break;
            case R.id.btn_full:
            case R.id.layout_full:
                if (Global.mSubscription_full == 1) {
                    Utils.showAlert(this, "You have already purchased.");
                    return;
                }
                Utils.playButton(this);
                // The all product uses type 2; goForSubscription ignores the slot argument for it.
                goForSubscription(2, 0);
                break;
            case R.id.btn_privacy:
                Utils.playButton(this);
                openPrivacy();
                break;
            case R.id.btn_terms:
                Utils.playButton(this);
                openTerms();
                break;
        }
    }

    /**
     * Looks up every tile, label and button and registers this activity as their click listener;
     * the fields stay null until this runs.
     */
    private void bindViews() {
        layout_subscriptions = (LinearLayout) findViewById(R.id.layout_subscriptions);
        layout_v1 = (LinearLayout) findViewById(R.id.layout_v1);
        layout_v2 = (LinearLayout) findViewById(R.id.layout_v2);
        layout_v3 = (LinearLayout) findViewById(R.id.layout_v3);
        layout_v4 = (LinearLayout) findViewById(R.id.layout_v4);
        layout_v5 = (LinearLayout) findViewById(R.id.layout_v5);

        layout_q1 = (LinearLayout) findViewById(R.id.layout_q1);
        layout_q2 = (LinearLayout) findViewById(R.id.layout_q2);
        layout_q3 = (LinearLayout) findViewById(R.id.layout_q3);
        layout_q4 = (LinearLayout) findViewById(R.id.layout_q4);

        layout_full = (LinearLayout) findViewById(R.id.layout_full);

        lbl_v1 = (TextView) findViewById(R.id.lbl_v1);
        lbl_v2 = (TextView) findViewById(R.id.lbl_v2);
        lbl_v3 = (TextView) findViewById(R.id.lbl_v3);
        lbl_v4 = (TextView) findViewById(R.id.lbl_v4);
        lbl_v5 = (TextView) findViewById(R.id.lbl_v5);

        lbl_q1 = (TextView) findViewById(R.id.lbl_q1);
        lbl_q2 = (TextView) findViewById(R.id.lbl_q2);
        lbl_q3 = (TextView) findViewById(R.id.lbl_q3);
        lbl_q4 = (TextView) findViewById(R.id.lbl_q4);

        lbl_full = (TextView) findViewById(R.id.lbl_full);

        layout_v1.setOnClickListener(this);
        layout_v2.setOnClickListener(this);
        layout_v3.setOnClickListener(this);
        layout_v4.setOnClickListener(this);
        layout_v5.setOnClickListener(this);

        layout_q1.setOnClickListener(this);
        layout_q2.setOnClickListener(this);
        layout_q3.setOnClickListener(this);
        layout_q4.setOnClickListener(this);

        layout_full.setOnClickListener(this);

        btn_back = (Button) findViewById(R.id.btn_back);
        btn_v1 = (Button) findViewById(R.id.btn_v1);
        btn_v2 = (Button) findViewById(R.id.btn_v2);
        btn_v3 = (Button) findViewById(R.id.btn_v3);
        btn_v4 = (Button) findViewById(R.id.btn_v4);
        btn_v5 = (Button) findViewById(R.id.btn_v5);

        btn_q1 = (Button) findViewById(R.id.btn_q1);
        btn_q2 = (Button) findViewById(R.id.btn_q2);
        btn_q3 = (Button) findViewById(R.id.btn_q3);
        btn_q4 = (Button) findViewById(R.id.btn_q4);

        btn_full = (Button) findViewById(R.id.btn_full);

        btn_privacy = (Button) findViewById(R.id.btn_privacy);
        btn_terms = (Button) findViewById(R.id.btn_terms);

        btn_back.setOnClickListener(this);
        btn_v1.setOnClickListener(this);
        btn_v2.setOnClickListener(this);
        btn_v3.setOnClickListener(this);
        btn_v4.setOnClickListener(this);
        btn_v5.setOnClickListener(this);

        btn_q1.setOnClickListener(this);
        btn_q2.setOnClickListener(this);
        btn_q3.setOnClickListener(this);
        btn_q4.setOnClickListener(this);

        btn_full.setOnClickListener(this);

        btn_privacy.setOnClickListener(this);
        btn_terms.setOnClickListener(this);
    }

    private void initService() {
        this.serviceManager = HttpServiceManager.getInstance();
    }

    /**
     * Resets all ten tiles to the inactive colours and then repaints the owned ones. This way the
     * screen matches the Global flags before goForSubscription highlights the newly tapped tile,
     * and a previously tapped but unbought tile loses its highlight.
     */
    private void refreshSubscription() {
        layout_v1.setBackgroundColor(ContextCompat.getColor(this, R.color.color_inactive_bg));
        lbl_v1.setTextColor(ContextCompat.getColor(this, R.color.color_inactive_subscription));

        layout_v2.setBackgroundColor(ContextCompat.getColor(this, R.color.color_inactive_bg));
        lbl_v2.setTextColor(ContextCompat.getColor(this, R.color.color_inactive_subscription));

        layout_v3.setBackgroundColor(ContextCompat.getColor(this, R.color.color_inactive_bg));
        lbl_v3.setTextColor(ContextCompat.getColor(this, R.color.color_inactive_subscription));

        layout_v4.setBackgroundColor(ContextCompat.getColor(this, R.color.color_inactive_bg));
        lbl_v4.setTextColor(ContextCompat.getColor(this, R.color.color_inactive_subscription));

        layout_v5.setBackgroundColor(ContextCompat.getColor(this, R.color.color_inactive_bg));
        lbl_v5.setTextColor(ContextCompat.getColor(this, R.color.color_inactive_subscription));

        layout_q1.setBackgroundColor(ContextCompat.getColor(this, R.color.color_inactive_bg));
        lbl_q1.setTextColor(ContextCompat.getColor(this, R.color.color_inactive_subscription));

        layout_q2.setBackgroundColor(ContextCompat.getColor(this, R.color.color_inactive_bg));
        lbl_q2.setTextColor(ContextCompat.getColor(this, R.color.color_inactive_subscription));

        layout_q3.setBackgroundColor(ContextCompat.getColor(this, R.color.color_inactive_bg));
        lbl_q3.setTextColor(ContextCompat.getColor(this, R.color.color_inactive_subscription));

        layout_q4.setBackgroundColor(ContextCompat.getColor(this, R.color.color_inactive_bg));
        lbl_q4.setTextColor(ContextCompat.getColor(this, R.color.color_inactive_subscription));

        layout_full.setBackgroundColor(ContextCompat.getColor(this, R.color.color_inactive_bg));
        lbl_full.setTextColor(ContextCompat.getColor(this, R.color.color_inactive_subscription));

        if (Global.mSubscription_v1 == 1) {
            layout_v1.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            lbl_v1.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        }

        if (Global.mSubscription_v2 == 1) {
            layout_v2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            lbl_v2.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        }

        if (Global.mSubscription_v3 == 1) {
            layout_v3.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            lbl_v3.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        }

        if (Global.mSubscription_v4 == 1) {
            layout_v4.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            lbl_v4.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        }

        if (Global.mSubscription_v5 == 1) {
            layout_v5.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            lbl_v5.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        }

        if (Global.mSubscription_q1 == 1) {
            layout_q1.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            lbl_q1.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        }

        if (Global.mSubscription_q2 == 1) {
            layout_q2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            lbl_q2.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        }

        if (Global.mSubscription_q3 == 1) {
            layout_q3.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            lbl_q3.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        }

        if (Global.mSubscription_q4 == 1) {
            layout_q4.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            lbl_q4.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        }

        if (Global.mSubscription_full == 1) {
            layout_full.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            lbl_full.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        }
    }

    /**
     * Unlike refreshSubscription, this only paints owned tiles and leaves the others at their
     * layout colours. isSelect records whether any product is owned, which decides whether the
     * tile the user came from, or the all tile by default, is also highlighted.
     */
    private void selectSubscription() {
        boolean isSelect = false;

        if (Global.mSubscription_v1 == 1) {
            layout_v1.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            lbl_v1.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            isSelect = true;
        }

        if (Global.mSubscription_v2 == 1) {
            layout_v2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            lbl_v2.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            isSelect = true;
        }

        if (Global.mSubscription_v3 == 1) {
            layout_v3.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            lbl_v3.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            isSelect = true;
        }

        if (Global.mSubscription_v4 == 1) {
            layout_v4.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            lbl_v4.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            isSelect = true;
        }

        if (Global.mSubscription_v5 == 1) {
            layout_v5.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            lbl_v5.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            isSelect = true;
        }

        if (Global.mSubscription_q1 == 1) {
            layout_q1.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            lbl_q1.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            isSelect = true;
        }

        if (Global.mSubscription_q2 == 1) {
            layout_q2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            lbl_q2.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            isSelect = true;
        }

        if (Global.mSubscription_q3 == 1) {
            layout_q3.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            lbl_q3.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            isSelect = true;
        }

        if (Global.mSubscription_q4 == 1) {
            layout_q4.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            lbl_q4.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            isSelect = true;
        }

        if (Global.mSubscription_full == 1) {
            layout_full.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            lbl_full.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            isSelect = true;
        }
        if (fromWhere == 1) {
            // Order in which the remaining tiles follow the chosen one; the chosen tile is skipped
            // by id. Example: fromIndex 3 gives v3, full, q4, v1, v2, v4, v5, q1, q2, q3.
            LinearLayout[] layouts = new LinearLayout[]{layout_full, layout_q4, layout_v1, layout_v2, layout_v3, layout_v4, layout_v5, layout_q1, layout_q2, layout_q3};
            TextView lbl_fromWhereSelect = null;
            LinearLayout layout_fromWhereSelect = null;

            // Only fromIndex 1 to 5 map to a tile; any other value leaves the selection null and
            // the layout untouched.
            if (fromIndex == 1) {
                lbl_fromWhereSelect = lbl_v1;
                layout_fromWhereSelect = layout_v1;
            } else if (fromIndex == 2) {
                lbl_fromWhereSelect = lbl_v2;
                layout_fromWhereSelect = layout_v2;
            } else if (fromIndex == 3) {
                lbl_fromWhereSelect = lbl_v3;
                layout_fromWhereSelect = layout_v3;
            } else if (fromIndex == 4) {
                lbl_fromWhereSelect = lbl_v4;
                layout_fromWhereSelect = layout_v4;
            } else if (fromIndex == 5) {
                lbl_fromWhereSelect = lbl_v5;
                layout_fromWhereSelect = layout_v5;
            }

            if (layout_fromWhereSelect != null) {
                // The origin tile is highlighted only when nothing is owned, so otherwise the
                // owned products stay the only highlighted tiles.
                if (!isSelect) {
                    layout_fromWhereSelect.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    lbl_fromWhereSelect.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                }

                // Removing all children first detaches the tiles so addView can take them again.
                // addView throws for a view that still has a parent, so this relies on each tile
                // being a direct child of layout_subscriptions.
                layout_subscriptions.removeAllViews();
                layout_subscriptions.addView(layout_fromWhereSelect);

                for (int i = 0; i < layouts.length; i++) {
                    if (layout_fromWhereSelect.getId() != layouts[i].getId()) {
                        layout_subscriptions.addView(layouts[i]);
                    }
                }
            }
        } else if (fromWhere == 2) {
            // Quiz variant of the same reordering. Example: fromIndex 2 gives q2, full, q4, q1,
            // q3, v1, v2, v3, v4, v5.
            LinearLayout[] layouts = new LinearLayout[]{layout_full, layout_q4, layout_q1, layout_q2, layout_q3, layout_v1, layout_v2, layout_v3, layout_v4, layout_v5};
            TextView lbl_fromWhereSelect = null;
            LinearLayout layout_fromWhereSelect = null;

            // In this branch only fromIndex 1 to 3 are mapped; 4 or any value outside 1 to 3
            // leaves the order and colours unchanged.
            if (fromIndex == 1) {
                lbl_fromWhereSelect = lbl_q1;
                layout_fromWhereSelect = layout_q1;
            } else if (fromIndex == 2) {
                lbl_fromWhereSelect = lbl_q2;
                layout_fromWhereSelect = layout_q2;
            } else if (fromIndex == 3) {
                lbl_fromWhereSelect = lbl_q3;
                layout_fromWhereSelect = layout_q3;
            }

            if (layout_fromWhereSelect != null) {
                if (!isSelect) {
                    layout_fromWhereSelect.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    lbl_fromWhereSelect.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                }

                layout_subscriptions.removeAllViews();
                layout_subscriptions.addView(layout_fromWhereSelect);

                for (int i = 0; i < layouts.length; i++) {
                    if (layout_fromWhereSelect.getId() != layouts[i].getId()) {
                        layout_subscriptions.addView(layouts[i]);
                    }
                }
            }
        }
        else {
            // With no recognised launch origin and nothing owned, the all tile is highlighted as
            // the default choice.
            if (!isSelect) {
                layout_full.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                lbl_full.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            }
        }
    }

    /**
     * type chooses the product family and subscription_mode the 1-based slot in it; the parameter
     * shadows the field of the same name, which is written through this. Any exception thrown
     * inside, including an index outside the SKU arrays, ends in one of three failure toasts.
     */
    private void goForSubscription(int type, int subscription_mode) { // video, quiz, all
        try {
            // isBillingSupported returns 0 when billing API version 3 supports the subs type. A
            // null service or any other code stops here with a toast before the tiles are touched.
            if (mService == null || mService.isBillingSupported(3, getPackageName(), "subs") != 0) {
                Toast.makeText(this, "Currently in-app billing is not supported on this verison.", Toast.LENGTH_SHORT).show();
                return;
            }

            // Repaints from the Global flags so only owned tiles and the tile highlighted below
            // stay coloured.
            refreshSubscription();
            String mSKU = "";

            if (type == 0) {
                // Slot n maps to array index n - 1, so video slot 3 reads VIDEO_SUBSCRIPTIONS[2]
                // and stores mode 3.
                mSKU = Constants.VIDEO_SUBSCRIPTIONS[subscription_mode - 1];
                this.subscription_mode = subscription_mode;

                // Only slots 1 to 5 get a highlight here; after refreshSubscription this leaves
                // the owned tiles and the tapped one coloured.
                if (subscription_mode == 1) {
                    layout_v1.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    lbl_v1.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                } else if (subscription_mode == 2) {
                    layout_v2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    lbl_v2.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                } else if (subscription_mode == 3) {
                    layout_v3.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    lbl_v3.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                } else if (subscription_mode == 4) {
                    layout_v4.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    lbl_v4.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                } else if (subscription_mode == 5) {
                    layout_v5.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    lbl_v5.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                }
            } else if (type == 1) {
                mSKU = Constants.QUIZ_SUBSCRIPTIONS[subscription_mode - 1];
                // Quiz modes are offset by 10 to keep them apart from video modes 1 to 5: quiz
                // slot 2 reads QUIZ_SUBSCRIPTIONS[1] and stores 12.
                this.subscription_mode = subscription_mode + 10;

                if (subscription_mode == 1) {
                    layout_q1.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    lbl_q1.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                } else if (subscription_mode == 2) {
                    layout_q2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    lbl_q2.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                } else if (subscription_mode == 3) {
                    layout_q3.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    lbl_q3.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                } else if (subscription_mode == 4) {
                    layout_q4.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    lbl_q4.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                }
            } else {
                // Any type other than 0 or 1 buys the fixed kabimba_all SKU and is sent as mode
                // 20.
                mSKU = "kabimba_all";
                this.subscription_mode = 20;
                layout_full.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                lbl_full.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            }

            // An empty SKU from the constant arrays ends the call quietly, after the tiles have
            // already been repainted.
            if (mSKU.isEmpty()) {
                return;
            }

            // Requests a purchase bundle for the SKU with API version 3; the last argument is the
            // developer payload string returned with the purchase.
            Bundle mBuyIntent = mService.getBuyIntent(3, getPackageName(), mSKU, "inapp", "payload");
            // If the bundle has no BUY_INTENT entry, getParcelable returns null and the next line
            // throws, ending in the generic failure toast.
            PendingIntent mPendingIntent = mBuyIntent.getParcelable("BUY_INTENT");

            // The purchase screen's result is delivered to onActivityResult under
            // PURCHASE_REQUEST; the three zeros are the flags mask, flag values and extra flags.
            startIntentSenderForResult(mPendingIntent.getIntentSender(), PURCHASE_REQUEST, new Intent(), Integer.valueOf("0"), Integer.valueOf("0"), Integer.valueOf("0"));
        } catch (RemoteException e) {
            e.printStackTrace();
            Toast.makeText(this, "subscription fail. 1", Toast.LENGTH_SHORT).show();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            Toast.makeText(this, "subscription fail. 2", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "subscription fail. 3", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Consumes the purchase token through the billing service and only logs the response code. A
     * RemoteException is printed and swallowed, so the caller goes on to updateSubscription either
     * way.
     */
    private void ConsumePurchase(String purchaseToken) {
        try {
            int response = mService.consumePurchase(3, getPackageName(), purchaseToken);
            Log.d("CONSUME", "PURCHASE CONSUMED:" + response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code tying startIntentSenderForResult in goForSubscription to the check in
     * onActivityResult.
     */
    public static final int PURCHASE_REQUEST = 1001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the purchase request are handled; a cancelled or failed purchase (any
        // code other than RESULT_OK) is ignored without a message.
        if (requestCode == PURCHASE_REQUEST) {
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    Toast.makeText(this, "You have successfully subscribed.", Toast.LENGTH_SHORT).show();
                    Log.d("SKU", "PURCHASE DONE:" + jo.toString());
                    // getString throws if the purchase JSON has no purchaseToken. That skips both
                    // the consume and the server update and only logs, although the success toast
                    // has already been shown.
                    String purchaseToken = jo.getString("purchaseToken");

                    // Consume runs before the server update; updateSubscription receives the raw
                    // purchase JSON and signature as returned.
                    ConsumePurchase(purchaseToken);
                    updateSubscription(purchaseData, signature);
                } catch (JSONException e) {
                    Log.e("SKU", "Failed to parse purchase data.");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a progress dialog, posts the user email, purchase JSON, signature and encoded
     * subscription_mode, and applies the server's reply. The dialog is dismissed at the end of
     * OnSuccess on every path and in OnFailed. This goes through runOnUiThread, so it runs on the
     * main thread whichever thread the listener calls back on.
     */
    private void updateSubscription(String payload, String signature) {
        mProgressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        mProgressDialog.setMessage("Updating subscription now...");
        mProgressDialog.show();

        this.serviceManager.subscribe(Global.mEmail, payload, signature, this.subscription_mode, new ServiceListener() {
            @Override
            public void OnSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // Only a response field equal to SERVICE_SUCCESS applies the flags. Other
                    // values fall to the failure branch, and a missing field throws into the
                    // catch.
                    if (jo.getString("response").equals(Constants.SERVICE_SUCCESS)) {
                        SharedPreferences sharedPreferences = getSharedPreferences("KABIMBA", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        // Each flag is read with getInt, so a missing or non-numeric key throws
                        // partway through. Flags already copied then stay changed in Global while
                        // nothing reaches the preferences.
                        Global.mSubscription_v1 = jo.getInt("subscription_v1");
                        Global.mSubscription_v2 = jo.getInt("subscription_v2");
                        Global.mSubscription_v3 = jo.getInt("subscription_v3");
                        Global.mSubscription_v4 = jo.getInt("subscription_v4");
                        Global.mSubscription_v5 = jo.getInt("subscription_v5");
                        Global.mSubscription_q1 = jo.getInt("subscription_q1");
                        Global.mSubscription_q2 = jo.getInt("subscription_q2");
                        Global.mSubscription_q3 = jo.getInt("subscription_q3");
                        Global.mSubscription_q4 = jo.getInt("subscription_q4");
                        Global.mSubscription_full = jo.getInt("subscription_full");

                        // Mirrors the Global flags into the KABIMBA preferences under
                        // mSubscription_ keys; apply queues the write without blocking this
                        // callback.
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

                        editor.apply();

                        // After a video-origin purchase the player opens only if the tile the user
                        // came from is now owned; buying a different product keeps this screen
                        // open. Example: fromIndex 2 with subscription_v2 returned as 1 opens
                        // VideoPlayActivity with extraDetails as videoId.
                        if (fromWhere == 1) { // from video
                            if ((fromIndex == 1 && Global.mSubscription_v1 == 1) ||
                                    (fromIndex == 2 && Global.mSubscription_v2 == 1) ||
                                    (fromIndex == 3 && Global.mSubscription_v3 == 1) ||
                                    (fromIndex == 4 && Global.mSubscription_v4 == 1) ||
                                    (fromIndex == 5 && Global.mSubscription_v5 == 1)) {
                                Intent intent = new Intent(SubscriptionActivity.this, VideoPlayActivity.class);
                                intent.putExtra("videoId", extraDetails);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // Any other origin, including 0 and the quiz origin 2, goes to
                            // StageActivity after a success.
                            Intent intent = new Intent(SubscriptionActivity.this, StageActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(SubscriptionActivity.this, "Sorry, subscribe failed.1", Toast.LENGTH_LONG).show();
                            }
                        });

                        // A status of 1 in a failed reply clears stored data via Utils.clear and
                        // returns the user to LanguageActivity. A missing status throws into the
                        // catch after the first toast was already queued.
                        int status = jo.getInt("status");
                        if (status == 1) {
                            Utils.clear(SubscriptionActivity.this);

                            Intent intent = new Intent(SubscriptionActivity.this, LanguageActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(SubscriptionActivity.this, "Sorry, subscribe failed.2", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                // Runs after the success branch, the failure branch and the catch alike, so the
                // dialog is dismissed even when finish has just been called.
                runOnUiThread(new Runnable() {
                    public void run() {
                        mProgressDialog.dismiss();
                    }
                });
            }

            @Override
            public void OnFailed() {
                // A transport failure only dismisses the dialog; no message is shown and the
                // Global flags stay as they were.
                runOnUiThread(new Runnable() {
                    public void run() {
                        mProgressDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Opens the terms document through any app that handles ACTION_VIEW for PDF data;
     * startActivity throws ActivityNotFoundException if no such app is installed.
     */
    private void openTerms() {
        Intent intent;

        intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("http://app-site.example/Terms.pdf"), "application/pdf");
        startActivity(intent);
    }

    /**
     * Works the same as openTerms, for the privacy document.
     */
    private void openPrivacy() {
        Intent intent;

        intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("http://app-site.example/Privacy.pdf"), "application/pdf");
        startActivity(intent);
    }
}
