/*
 * Shows one image-choice quiz question, scores the player's answer and then opens the screen for
 * the next question. onCreate binds the views and wires the listeners. It then loads the QuizItem
 * passed under the "Quiz" extra into optionArray, and the grid adapter is built later, once the
 * grid has been measured. The status button works in two stages tracked by statusChanges: the
 * first press checks the selected option against correct_answer and updates the shared Global
 * counters, and the second press takes the next item off Global.quizArray and opens the activity
 * for its quiz_style. Tapping an option plays its audio from bundled assets.
 */
package prosperous.kabimba.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import prosperous.kabimba.R;
import prosperous.kabimba.adapter.ImageOptionAdapter;
import prosperous.kabimba.model.OptionItem;
import prosperous.kabimba.model.QuizItem;
import prosperous.kabimba.utils.Constants;
import prosperous.kabimba.utils.Global;
import prosperous.kabimba.utils.Utils;

public class ImageOptionActivity extends AppCompatActivity implements View.OnClickListener{

    ProgressBar progressBar;

    TextView tv_title;
    TextView tv_number;

    GridView grid_options;

    ArrayList<OptionItem> optionArray = new ArrayList<>();
    ImageOptionAdapter optionAdapter;

    ImageButton btn_back;
    Button btn_status;

    LinearLayout layout_notification;
    TextView tv_notification;

    /**
     * 0 while the question is open; the first status press sets it to 1, after which option taps
     * are ignored and the next press moves on.
     */
    int statusChanges = 0;

