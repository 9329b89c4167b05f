/*
 * Builds one invitation text from the stored user name and lets the user send it through the
 * channel they pick. Each button plays the button sound and calls one share helper. Some helpers
 * first check that the target app's package is installed, then send plain text to that package
 * through a chooser. Email and SMS instead catch ActivityNotFoundException, and the tweet option
 * opens a web link.
 */
package prosperous.kabimba.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import prosperous.kabimba.R;
import prosperous.kabimba.utils.Global;
import prosperous.kabimba.utils.Utils;

public class SendSMSActivity extends AppCompatActivity implements View.OnClickListener {
    Button btn_back, btn_googleplus, btn_email, btn_sms, btn_facebook, btn_whatsapp, btn_twitter, btn_instagram;
    /**
     * Filled in onCreate and read by every share helper.
     */
    String shareMsg = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sms);
        // Built once at creation from Global.mName. If the name is null, string concatenation
        // writes "null" into the text, and later name changes are not picked up while this screen
        // stays open.
        shareMsg = "https://vimeo.com/343656899 \n\n" + Global.mName + " has subscribed to Langapp.example, an African language learning app and would like to recommend you download the app at www.langapp.example/shop";
        btn_back = (Button)findViewById(R.id.btn_back);
        btn_googleplus = (Button)findViewById(R.id.btn_googleplus);
        btn_email = (Button)findViewById(R.id.btn_email);
        btn_sms = (Button)findViewById(R.id.btn_sms);
        btn_facebook = (Button)findViewById(R.id.btn_facebook);
        btn_whatsapp = (Button)findViewById(R.id.btn_whatsapp);
        btn_twitter = (Button)findViewById(R.id.btn_twitter);
        btn_instagram = (Button)findViewById(R.id.btn_instagram);

        btn_back.setOnClickListener(this);
        btn_googleplus.setOnClickListener(this);
        btn_email.setOnClickListener(this);
        btn_sms.setOnClickListener(this);
        btn_facebook.setOnClickListener(this);
        btn_whatsapp.setOnClickListener(this);
        btn_twitter.setOnClickListener(this);
        btn_instagram.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id. Back only finishes this activity, returning to whichever screen
        // launched it.
        switch (v.getId()){
            case R.id.btn_back:
                Utils.playButton(this);
                finish();
                break;
            case R.id.btn_googleplus:
                Utils.playButton(this);
                shareGoogle();
                break;
            case R.id.btn_email:
                Utils.playButton(this);
                shareEmail();
                break;
            case R.id.btn_sms:
                Utils.playButton(this);
                shareSMS();
                break;
            case R.id.btn_facebook:
                Utils.playButton(this);
                shareFacebook();
                break;
            case R.id.btn_whatsapp:
                Utils.playButton(this);
                shareWhatsapp();
                break;
            case R.id.btn_twitter:
                Utils.playButton(this);
                shareTwitter();
                break;
            case R.id.btn_instagram:
                Utils.playButton(this);
                shareInstagram();
                break;
        }
    }

    /**
     * setPackage limits ACTION_SEND to the one app, so the chooser titled "Invite friends" offers
     * that app only. When the package check fails, the user gets a short toast and nothing is
     * started.
     */
    private void shareGoogle(){
        if (Utils.isPackageExisted(this, "com.google.android.apps.plus")){
            Intent googlePlusIntent = new Intent(Intent.ACTION_SEND);
            googlePlusIntent.setType("text/plain");
            googlePlusIntent.setPackage("com.google.android.apps.plus");
            googlePlusIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
            startActivity(Intent.createChooser(googlePlusIntent,"Invite friends"));
        }else{
            Toast.makeText(this, "App not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the subject and body are set; no recipient address is added, so the user fills it in.
     */
    private void shareEmail(){
        // Mail apps take "mailto:" with ACTION_SENDTO; the intent is started inside the try, so
        // having no mail client shows a toast instead of throwing.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Learn an African Language with KABIMBA App!");
        emailIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
        try{
            startActivity(emailIntent);
        }catch (ActivityNotFoundException e){
            Toast.makeText(this, "No email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ACTION_VIEW with the SMS/MMS MIME type opens the messaging app with "sms_body" prefilled and
     * no recipient set.
     */
    private void shareSMS(){
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.putExtra("sms_body", shareMsg);
        sendIntent.setType("vnd.android-dir/mms-sms");
        try{
            startActivity(sendIntent);
        }catch (ActivityNotFoundException e){
            Toast.makeText(this, "App not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same package check and single-app send as shareGoogle, aimed at the Facebook app.
     */
    private void shareFacebook(){
        if (Utils.isPackageExisted(this, "com.facebook.katana")){
            Intent facebookIntent = new Intent(Intent.ACTION_SEND);
            facebookIntent.setType("text/plain");
            facebookIntent.setPackage("com.facebook.katana");
            facebookIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
            startActivity(Intent.createChooser(facebookIntent,"Invite friends"));
        }else{
            Toast.makeText(this, "App not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same package check and single-app send, aimed at the WhatsApp app.
     */
    private void shareWhatsapp(){
        if (Utils.isPackageExisted(this, "com.whatsapp")){
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
            startActivity(Intent.createChooser(whatsappIntent,"Invite friends"));
        }else{
            Toast.makeText(this, "App not found", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareTwitter(){
        // The whole message, URL-encoded, becomes the "text" query parameter of the tweet-intent
        // URL, which opens in a browser or the Twitter app.
        String url = "http://www.twitter.com/intent/tweet?text=" + Uri.encode(shareMsg);
        // ACTION_VIEW on an http link lets the system pick the handler, so no package check is
        // made here.
        Intent twitterIntent = new Intent(Intent.ACTION_VIEW);
        twitterIntent.setData(Uri.parse(url));
        startActivity(twitterIntent);
    }

    /**
     * Same package check and single-app send, aimed at the Instagram app; only text is attached,
     * with no image.
     */
    private void shareInstagram(){
        if (Utils.isPackageExisted(this, "com.instagram.android")){
            Intent instagramIntent = new Intent(Intent.ACTION_SEND);
            instagramIntent.setType("text/plain");
            instagramIntent.setPackage("com.instagram.android");
            instagramIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
            startActivity(Intent.createChooser(instagramIntent,"Invite friends"));
        }else{
            Toast.makeText(this, "App not found", Toast.LENGTH_SHORT).show();
        }
    }
}
