/*
 * Shows a word-ordering quiz item. Tapping an option appends its text as a word view in
 * layout_result, and tapping that word removes it and frees the option again. The status button
 * first joins the chosen words and compares them with correct_answer, then on a second press moves
 * to the next queued quiz. statusChanges gates these two presses as in the other quiz screens, and
 * each option's selected flag stops it being placed twice at once. The speaker button plays the
 * item's audio from bundled assets after rewriting its URL into an asset path. Global.mStatus,
 * mCorrect and quizArray are shared with the other quiz screens.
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

import java.io.IOException;
import java.util.ArrayList;

import prosperous.kabimba.R;
import prosperous.kabimba.adapter.TranslateOptionAdapter;
import prosperous.kabimba.model.OptionItem;
import prosperous.kabimba.model.QuizItem;
import prosperous.kabimba.utils.Constants;
import prosperous.kabimba.utils.Global;
import prosperous.kabimba.utils.Utils;

public class TranslateOptionActivity extends AppCompatActivity implements View.OnClickListener {

    ProgressBar         progressBar;
    TextView            tv_title, tv_number;
    /**
     * Holds the chosen words in tap order. updateStatus reads its children to build the answer.
     */
    LinearLayout        layout_result;
    ListView            list_options;
    LinearLayout        layout_notification;
    TextView            tv_notification;
    ImageButton         btn_back, btn_speaker;
    Button              btn_status;
    TranslateOptionAdapter optionAdapter;
    ArrayList<OptionItem> optionArray = new ArrayList<>();
    /**
     * 0 means unanswered and 1 means checked. It gates option taps and the two uses of the status
     * button.
     */
    int                 statusChanges = 0;
    QuizItem            myQuiz = new QuizItem();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate_option);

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
                Utils.playButton(this);
                askClose();
                break;
            // The speaker works both before and after the answer is checked.
            case R.id.btn_speaker:
                playAssetAudio();
                break;
            // This press has no selection check, so it can judge an empty answer.
            case R.id.btn_status:
                updateStatus();
                break;
            default: break;
        }
    }

    private void bindViews() {
        progressBar         = (ProgressBar) findViewById(R.id.progressBar);
        tv_title            = (TextView) findViewById(R.id.tv_title);
        layout_result       = (LinearLayout) findViewById(R.id.layout_result);
        tv_number           = (TextView) findViewById(R.id.tv_number);
        list_options        = (ListView) findViewById(R.id.list_options);
        optionAdapter       = new TranslateOptionAdapter(TranslateOptionActivity.this, optionArray);
        list_options.setAdapter(optionAdapter);
        btn_back            = (ImageButton) findViewById(R.id.btn_back);
        btn_speaker         = (ImageButton) findViewById(R.id.btn_speaker);
        btn_status          = (Button) findViewById(R.id.btn_status);
        layout_notification = (LinearLayout) findViewById(R.id.layout_notification);
        tv_notification     = (TextView) findViewById(R.id.tv_notification);

        // Progress comes from the shared counters, e.g. "3/5" for the third item of five.
        progressBar.setMax(Global.mTotal);
        progressBar.setProgress(Global.mStatus);
        tv_number.setText(String.format("%d/%d", Global.mStatus, Global.mTotal));
    }

    private void bindListeners() {
        btn_back.setOnClickListener(this);
        btn_speaker.setOnClickListener(this);
        btn_status.setOnClickListener(this);

        list_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A selected option ignores taps, so it sits in the answer at most once at a time.
                // After the check, every tap is ignored.
                if(statusChanges != 0 || optionArray.get(i).selected) return;

                optionArray.get(i).selected = true;
                optionAdapter.notifyDataSetChanged();

                btn_status.setBackgroundDrawable(ContextCompat.getDrawable(TranslateOptionActivity.this, R.drawable.round_continue));
                btn_status.setTextColor(ContextCompat.getColor(TranslateOptionActivity.this, R.color.colorText_Continue));

                // Each tap inflates a new word view and appends it, so tap order becomes answer
                // order.
                View translateView = getLayoutInflater().inflate(R.layout.layout_translate_text, null);
                TextView tv_result = (TextView) translateView.findViewById(R.id.tv_result);
                tv_result.setText(optionArray.get(i).text);
                layout_result.addView(translateView);

                // tapping a chosen word removes it and frees its option again
                translateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the tapped view, then frees the first selected option with the
                        // same text. If two options share a text, the first in list order is
                        // freed, which may not be the one that made this view.
                        TextView text = (TextView) view.findViewById(R.id.tv_result);
                        String textToRemove = text.getText().toString();
                        layout_result.removeView(view);
                        for(int j=0; j<optionArray.size(); j++) {
                            if(optionArray.get(j).selected && optionArray.get(j).text.equals(textToRemove)) {
                                optionArray.get(j).selected = false;
                                optionAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                });
            }
        });
    }

    private void playAssetAudio() {
        // An empty audio_url means the item has no sound, so the speaker does nothing.
        if(myQuiz.audio_url.isEmpty()) return;

        // map the remote audio URL to the bundled asset path
        String audioURL = myQuiz.audio_url.replace(Constants.RES_URL, "");
        // After RES_URL is stripped, "uploads/audio/a.wav" becomes "audio/a.mp3", which openFd
        // then looks up among the app's assets.
        audioURL = audioURL.replace("uploads/audio/", "audio/");
        audioURL = audioURL.replace(".wav", ".mp3");
        // If the URL was exactly RES_URL, nothing is left to open.
        if(audioURL.isEmpty()) return;

        MediaPlayer mediaPlayer = new MediaPlayer();
        // openFd works only for assets stored uncompressed. A missing or compressed file throws
        // and ends in the catch below.
        try (AssetFileDescriptor afd = getAssets().openFd(audioURL)) {
            // The offset and length locate the asset inside the packaged file, so the descriptor
            // alone would not be enough.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
        } catch (Exception ex) {
            ex.printStackTrace();
            mediaPlayer.release();
            return;
        }
        // Released after playback, so each press creates and frees its own player.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        mediaPlayer.start();
    }


    /**
     * Reads audio_url directly as a data source instead of from assets. prepare() is synchronous
     * and runs on the calling thread.
     */
    private void playAudio() {
        if(myQuiz.audio_url.isEmpty()) return;
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(myQuiz.audio_url);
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
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        mediaPlayer.start();
    }

    private void setupData() {
        // This is the QuizItem passed under "Quiz" by the previous screen.
        myQuiz = (QuizItem) getIntent().getSerializableExtra("Quiz");

        tv_title.setText(myQuiz.title);
        optionArray.addAll(myQuiz.optionArray);
    }

    private void updateStatus() {

        // First press: judge the answer and lock the options.
        if (statusChanges == 0) {
            statusChanges = 1;
            btn_status.setText(getString(R.string._continue));
            // Advancing here lets the next screen show its own number, so checking item 2 of 5
            // makes it 3.
            Global.mStatus ++;
            String result = "";
            // Joins the word texts in display order with commas and no spaces. Words "I", "am" and
            // "here" give "I,am,here". With no words, result stays "".
            for (int i=0; i<layout_result.getChildCount(); i++) {
                View child = layout_result.getChildAt(i);
                TextView text = (TextView) child.findViewById(R.id.tv_result);
                result += text.getText().toString();
                if(i != layout_result.getChildCount() -1)
                    result += ",";
            }

            // An exact string match: case, spacing and separators must equal correct_answer.
            if(result.equals(myQuiz.correct_answer)) {
                Global.mCorrect++;
                playCorrect();
                layout_notification.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBG_Correct));
                tv_notification.setTextColor(ContextCompat.getColor(this, R.color.colorText_Correct));
                tv_notification.setText(getString(R.string.correct_description));
            } else {
                playWrong();
                layout_notification.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBG_Wrong));
                tv_notification.setTextColor(ContextCompat.getColor(this, R.color.colorText_Wrong));
                tv_notification.setText(getString(R.string.wrong_description));
            }
            // Made visible at zero alpha, the banner slides up 280 pixels while fading in.
            layout_notification.setVisibility(View.VISIBLE);
            layout_notification.setAlpha(0.0f);
            layout_notification.animate()
                    .translationY(-280.0f)
                    .alpha(1.0f)
                    .setListener(null);
        } else {
            // Second press: statusChanges is already 1, so move on.
            gotoNextQuiz();
        }
    }

    private void playCorrect() {
        // MediaPlayer.create prepares the raw sound, and the listener releases it after playing.
        MediaPlayer mp = MediaPlayer.create(this, R.raw.right_answer);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        mp.start();
    }

    private void playWrong() {
        // Same as playCorrect with the wrong-answer sound.
        MediaPlayer mp = MediaPlayer.create(this, R.raw.wrong_answer);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        mp.start();
    }

    private void askClose() {
        // setCancelable(false) leaves only Cancel or Quit. Quit opens HomeActivity, finishes this
        // screen and leaves the shared queue as it is.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage("Do you want to leave this page?")
                .setTitle("")
                .setCancelable(false)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("Quit",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(TranslateOptionActivity.this, HomeActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void gotoNextQuiz() {
        // An empty queue means this was the set's last item, so the run ends at CompleteActivity.
        if(Global.quizArray.size() <= 0) {
            startActivity(new Intent(TranslateOptionActivity.this, CompleteActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
            return;
        }

        // Pops the head of the shared queue, so items follow the order StageActivity sliced them.
        QuizItem nextQuiz = Global.quizArray.get(0);
        Global.quizArray.remove(0);

        Intent intent = null;

        // Style 0 opens image options, 1 another translate screen and 2 speak. Every other value
        // opens TextOptionActivity.
        if(nextQuiz.quiz_style == 0)
            intent = new Intent(TranslateOptionActivity.this, ImageOptionActivity.class);
        else if(nextQuiz.quiz_style == 1)
            intent = new Intent(TranslateOptionActivity.this, TranslateOptionActivity.class);
        else if(nextQuiz.quiz_style == 2)
            intent = new Intent(TranslateOptionActivity.this, SpeakOptionActivity.class);
        else
            intent = new Intent(TranslateOptionActivity.this, TextOptionActivity.class);

        intent.putExtra("Quiz", nextQuiz);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }
}
