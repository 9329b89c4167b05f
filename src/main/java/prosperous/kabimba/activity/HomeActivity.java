/*
 * Main menu. Each content button stores a mode in Global.quizType, and gotoNext opens
 * VideoListActivity for mode 0 or SetOptionActivity for any other mode. An empty Global.mEmail
 * hides the drawer button and sends the non-video modes to a login prompt instead. The navigation
 * drawer leads to subscription, sharing, contact, the language screen and logout. Logout asks for
 * confirmation, calls the server and clears stored state on success.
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
import prosperous.kabimba.widget.AskLoginDialog;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    Button btn_menu, btn_video, btn_language, btn_number, btn_flashcard;
    DrawerLayout mDrawerLayout;

    ProgressDialog mProgressDialog;

    HttpServiceManager serviceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        bindViews();
        initService();
    }

    @Override
    public void onBackPressed() {
        // Back opens LanguageActivity and finishes this screen instead of using the default
        // behaviour.
        gotoLanguage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every return, so a tap has to choose a mode again; -1 falls outside the 0 to
        // 4 range checked in onClick.
        Global.quizType = -1;

        // The drawer button is hidden while no email is stored, so the drawer cannot be opened
        // through this button.
        if(Global.mEmail.isEmpty()) {
            btn_menu.setVisibility(View.INVISIBLE);
        } else {
            btn_menu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the drawer but sets no mode, so the check below sees whatever quizType already
            // holds, which is -1 after onResume.
            case R.id.btn_menu:
                mDrawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.btn_video:
                Global.quizType = 0;
                break;
            case R.id.btn_language:
                Global.quizType = 1;
                break;
            case R.id.btn_number:
                Global.quizType = 4;
                break;
            case R.id.btn_flashcard:
                Global.quizType = 3;
                break;
        }


        // The range covers every mode set above. Video (0) goes straight on; any other mode goes
        // on only when an email is stored.
        if(Global.quizType >= 0 && Global.quizType <= 4) {

            if (Global.quizType > 0 && Global.mEmail.isEmpty()) {
                // fromIndex, passed on to MainActivity, records which button asked: language 1,
                // number 2, and flashcard 3 by default. For example, number sets quizType 4, so
                // fromIndex becomes 2 and askLogin(2, 2) runs.
                int fromIndex = 3;
                if (Global.quizType == 1)
                    fromIndex = 1;
                else if (Global.quizType == 4)
                    fromIndex = 2;
                // No click sound on this path; the sound plays only when the screen moves on.
                askLogin(2, fromIndex);
            } else {
                Utils.playButton(this);
                gotoNext();
            }
        }
    }

    private void bindViews() {
        btn_menu = (Button) findViewById(R.id.btn_menu);
        btn_video = (Button) findViewById(R.id.btn_video);
        btn_language = (Button) findViewById(R.id.btn_language);
        btn_number = (Button) findViewById(R.id.btn_number);
        btn_flashcard = (Button) findViewById(R.id.btn_flashcard);

        btn_menu.setOnClickListener(this);
        btn_video.setOnClickListener(this);
        btn_language.setOnClickListener(this);
        btn_number.setOnClickListener(this);
        btn_flashcard.setOnClickListener(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        // Each listed item plays the click sound first. Any other id matches no
                        // case, but is still checked and still closes the drawer.
                        switch(menuItem.getItemId()) {
                            case R.id.nav_subscription:
                                Utils.playButton(HomeActivity.this);
                                gotoSubscription();
                                break;
                            case R.id.nav_home:
                                Utils.playButton(HomeActivity.this);
                                gotoLanguage();
                                break;
                            case R.id.nav_share:
                                Utils.playButton(HomeActivity.this);
                                gotoEmail();
                                break;
                            case R.id.nav_contact:
                                Utils.playButton(HomeActivity.this);
                                gotoContact();
                                break;
                            case R.id.nav_logout:
                                Utils.playButton(HomeActivity.this);
                                askClose();
                                break;
                        }
                        // set item as selected to persist highlight
                        menuItem.setChecked(true);
                        // close drawer when item is tapped
                        mDrawerLayout.closeDrawers();

                        return true;
                    }
                });
    }

    private void askClose() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        // Not cancelable, so the dialog closes only through Cancel or Quit.
        builder.setMessage("Do you want to log out?")
                .setTitle("")
                .setCancelable(false)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("Quit",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // Quit starts the server logout; nothing is cleared until the
                                // reply arrives.
                                logoutUser();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void gotoEmail() {
        Intent intent = new Intent(this, SendSMSActivity.class);
        startActivity(intent);
    }

    private void gotoContact() {
        Intent intent = new Intent(this, ContactUsActivity.class);
        startActivity(intent);
    }

    private void gotoSubscription() {
        Intent intent = new Intent(this, SubscriptionActivity.class);
        startActivity(intent);
    }

    /**
     * Finishes this screen, unlike the drawer destinations above, which open on top of it.
     */
    private void gotoLanguage() {
        Intent intent = new Intent(this, LanguageActivity.class);
        startActivity(intent);
        finish();
    }

    private void initService() {
        serviceManager = HttpServiceManager.getInstance();
    }

    private void gotoNext() {
        // Reset before either destination, so the next screen sees stage 0.
        Global.CURRENT_STAGE = 0;

        // Mode 0 opens VideoListActivity with a fade. Every other mode opens SetOptionActivity
        // with a popup animation. Both paths finish this screen.
        if(Global.quizType == 0) {
            Intent intent = new Intent(this, VideoListActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        } else {
            Intent intent = new Intent(this, SetOptionActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.popup_in, R.anim.popup_out);
            finish();
        }
    }

    private void logoutUser() {
        mProgressDialog = new ProgressDialog(HomeActivity.this, R.style.MyAlertDialogStyle);
        mProgressDialog.setMessage("Logging out from KABIMBA...");
        mProgressDialog.show();

        serviceManager.logoutUser (Global.mEmail, new ServiceListener() {
            // The reply body is not inspected: any successful call clears stored state through
            // Utils.clear and returns to LanguageActivity.
            public void OnSuccess(final String responseBody)
            {
                try {
                    Utils.clear(HomeActivity.this);

                    Intent intent = new Intent(HomeActivity.this, LanguageActivity.class);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(HomeActivity.this, "Sorry, logout failed.2", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                // Runs after the try on both paths, so the progress dialog always closes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                    }
                });
            }


            // A failed call only closes the dialog; stored state is left as it was and the user
            // stays on this screen.
            public void OnFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * The listener is attached after showDialog; only the OK button leads on to login.
     */
    private void askLogin(final int fromWhere, final int fromIndex) {
        AskLoginDialog dialog = new AskLoginDialog(this);
        dialog.showDialog();
        dialog.setListener(new AskLoginDialog.DialogListener() {
            @Override
            public void onOkButtonPressed() {
                gotoLogin(fromWhere, fromIndex);
            }
        });
    }

    /**
     * Does not finish this screen, so returning from MainActivity resumes here and onResume checks
     * the email again.
     */
    private void gotoLogin(int fromWhere, int fromIndex) {
        Intent intent = new Intent(this, MainActivity.class);
        // fromWhere is 2 for every call made from this screen.
        intent.putExtra("fromWhere", fromWhere);
        intent.putExtra("fromIndex", fromIndex);
        startActivity(intent);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
