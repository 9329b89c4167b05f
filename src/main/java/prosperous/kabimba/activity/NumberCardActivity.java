/*
 * Runs one multiple-choice number quiz from a shared queue. onCreate binds the views, wires the
 * listeners and copies the options of the QuizItem passed as the "Quiz" extra into the list.
 * Tapping an option selects it and plays its bundled audio. The first status press checks the
 * selection against the quiz's correct_answer, updates Global.mStatus and Global.mCorrect, and
 * slides in a right or wrong notice. The second press opens a new instance with the next quiz from
 * Global.quizArray, or ends on CompleteActivity or SubscriptionActivity. Selection is locked once
 * statusChanges leaves 0.
 */
package prosperous.kabimba.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import prosperous.kabimba.R;
import prosperous.kabimba.adapter.TextOptionAdapter;
import prosperous.kabimba.model.OptionItem;
import prosperous.kabimba.model.QuizItem;
import prosperous.kabimba.utils.Constants;
import prosperous.kabimba.utils.Global;
import prosperous.kabimba.utils.Utils;

public class NumberCardActivity extends AppCompatActivity implements View.OnClickListener{

    ImageButton btn_back;
    TextView    tv_title;

    ProgressBar progressBar;
    TextView    tv_number;

    ListView    list_options;
    TextOptionAdapter optionAdapter;
    /**
     * Handed to the adapter in bindViews and filled later in setupData, both within onCreate.
     */
    ArrayList<OptionItem> optionArray = new ArrayList<>();
    Button      btn_status;

    LinearLayout    layout_notification;
    TextView        tv_notification;