    QuizItem myQuiz = new QuizItem();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_option);
        bindViews();
        bindListeners();
        setupData();
    }

    @Override
    public void onBackPressed() {
        askClose();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                Utils.playButton(ImageOptionActivity.this);
                askClose();
                break;
            case R.id.btn_status:
                // itemSelected below zero means no option has been tapped yet, so the check is
                // refused with the wrong sound and a toast.
                if (optionAdapter.itemSelected < 0) {
                    playWrong();
                    Toast.makeText(ImageOptionActivity.this, "Please Select an Option", Toast.LENGTH_SHORT).show();
                    return;
                }
                updateStatus(view);
                break;
        }
    }

    // init UI
    private void bindViews(){

        progressBar = findViewById(R.id.progressBar);

        tv_title = findViewById(R.id.tv_title);
        tv_number = findViewById(R.id.tv_number);

        grid_options = findViewById(R.id.grid_options);

        btn_back = findViewById(R.id.btn_back);
        btn_status = findViewById(R.id.btn_status);

        layout_notification = findViewById(R.id.layout_notification);
        tv_notification = findViewById(R.id.tv_notification);

        // Shows the count as it stands before updateStatus increments Global.mStatus for this
        // question.
        progressBar.setMax(Global.mTotal);
        progressBar.setProgress(Global.mStatus);
        tv_number.setText(String.format("%d/%d", Global.mStatus, Global.mTotal));

        // the adapter needs the measured grid height, so wait for layout
        grid_options.post(new Runnable() {
            @Override
            public void run() {
                // setupData has already filled optionArray by the time this runs, because onCreate
                // calls it synchronously before the posted runnable can execute.
                optionAdapter = new ImageOptionAdapter(ImageOptionActivity.this, optionArray, grid_options.getMeasuredHeight());
                grid_options.setAdapter(optionAdapter);
            }
        });
    }

    private void bindListeners(){
        btn_back.setOnClickListener(this);
        btn_status.setOnClickListener(this);

        grid_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Once the answer is checked the choice is frozen, so taps neither change the
                // selection nor replay audio.
                if (statusChanges != 0)
                    return;

                optionAdapter.itemSelected = position;
                optionAdapter.notifyDataSetChanged();

                // The status button switches to its active look as soon as any option is picked.
                btn_status.setBackgroundDrawable(ContextCompat.getDrawable(ImageOptionActivity.this, R.drawable.round_continue));
                btn_status.setTextColor(ContextCompat.getColor(ImageOptionActivity.this, R.color.colorText_Continue));

                playAssetAudio(optionArray.get(position).audio_url);

            }
        });

    }

    // plays the bundled asset that corresponds to the remote audio url
    private void playAssetAudio(String audio_url){

        // Maps a remote url to an asset path: for example Constants.RES_URL +
        // "uploads/audio/cat.wav" becomes "audio/cat.mp3", which is then opened from the app's
        // assets.
        if (audio_url.isEmpty())
            return;

        audio_url = audio_url.replace(Constants.RES_URL, "");
        audio_url = audio_url.replace("uploads/audio/", "audio/");
        audio_url = audio_url.replace(".wav", ".mp3");

        // A url that held only the stripped prefix leaves nothing to open.
        if (audio_url.isEmpty())
            return;

        MediaPlayer mediaPlayer = new MediaPlayer();
        // If opening or preparing fails, the player is released and nothing plays, so a missing
        // asset is silent rather than fatal.
        try (AssetFileDescriptor descriptor = getAssets().openFd(audio_url)) {
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();

            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            return;
        }
        // Each call creates its own player and releases it on completion, so quick successive taps
        // can overlap.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }

    // init Data
    private void setupData(){

        // Expects a serialized QuizItem under "Quiz", which is the extra gotoNextQuiz supplies;
        // its optionArray fills the grid.
        myQuiz = (QuizItem) getIntent().getSerializableExtra("Quiz");
        tv_title.setText("Select the correct option: " + myQuiz.title);

        optionArray.addAll(myQuiz.optionArray);
    }

    // update status
    private void updateStatus(View view){
        // First press: lock the answer, start the flashing Continue prompt, count the question and
        // score it.
        if (statusChanges == 0) {
            statusChanges = 1;
            btn_status.setText(getString(R.string._continue));

            flashContinue();
            Global.mStatus++;

            // If correct_answer is not a number, the parse error is logged and the index stays 0,
            // so the first option counts as correct.
            int answerIndex = 0;
            try {
                answerIndex = Integer.parseInt(myQuiz.correct_answer);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // correct_answer is a zero-based grid position: with "2", only the third option
            // increments Global.mCorrect.
            if (optionAdapter.itemSelected == answerIndex) {
                Global.mCorrect++;

                playCorrect();
                layout_notification.setBackgroundColor(ContextCompat.getColor(ImageOptionActivity.this, R.color.colorBG_Correct));
                tv_notification.setTextColor(ContextCompat.getColor(ImageOptionActivity.this, R.color.colorText_Correct));
                tv_notification.setText(getString(R.string.correct_description));
            }
            else {
                playWrong();
                layout_notification.setBackgroundColor(ContextCompat.getColor(ImageOptionActivity.this, R.color.colorBG_Wrong));
                tv_notification.setTextColor(ContextCompat.getColor(ImageOptionActivity.this, R.color.colorText_Wrong));
                tv_notification.setText(getString(R.string.wrong_description));
            }

            layout_notification.setVisibility(View.VISIBLE);
            layout_notification.setAlpha(0);

            // Fades the notification in while sliding it 280 pixels up from its laid-out position;
            // the null listener drops any listener left on this view's animator.
            layout_notification.animate().translationY(-280).alpha(1.0f).setListener(null);

        }
        else {
            playContinue();
            gotoNextQuiz();
            // Stops the endless flash started by flashContinue; view is the status button itself.
            view.clearAnimation();
        }
    }

    // flash button
    private void flashContinue(){
        // Pulses alpha between 1 and 0.3 every 500 ms, reversing on each cycle, until
        // clearAnimation is called.
        final Animation mAnimation = new AlphaAnimation(1, 0.3f);
        mAnimation.setDuration(500);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        btn_status.startAnimation(mAnimation);
    }

    /**
     * Each of the three sound helpers builds a fresh player from a raw resource and releases it
     * when playback completes.
     */
    private void playContinue(){
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.continue_audio );
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }

    private void playCorrect(){
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.right_answer);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }

    private void playWrong(){
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.wrong_answer);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }

    // alert Dialog
    private void askClose(){
        // Not cancelable, so only Cancel or Quit closes it; Quit returns to HomeActivity and
        // finishes this screen without changing the quiz counters.
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ImageOptionActivity.this, R.style.MyAlertDialogStyle);

        dlgAlert.setMessage("Do you want to leave this page?")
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
                                Intent intent = new Intent(ImageOptionActivity.this, HomeActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                )
                .create()
                .show();
    }

    // goto next quiz
    private void gotoNextQuiz() {

        // An empty queue means the quiz is over.
        if (Global.quizArray.size() <= 0) {
            Intent intent = new Intent(ImageOptionActivity.this, CompleteActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        } else {

            // When all three subscription flags are 0 and mStatus passes 5 (for example at 6),
            // this activity is not finished and the next quiz stays at the head of
            // Global.quizArray, so coming back here and pressing again repeats this check.
            if (Global.mStatus > 5 && Global.mSubscription_q1 == 0 && Global.mSubscription_q4 == 0 && Global.mSubscription_full == 0) {
                Intent intent = new Intent(ImageOptionActivity.this, SubscriptionActivity.class);
                intent.putExtra("fromWhere", 2);
                intent.putExtra("fromIndex", 1);
                startActivity(intent);
            } else {

                // The head is removed before its screen starts, so each queued quiz is served only
                // once.
                QuizItem quizItem = Global.quizArray.get(0);
                Global.quizArray.remove(0);

                // quiz_style picks the next question's screen: 0 image, 1 translate, 2 speak, any
                // other value text. This one is finished.
                Intent intent;
                if (quizItem.quiz_style == 0)
                    intent = new Intent(ImageOptionActivity.this, ImageOptionActivity.class);
                else if (quizItem.quiz_style == 1)
                    intent = new Intent(ImageOptionActivity.this, TranslateOptionActivity.class);
                else if (quizItem.quiz_style == 2)
                    intent = new Intent(ImageOptionActivity.this, SpeakOptionActivity.class);
                else
                    intent = new Intent(ImageOptionActivity.this, TextOptionActivity.class);
                intent.putExtra("Quiz", quizItem);
                startActivity(intent);

                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        }
    }
}
