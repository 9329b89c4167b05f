/*
 * Shows one listening question. The QuizItem passed as the "Quiz" extra supplies the title and
 * options; tapping an option selects it and plays its bundled audio, and the status button first
 * checks the answer, then moves on. Progress lives in Global: mStatus and mTotal drive the bar and
 * counter, mCorrect counts right answers, and Global.quizArray is consumed as a queue of remaining
 * questions. statusChanges splits the screen into two phases: 0 while choosing, and 1 after
 * checking, when option taps are ignored and the next status press opens the next question or the
 * completion screen.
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
import prosperous.kabimba.adapter.SpeakOptionAdapter;
import prosperous.kabimba.model.OptionItem;
import prosperous.kabimba.model.QuizItem;
import prosperous.kabimba.utils.Constants;
import prosperous.kabimba.utils.Global;
import prosperous.kabimba.utils.Utils;

public class SpeakOptionActivity extends AppCompatActivity implements View.OnClickListener {

    // UIs
    ProgressBar progressBar;
    TextView tv_title;
    TextView tv_number;
    ListView list_options;
    ImageButton btn_back;
    Button btn_status;
    LinearLayout layout_notification;
    TextView tv_notification;

    // Arrays
    SpeakOptionAdapter optionAdapter;
    /**
     * Filled from the quiz in setupData; the adapter's itemSelected and the quiz's correct_answer
     * both refer to positions in this list.
     */
    ArrayList<OptionItem> optionArray = new ArrayList<>();

    /**
     * 0 before the answer is checked and 1 afterwards; it is never set back to 0, because each
     * question gets a fresh activity.
     */
    int statusChanges = 0;  // Declare whenever status changes to new

    QuizItem myQuiz = new QuizItem();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speak_option);

        // The order matters: setupData writes into tv_title, which bindViews looks up.
        bindViews();
        bindListeners();
        setupData();
    }

    @Override
    public void onBackPressed() {
        askClose();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btn_back:
                Utils.playButton(this);
                askClose();
                break;
            case R.id.btn_status:

                // A negative itemSelected means no option has been tapped yet; the player hears
                // the wrong sound and sees a toast, and the phase does not change.
                if(optionAdapter.itemSelected < 0){
                    playWrong();
                    Toast.makeText(SpeakOptionActivity.this, "Please Select an Option", Toast.LENGTH_SHORT).show();
                    return;
                }

                updateStatus();
                break;
        }
    }

    private void bindViews(){

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_number = (TextView) findViewById(R.id.tv_number);

        list_options = (ListView) findViewById(R.id.list_options);
        optionAdapter = new SpeakOptionAdapter(this, optionArray);
        list_options.setAdapter(optionAdapter);

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_status = (Button) findViewById(R.id.btn_status);
        layout_notification = (LinearLayout) findViewById(R.id.layout_notification);
        tv_notification = (TextView) findViewById(R.id.tv_notification);

        // Initial display
        progressBar.setMax(Global.mTotal);
        // The bar and counter are set once from Global; the increment in updateStatus does not
        // show on this screen. Example: mStatus 3 with mTotal 10 shows "3/10".
        progressBar.setProgress(Global.mStatus);

        // Update Number text
        String number = String.format("%d/%d", Global.mStatus, Global.mTotal);
        tv_number.setText(number);
    }

    private void bindListeners(){
        btn_back.setOnClickListener(this);
        btn_status.setOnClickListener(this);

        list_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentOption, View viewOption, int position, long idOption) {

                // Once the answer is checked the selection is frozen, so tapping another row
                // cannot change the result.
                if(statusChanges != 0){
                    return;
                }

                optionAdapter.itemSelected = position;
                optionAdapter.notifyDataSetChanged();

                // The status button takes its continue style as soon as any option is selected.
                btn_status.setBackgroundDrawable(ContextCompat.getDrawable(SpeakOptionActivity.this, R.drawable.round_continue));
                btn_status.setTextColor(ContextCompat.getColor(SpeakOptionActivity.this, R.color.colorText_Continue));

                OptionItem optionItem = optionArray.get(position);
                // Each tap replays that option's clip from the app's assets, not from the network.
                playAssetAudio(optionItem.audio_url);
            }
        });
    }

    /**
     * Turns a server audio URL into an asset path: the Constants.RES_URL prefix is removed,
     * "uploads/audio/" becomes "audio/" and ".wav" becomes ".mp3". Example: RES_URL +
     * "uploads/audio/dog.wav" becomes "audio/dog.mp3", which is opened from the assets.
     */
    private void playAssetAudio(String url){
        if(url.isEmpty()){
            return;
        }
        url = url.replace(Constants.RES_URL, "");
        url = url.replace("uploads/audio/", "audio/");
        url = url.replace(".wav", ".mp3");

        // A URL that was only the prefix leaves an empty path, which names no asset.
        if(url.isEmpty()){
            return;
        }


        final MediaPlayer mediaPlayer = new MediaPlayer();

        // If the asset is missing or can't be read, the player is released and the method returns
        // without sound, so the question itself carries on.
        try (AssetFileDescriptor afd = getAssets().openFd(url)) {
            //Get the DataSource
            mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
        }catch (Exception e){
            e.printStackTrace();
            mediaPlayer.release();
            return;
        }


        // Each tap creates its own player and frees it when the clip ends, so quick repeated taps
        // can play over each other.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.release();
            }
        });

        mediaPlayer.start();
    }

    // Functions
    private void playAudio(String url){
        // Play Audio from server
        // Play audio here
        if(url.isEmpty()){
            return;
        }

        // Streams from the given URL; prepare() is synchronous, so the calling thread waits until
        // the source is ready. The player is released when playback completes.
        final MediaPlayer mediaPlayer = new MediaPlayer();

        // below line is use to set the audio
        // stream type for our media player.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // below line is use to set our
        // url to our media player.
        try {
            mediaPlayer.setDataSource(url);
            // below line is use to prepare
            // our media player.
            mediaPlayer.prepare();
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
                mediaPlayer.release();
            }
        });

        mediaPlayer.start();
    }

    private void setupData(){

        Intent oldIntent = getIntent();
        // The quiz must arrive as a Serializable under "Quiz", as gotoNextQuiz puts it.
        myQuiz = (QuizItem) oldIntent.getSerializableExtra("Quiz");

        tv_title.setText(myQuiz.title);
        optionArray.addAll(myQuiz.optionArray);
    }

    private void updateStatus(){
        if(statusChanges == 0){
            // Option changes to Next Question

            statusChanges = 1;
            btn_status.setText(getString(R.string._continue));

            // Counted when the answer is checked, not when the question is shown, so a question
            // left through askClose is not counted.
            Global.mStatus ++;

            // Show Notification
            int correct_index;
            try{
                // correct_answer holds the zero-based position of the right option as text; if it
                // does not parse, position 0 is taken as correct. Example: "2" matches a tap on
                // the third row, where itemSelected is 2.
                correct_index = Integer.parseInt(myQuiz.correct_answer);
            }catch(Exception ex){
                ex.printStackTrace();
                correct_index = 0;
            }

            if(optionAdapter.itemSelected == correct_index){
                Global.mCorrect ++;
                playCorrect();  // Play Correct

                layout_notification.setBackgroundColor(ContextCompat.getColor(SpeakOptionActivity.this, R.color.colorBG_Correct));
                tv_notification.setTextColor(ContextCompat.getColor(SpeakOptionActivity.this, R.color.colorText_Correct));
                tv_notification.setText(getString(R.string.correct_description));
            }else{
                playWrong();    // Play Wrong

                layout_notification.setBackgroundColor(ContextCompat.getColor(SpeakOptionActivity.this, R.color.colorBG_Wrong));
                tv_notification.setTextColor(ContextCompat.getColor(SpeakOptionActivity.this, R.color.colorText_Wrong));
                tv_notification.setText(getString(R.string.wrong_description));
            }

            layout_notification.setVisibility(View.VISIBLE);
            layout_notification.setAlpha(0.0f);
            // The notification starts transparent and slides up 280 pixels while fading in; the
            // null listener clears any earlier animation listener on the view.
            layout_notification.animate().translationY(-280).alpha(1.0f)
                    .setListener(null);
        }else{
            // Notification to Next Question

            // Move to next quiz
            gotoNextQuiz();
        }
    }

    private void playCorrect(){
        // MediaPlayer.create returns an already prepared player, so start can follow directly; the
        // player is released when the clip finishes, as in playWrong.
        final MediaPlayer mp = MediaPlayer.create(this, R.raw.right_answer);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                mp.release();
            }
        });
        mp.start();
    }

    private void playWrong(){
        final MediaPlayer mp = MediaPlayer.create(this, R.raw.wrong_answer);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                mp.release();
            }
        });
        mp.start();
    }

    private void askClose(){
        // Not cancelable, so one of the two buttons must be chosen; Quit returns home without
        // resetting the progress counters in Global.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage("Do you want to leave this page?")
                .setTitle("")
                .setCancelable(false)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("Quit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent(SpeakOptionActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void gotoNextQuiz(){
        // An empty queue means this was the last question, so the player goes to CompleteActivity.
        if(Global.quizArray.size() <= 0){
            Intent intent = new Intent(SpeakOptionActivity.this, CompleteActivity.class);
            startActivity(intent);

            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
            return;
        }

        // The head of the queue is taken and removed, so each question is shown once. quiz_style
        // picks the screen: 0 image, 1 translate, 2 another speak screen, anything else text.
        QuizItem nextQuiz = Global.quizArray.get(0);
        Global.quizArray.remove(0);

        Intent intent;
        if(nextQuiz.quiz_style == 0){
            intent = new Intent(this, ImageOptionActivity.class);
        }else if (nextQuiz.quiz_style == 1){
            intent = new Intent(this, TranslateOptionActivity.class);
        } else if (nextQuiz.quiz_style == 2){
            intent = new Intent(this, SpeakOptionActivity.class);
        } else {
            intent = new Intent(this, TextOptionActivity.class);
        }
        intent.putExtra("Quiz", nextQuiz);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Finishing keeps question screens from piling up, so back from the next question does not
        // return here.
        finish();
    }
}
