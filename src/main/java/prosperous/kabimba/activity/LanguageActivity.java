/*
 * Language picker that acts as a landing screen, with a navigation drawer for contact, sharing,
 * subscription and logout. Tapping one of three language buttons stores its localized name in
 * Global.mLanguage and opens HomeActivity. onResume clears that value each time the screen shows,
 * so only a language button can trigger that navigation. An empty Global.mEmail hides the menu
 * button and disables the back key. Logout goes through the shared HttpServiceManager and, on
 * success, calls Utils.clear and restarts this activity.
 */
package prosperous.kabimba.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import prosperous.kabimba.R;
import prosperous.kabimba.service.HttpServiceManager;
import prosperous.kabimba.service.ServiceListener;
import prosperous.kabimba.utils.Global;
import prosperous.kabimba.utils.Utils;

public class LanguageActivity extends AppCompatActivity implements View.OnClickListener{

    Button btn_menu;
    Button btn_yoruba;
    Button btn_hausa;
    Button btn_igbo;

    DrawerLayout mDrawerLayout;

    ProgressDialog mProgressDialog;
    HttpServiceManager serviceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        initService();
        bindViews();
    }

    @Override
    public void onBackPressed() {
        // With no email recorded, back does nothing; otherwise it asks to log out instead of
        // leaving.
        if (!Global.mEmail.isEmpty()) {
            askClose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset so that coming back from HomeActivity, or tapping the menu button, does not fall
        // through the navigation check in onClick with a stale value.
        Global.mLanguage = "";

        if (Global.mEmail.isEmpty())
            btn_menu.setVisibility(View.INVISIBLE);
        else btn_menu.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_menu:

                mDrawerLayout.openDrawer(Gravity.START);

                break;

            case R.id.btn_yoruba:
                Global.mLanguage = getString(R.string.yoruba);
                break;

            case R.id.btn_hausa:
                Global.mLanguage = getString(R.string.hausa);
                break;

            case R.id.btn_igbo:
                Global.mLanguage = getString(R.string.igbo);
                break;
        }

        // Runs after every click, including btn_menu, which leaves mLanguage empty and so stays on
        // this screen.
        if (!Global.mLanguage.isEmpty()) {
            Intent intent = new Intent(LanguageActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    // init service manager
    private void initService(){
        serviceManager = HttpServiceManager.getInstance();
    }

    // init UI view
    private void bindViews(){

        btn_menu = findViewById(R.id.btn_menu);
        btn_yoruba = findViewById(R.id.btn_yoruba);
        btn_hausa = findViewById(R.id.btn_hausa);
        btn_igbo = findViewById(R.id.btn_igbo);

        btn_menu.setOnClickListener(this);
        btn_yoruba.setOnClickListener(this);
        btn_hausa.setOnClickListener(this);
        btn_igbo.setOnClickListener(this);

        // Find the drawer view
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Find the navigation view
        NavigationView navigationView= (NavigationView)findViewById(R.id.nav_view);
        // Set NavigationItemSelectedListener
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

                        // Each case plays the button sound before acting; nav_share opens
                        // SendSMSActivity through gotoEmail.
                        switch (menuItem.getItemId()) {
                            case R.id.nav_contact:{
                                Utils.playButton(LanguageActivity.this);
                                gotoContact();
                            }
                            break;

                            case R.id.nav_share:{
                                Utils.playButton(LanguageActivity.this);
                                gotoEmail();
                            }
                            break;

                            case R.id.nav_subscription:{
                                Utils.playButton(LanguageActivity.this);
                                gotoSubscription();
                            }
                            break;

                            case R.id.nav_logout:{
                                Utils.playButton(LanguageActivity.this);
                                askClose();
                            }
                            break;
                        }

                        //set item as selected to persist highlight
                        menuItem.setChecked(true);

                        //closing drawer on item click
                        mDrawerLayout.closeDrawers();
                        // Returning true marks the item as handled, so it is shown as the selected
                        // entry.
                        return true;
                    }
                });

    }

    // alert dialog
    private void askClose(){
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(LanguageActivity.this, R.style.MyAlertDialogStyle);

        dlgAlert.setMessage("Do you want to log out?")
                .setTitle("")
                .setCancelable(false)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                )
                .setPositiveButton("Quit",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Quit starts the server logout; the dialog closes itself after
                                // the button press.
                                logoutUser();
                            }
                        }
                )
                .create()
                .show();
    }

    // goto share
    private void gotoEmail(){
        Intent intent = new Intent(this, SendSMSActivity.class);
        startActivity(intent);
    }

    // goto subscription
    private void gotoSubscription(){
        Intent intent = new Intent(this, SubscriptionActivity.class);
        startActivity(intent);
    }

    // goto contact us
    private void gotoContact(){
        Intent intent = new Intent(this, ContactUsActivity.class);
        startActivity(intent);
    }

    private void logoutUser(){

        mProgressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        mProgressDialog.setMessage("Logging out from KABIMBA...");
        mProgressDialog.show();

        // View work inside the callbacks is posted with runOnUiThread, so it runs on the main
        // thread whichever thread the service manager calls back on.
        serviceManager.logoutUser(Global.mEmail, new ServiceListener() {
            @Override
            public void OnSuccess(String responseText) {

                try {
                    // Local data is cleared only after the server reports success, and a fresh
                    // LanguageActivity then replaces this one; if any step throws, a toast is
                    // shown and this screen stays.
                    Utils.clear(LanguageActivity.this);

                    Intent intent = new Intent(LanguageActivity.this, LanguageActivity.class);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LanguageActivity.this, "Sorry, logout failed.2", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                // The progress dialog is dismissed after either outcome of the block above.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                    }
                });
            }

            @Override
            public void OnFailed() {
                // On failure the dialog closes with no message and Utils.clear is not called, so
                // local data is left as it was.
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