    /**
     * 0 while the learner can still choose and 1 after the answer is checked; this drives both the
     * option lock and the two-press button.
     */
    int statusChanges = 0;
    QuizItem myQuiz = new QuizItem();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_card);


        bindViews();
        bindListeners();
        setupData();
    }


    @Override
    public void onBackPressed(){
        askClose();
    }

    public void onClick(View v){
        switch(v.getId()) {
            case R.id.btn_back:
                Utils.playButton(this);
                askClose();
                break;
            case R.id.btn_status:
                // A negative itemSelected is treated as no choice: the wrong sound and a toast
                // play, and no state changes.
                if(optionAdapter.itemSelected < 0){
                    playWrong();
                    Toast.makeText(this, "Please Select an Option", Toast.LENGTH_SHORT).show();
                }else {
                    updateStatus(v);
                }
                break;
        }
    }

    private void bindViews(){
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_number = (TextView)findViewById(R.id.tv_number);
        list_options = (ListView)findViewById(R.id.list_options);
        optionAdapter = new TextOptionAdapter(this, optionArray);
        list_options.setAdapter(optionAdapter);
        btn_back = (ImageButton)findViewById(R.id.btn_back);
        btn_status = (Button)findViewById(R.id.btn_status);

        layout_notification = (LinearLayout)findViewById(R.id.layout_notification);
        tv_notification = (TextView)findViewById(R.id.tv_notification);

        progressBar.setMax(Global.mTotal);
        progressBar.setProgress(Global.mStatus);
        String strNumber = String.format("%d/%d", Global.mStatus, Global.mTotal);
        tv_number.setText(strNumber);
    }
    /**
     * Must run after bindViews, since it uses the views and the adapter created there.
     */
    private void bindListeners(){
        btn_back.setOnClickListener(this);
        btn_status.setOnClickListener(this);

        list_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After the answer is revealed, taps on the options are ignored so the judged
                // selection cannot change.
                if( statusChanges != 0) return;
                // Stores the tapped row index in the adapter and redraws the list, presumably so
                // the chosen row shows as selected.
                optionAdapter.itemSelected = position;
                optionAdapter.notifyDataSetChanged();
                // The button takes on its continue styling as soon as any option is picked.
                btn_status.setBackgroundDrawable(ContextCompat.getDrawable(NumberCardActivity.this, R.drawable.round_continue));
                btn_status.setTextColor(ContextCompat.getColor(NumberCardActivity.this, R.color.colorText_Continue));

                playAssetAudio(optionArray.get(position).audio_url);
            }
        });
    }

    /**
     * Plays a bundled asset for the given remote audio URL. For example, RES_URL +
     * "uploads/audio/five.wav" maps to "audio/five.mp3". If the asset cannot be opened or
     * prepared, the player is released and nothing plays.
     */
    private void playAssetAudio(String wavFullName){
        if(wavFullName.isEmpty()) return;

        String wavName = wavFullName.replace(Constants.RES_URL, "").replace("uploads/audio/",  "audio/").replace(".wav", ".mp3");
        if (wavName.isEmpty()) return;

        MediaPlayer mediaPlayer = new MediaPlayer();
        // The player is created before the try so the catch block can release it; on success the
        // completion listener releases it instead.
        try (AssetFileDescriptor assetFileDescriptor = getAssets().openFd(wavName)) {
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),assetFileDescriptor.getStartOffset(),assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }

    private void playAudio(String fullPath){
        if(fullPath.isEmpty()) return;

        MediaPlayer mediaPlayer = new MediaPlayer();

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(fullPath);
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
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }

    /**
     * Expects a QuizItem under the "Quiz" extra. Its option list is copied into optionArray, so
     * the list rows follow the quiz's option order.
     */
    private void setupData(){
        Intent intent = getIntent();

        myQuiz = (QuizItem)intent.getSerializableExtra("Quiz");

        tv_title.setText("Select the correct option: Number" + myQuiz.title);
        optionArray.addAll(myQuiz.optionArray);
    }

    /**
     * Only called once an option is selected. The first call judges the answer; later calls play
     * the continue sound, advance and stop the button's flashing.
     */
    private void updateStatus(View view){
        if( statusChanges == 0){
            statusChanges = 1;
            btn_status.setText(getString(R.string._continue));
            flashContinue();

            // The quiz counts as done whether or not the answer is right; only Global.mCorrect
            // depends on correctness.
            Global.mStatus ++;

            // correct_answer is a zero-based option position, and it falls back to 0 if it does
            // not parse. For example, "2" matches the third row, while unparsable text makes the
            // first row the correct one.
            int correct_index = 0;
            try {
                correct_index = Integer.parseInt(myQuiz.correct_answer);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if( optionAdapter.itemSelected == correct_index){
                Global.mCorrect ++;
                playCorrect();
                layout_notification.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBG_Correct));
                tv_notification.setTextColor(ContextCompat.getColor(this, R.color.colorText_Correct));
                tv_notification.setText(getString(R.string.correct_description));

            }else {
                playWrong();
                layout_notification.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBG_Wrong));
                tv_notification.setTextColor(ContextCompat.getColor(this, R.color.colorText_Wrong));
                tv_notification.setText(getString(R.string.wrong_description));
            }

            // The notice starts fully transparent at its layout position, then moves 280 pixels
            // upward while fading in. setListener(null) clears any listener left on the view's
            // animator.
            layout_notification.setVisibility(View.VISIBLE);
            layout_notification.setAlpha(0.0f);
            layout_notification
                    .animate()
                    .translationY(-280)
                    .alpha(1.0f)
                    .setListener(null);

        }else{
            playContinue();
            gotoNextQuiz();
            view.clearAnimation();
        }
    }

    private void flashContinue(){
        Animation animation = new AlphaAnimation(1.0f, 0.3f); // Change alpha from fully visible to partly transparent
        animation.setDuration(500); // duration - half a second
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in
        btn_status.startAnimation(animation);
    }

    private void playContinue(){
        // Each of the three sound helpers creates a prepared player for one raw resource and lets
        // it release itself on completion.
        MediaPlayer mp = MediaPlayer.create(this, R.raw.continue_audio);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mp.start();
    }

    private void playCorrect(){
        MediaPlayer mp = MediaPlayer.create(this, R.raw.right_answer);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mp.start();
    }

    private void playWrong(){
        MediaPlayer mp = MediaPlayer.create(this, R.raw.wrong_answer);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mp.start();
    }

    private void askClose(){
        // The dialog is not cancelable, so only Cancel (dismiss) or Quit (open HomeActivity and
        // finish) closes it.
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

                        Intent intent = new Intent(NumberCardActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }



    private void gotoNextQuiz(){
        // An empty queue means every quiz has been answered, so the flow ends on CompleteActivity.
        if(Global.quizArray.size() <= 0){
            startActivity(new Intent(this, CompleteActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out); // 动画
            finish();
        }else {
            // Gate: once Global.mStatus exceeds 5 and the q2, q4 and full subscription flags are
            // all 0, SubscriptionActivity opens with fromWhere 2 and fromIndex 2. This activity
            // stays open and the queue is not consumed in this branch.
            if (Global.mStatus > 5 && Global.mSubscription_q2 == 0 && Global.mSubscription_q4 == 0 && Global.mSubscription_full == 0) {
                Intent intent = new Intent(this, SubscriptionActivity.class);
                intent.putExtra("fromWhere", 2);
                intent.putExtra("fromIndex", 2);
                startActivity(intent);

            } else {
                // The head quiz is removed before launching, so each quiz appears once; the next
                // instance receives it as its "Quiz" extra.
                QuizItem nextQuiz = Global.quizArray.get(0);
                Global.quizArray.remove(0);


                Intent intent = new Intent(this, NumberCardActivity.class);
                intent.putExtra("Quiz", nextQuiz);
                startActivity(intent);

                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); // 动画
                finish();
            }
        }
    }
}
