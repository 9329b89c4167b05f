/*
 * Shows one memory card taken from a shared queue and takes the learner through a two-press cycle.
 * onCreate binds the views and reads the card passed in the "Memory_Card" intent extra, loading
 * its picture from bundled assets. The first press on the status button flips the card with a
 * scale animation, counts it in Global.mStatus and plays its audio. The second press starts a new
 * instance of this activity with the next card from the front of Global.memoryCardArray. When the
 * queue is empty, CompleteActivity opens instead; past five cards with none of the three
 * subscription flags set, SubscriptionActivity opens instead.
 */
package prosperous.kabimba.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import prosperous.kabimba.R;
import prosperous.kabimba.model.MemoryCardItem;
import prosperous.kabimba.utils.Constants;
import prosperous.kabimba.utils.Global;
import prosperous.kabimba.utils.Utils;

public class MemoryCardActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * setupData replaces this with the deserialized intent extra, so the empty instance only
     * exists until then.
     */
    MemoryCardItem myCard = new MemoryCardItem();
    /**
     * 0 until the card is revealed and 1 afterwards; updateStatus uses it to tell the reveal press
     * from the advance press.
     */
    int statusChanges = 0;

    ImageButton btn_back;
    TextView    tv_title;

    ProgressBar progressBar;

    RelativeLayout layout_card;
    ImageView   img_card;
    TextView    tv_card;
    TextView    tv_text;

    Button      btn_status;
    TextView    tv_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_card);

        bindViews();
        setupData();
    }

    @Override
    public void onBackPressed(){
        // Back goes through the same confirmation dialog as the back button, so a stray press
        // never leaves the card unasked.
        askClose();
    }

    public void onClick(View v){
        switch(v.getId()) {
            case R.id.btn_back:
                Utils.playButton(this);
                askClose();
                break;
            case R.id.btn_status:
                updateStatus(v);
                break;

        }
    }

    private void bindViews(){
        btn_back = (ImageButton)findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        layout_card = (RelativeLayout)findViewById(R.id.layout_card);
        img_card = (ImageView)findViewById(R.id.img_card);
        tv_card = (TextView)findViewById(R.id.tv_card);
        tv_text = (TextView)findViewById(R.id.tv_text);

        btn_status = (Button)findViewById(R.id.btn_status);
        tv_number = (TextView)findViewById(R.id.tv_number);

        // Front-face state: only the title shows, and the image and text stay invisible but keep
        // their layout space until the flip swaps them in.
        img_card.setVisibility(View.INVISIBLE);
        tv_card.setVisibility(View.VISIBLE);
        tv_text.setVisibility(View.INVISIBLE);


        // Progress is drawn once, at creation. updateStatus increments Global.mStatus without
        // redrawing, so the next card's activity shows the new count. For example, mStatus 3 of
        // mTotal 10 shows "3/10" here and "4/10" on the next card.
        progressBar.setMax(Global.mTotal);
        progressBar.setProgress(Global.mStatus);
        String strNumber = String.format("%d/%d", Global.mStatus, Global.mTotal);
        tv_number.setText(strNumber);


        // set click listeners
        btn_back.setOnClickListener(this);
        btn_status.setOnClickListener(this);

    }
    /**
     * Maps the card's remote audio URL to a bundled asset and plays it once. For example,
     * Constants.RES_URL + "uploads/audio/dog.wav" becomes "audio/dog.mp3". If the asset cannot be
     * opened or prepared, the player is released and the method returns silently.
     */
    private void playAssetAudio(){
        if(myCard.audio_url.isEmpty()) return ;

        String wavName = myCard.audio_url.replace(Constants.RES_URL, "").replace("uploads/audio/", "audio/").replace(".wav", ".mp3");
        if (wavName.isEmpty()) return;

        // The player is created before the try so the catch block can release it.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try (AssetFileDescriptor assetFileDescriptor = getAssets().openFd(wavName)) {
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),assetFileDescriptor.getStartOffset(),assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            return;
        }
        // The player releases itself when playback ends, because nothing else keeps a reference to
        // it.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }

    private void playAudio(){
        if(myCard.audio_url.isEmpty()) return ;

        MediaPlayer mediaPlayer = new MediaPlayer();

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(myCard.audio_url);
            mediaPlayer.prepare(); // might take long! (for buffering, etc)
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mediaPlayer.start();
    }

    /**
     * Fills the card faces from the "Memory_Card" extra, which must hold a MemoryCardItem. The
     * image path is mapped the same way as the audio: RES_URL + "uploads/images/cat.png" becomes
     * the asset "images/cat.jpg". If the asset cannot be opened, the exception is swallowed and
     * the ImageView stays empty.
     */
    private void setupData(){
        Intent intent = getIntent();

        myCard = (MemoryCardItem)intent.getSerializableExtra("Memory_Card");

        tv_card.setText(myCard.title);
        tv_text.setText(myCard.text);

        String imageName = myCard.image_url.replace(Constants.RES_URL, "").replace("uploads/images/", "images/").replace(".png", ".jpg");
        if(imageName.isEmpty()) return;
        try
        {
            // get input stream
            InputStream ims = getAssets().open(imageName);
            // load image as Drawable
            Drawable d = Drawable.createFromStream(ims, null);
            // set image to ImageView
            img_card.setImageDrawable(d);
            ims.close();
        }
        catch(IOException ex)
        {
        }
    }

    /**
     * The first call reveals and scores the card. Every later call plays the continue sound, moves
     * on and stops the button's flashing.
     */
    private void updateStatus(View view){
        if( statusChanges == 0){
            statusChanges = 1;

            // The card is counted at reveal time, before the learner moves on.
            Global.mStatus ++;
            btn_status.setText(getString(R.string._continue));
            flashContinue();
            btn_status.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.round_continue));
            btn_status.setTextColor(ContextCompat.getColor(this, R.color.colorText_Continue));

            tv_title.setText(getString(R.string.the_correct_answer));
            tv_title.setTextColor(ContextCompat.getColor(this, R.color.colorText_Correct_Answer));
            playAssetAudio();

            // Flip: aniOut shrinks scaleX from 1 to 0, the faces are swapped while the card is
            // edge-on, then aniIn grows it back from 0 to 1, so the swap itself is never seen.
            float x1 = 1.0f, x2=0.0f;
            ObjectAnimator aniOut = ObjectAnimator.ofFloat(layout_card, "scaleX", x1, x2);
            // Declared final so the anonymous listener below can start it.
            final ObjectAnimator aniIn = ObjectAnimator.ofFloat(layout_card, "scaleX", x2, x1);
            aniOut.setInterpolator(new DecelerateInterpolator());
            aniIn.setInterpolator(new AccelerateDecelerateInterpolator());

            aniOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    img_card.setVisibility(View.VISIBLE);
                    tv_text.setVisibility(View.VISIBLE);
                    tv_card.setVisibility(View.INVISIBLE);

                    aniIn.start();
                }
            });

            aniOut.start();
        }
        else{
            playContinue();
            gotoNextMemoryCard();
            // Stops the infinite alpha pulse that flashContinue started on this button.
            view.clearAnimation();
        }
    }

    /**
     * Pulses the status button between full and 30% opacity until clearAnimation is called on it.
     */
    private void flashContinue(){
        Animation animation = new AlphaAnimation(1.0f, 0.3f); // Change alpha from fully visible to partly transparent
        animation.setDuration(500); // duration - half a second
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in
        btn_status.startAnimation(animation);
    }

    private void playContinue(){
        // MediaPlayer.create prepares the raw resource itself, so start can follow at once; the
        // completion listener frees the player.
        MediaPlayer mp = MediaPlayer.create(this, R.raw.continue_audio);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mp.start();
    }

    private void askClose(){
        // The dialog is not cancelable, so only its two buttons close it. Quit returns to
        // HomeActivity and finishes this activity; Cancel only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage("Do you want to leave this page?").setTitle("");
        builder.setCancelable(false)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
        builder.setPositiveButton("Quit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        Intent intent = new Intent(MemoryCardActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }


    private void gotoNextMemoryCard(){
        // An empty queue means every card has been shown, so the flow ends on CompleteActivity.
        if(Global.memoryCardArray.size() <= 0){
            startActivity(new Intent(this, CompleteActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out); // 动画
            finish();
        }else {
            // Gate: once Global.mStatus exceeds 5 (for example 6 after the sixth reveal) and the
            // q3, q4 and full subscription flags are all 0, SubscriptionActivity opens with
            // fromWhere 2 and fromIndex 3. This activity is not finished in this branch and the
            // queue is left untouched.
            if (Global.mStatus > 5 && Global.mSubscription_q3 == 0 && Global.mSubscription_q4 == 0 && Global.mSubscription_full == 0) {
                Intent intent = new Intent(this, SubscriptionActivity.class);
                intent.putExtra("fromWhere", 2);
                intent.putExtra("fromIndex", 3);
                startActivity(intent);

            } else {
                // The head is removed before launching, so each card is shown once; the next
                // instance receives it as its "Memory_Card" extra.
                MemoryCardItem card = Global.memoryCardArray.get(0);
                Global.memoryCardArray.remove(0);

                Intent intent = new Intent(this, MemoryCardActivity.class);
                intent.putExtra("Memory_Card", card);
                startActivity(intent);

                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); // 动画
                finish();
            }
        }
    }

}
