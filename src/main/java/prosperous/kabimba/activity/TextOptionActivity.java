/*
 * Shows one multiple-choice quiz item taken from the "Quiz" extra. The first press of the status
 * button checks the picked option, and the second press moves on to the next queued quiz.
 * statusChanges is the two-step switch: it is 0 while the user may still pick and 1 once the
 * answer is checked, which also locks the list. The shared Global counters drive the progress
 * display and the score: mStatus is advanced at the check, and mCorrect is raised on a right
 * answer. Each next screen reads these counters when it starts. When Global.quizArray is empty,
 * the run ends at CompleteActivity.
 */
package prosperous.kabimba.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import java.util.ArrayList;

import prosperous.kabimba.R;
import prosperous.kabimba.adapter.TextOptionAdapter;
import prosperous.kabimba.model.OptionItem;
import prosperous.kabimba.model.QuizItem;
import prosperous.kabimba.utils.Global;
import prosperous.kabimba.utils.Utils;

public class TextOptionActivity extends AppCompatActivity implements View.OnClickListener {

    ProgressBar         progressBar;
    TextView            tv_title, tv_number;
    ListView            list_options;
    LinearLayout        layout_notification;
    TextView            tv_notification;
    ImageButton         btn_back;
    Button              btn_status;
    TextOptionAdapter      optionAdapter;
    ArrayList<OptionItem> optionArray = new ArrayList<>();
    /**
     * 0 means unanswered and 1 means checked. onItemClick ignores taps once it is 1, and
     * updateStatus uses it to choose between checking and moving on.
     */
    int                 statusChanges = 0;
    /**
     * Overwritten in setupData by the item from the Intent.
     */
    QuizItem            myQuiz = new QuizItem();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_option);

        // bindViews must run first, because bindListeners and setupData use the views and the
        // adapter it creates.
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
            case R.id.btn_status:
                // A negative itemSelected means nothing has been picked. The press then only plays
                // the wrong sound and shows a toast, and statusChanges stays 0. Once an option is
                // picked, itemSelected stays set, so the second (continue) press also passes this
                // check.
                if(optionAdapter.itemSelected < 0) {
                    playWrong();
                    Toast.makeText(TextOptionActivity.this, "Please Select an Option", Toast.LENGTH_SHORT).show();
                    return;
                }
                updateStatus();
                break;
            default: break;
        }
    }

    private void bindViews() {
        progressBar         = (ProgressBar) findViewById(R.id.progressBar);
        tv_title            = (TextView) findViewById(R.id.tv_title);
        tv_number           = (TextView) findViewById(R.id.tv_number);
        list_options        = (ListView) findViewById(R.id.list_options);
        // The adapter is given optionArray itself, which setupData fills later in onCreate.
        optionAdapter       = new TextOptionAdapter(TextOptionActivity.this, optionArray);
        list_options.setAdapter(optionAdapter);
        btn_back            = (ImageButton) findViewById(R.id.btn_back);
        btn_status          = (Button) findViewById(R.id.btn_status);
        layout_notification = (LinearLayout) findViewById(R.id.layout_notification);
        tv_notification     = (TextView) findViewById(R.id.tv_notification);

        // For the first item of a five-item set, mStatus 1 and mTotal 5 show "1/5" with the bar at
        // one fifth.
        progressBar.setMax(Global.mTotal);
        progressBar.setProgress(Global.mStatus);
        tv_number.setText(String.format("%d/%d", Global.mStatus, Global.mTotal));
    }

    private void bindListeners() {
        btn_back.setOnClickListener(this);
        btn_status.setOnClickListener(this);

        list_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Picks are frozen after the check, so the judged answer can't change.
                if(statusChanges != 0) return;
                // itemSelected holds the list position, which updateStatus compares with
                // correct_answer as an index.
                optionAdapter.itemSelected = position;
                optionAdapter.notifyDataSetChanged();

                // Restyles the status button to its active continue look as soon as an option is
                // picked.
                btn_status.setBackgroundDrawable(ContextCompat.getDrawable(TextOptionActivity.this, R.drawable.round_continue));
                btn_status.setTextColor(ContextCompat.getColor(TextOptionActivity.this, R.color.colorText_Continue));
            }
        });
    }

    private void setupData() {
        // This is the QuizItem passed by StageActivity or by the previous quiz screen.
        myQuiz = (QuizItem) getIntent().getSerializableExtra("Quiz");

        tv_title.setText(myQuiz.title);
        optionArray.addAll(myQuiz.optionArray);

    }

    private void updateStatus() {
        if(statusChanges == 0) {
            statusChanges = 1;
            btn_status.setText(getString(R.string._continue));
            // mStatus advances at the check, not when moving on, so the next screen shows its own
            // number. Checking item 1 of 5 makes it 2.
            Global.mStatus ++;
            // correct_answer holds the zero-based position of the right option as text, so "2"
            // matches the third row. If it does not parse, the exception is printed and position 0
            // counts as correct.
            int correctOption = 0;
            try {
                correctOption = Integer.parseInt(myQuiz.correct_answer);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if(optionAdapter.itemSelected == correctOption) {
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
            // The banner is made visible at zero alpha, then slides up 280 pixels while fading in.
            // translationY is an absolute target, and it is set once per screen.
            layout_notification.setVisibility(View.VISIBLE);
            layout_notification.setAlpha(0.0f);
            layout_notification.animate()
                    .translationY(-280.0f)
                    .alpha(1.0f)
                    .setListener(null);
        } else {
            // statusChanges is already 1 here, so this press leaves for the next item.
            gotoNextQuiz();
        }
    }

    private void playCorrect() {
        // The completion listener releases the player, so each sound frees its own MediaPlayer
        // after playing.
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
        MediaPlayer mp = MediaPlayer.create(this, R.raw.wrong_answer);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        mp.start();
    }

    /**
     * setCancelable(false) means only the two buttons close the dialog. Quit opens HomeActivity
     * and finishes this screen, leaving Global.quizArray untouched.
     */
    private void askClose() {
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
                                Intent intent = new Intent(TextOptionActivity.this, HomeActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void gotoNextQuiz() {
        // An empty queue means this was the set's last item.
        if(Global.quizArray.size() <= 0) {
            startActivity(new Intent(TextOptionActivity.this, CompleteActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
            return;
        }

        // Pops the head of the shared queue, so items play in the order StageActivity sliced them.
        QuizItem nextQuiz = Global.quizArray.get(0);
        Global.quizArray.remove(0);

        Intent intent = null;

        // Styles 0, 1 and 2 go to their own screens. Every other value, including 3, opens a new
        // TextOptionActivity.
        if(nextQuiz.quiz_style == 0)
            intent = new Intent(TextOptionActivity.this, ImageOptionActivity.class);
        else if(nextQuiz.quiz_style == 1)
            intent = new Intent(TextOptionActivity.this, TranslateOptionActivity.class);
        else if(nextQuiz.quiz_style == 2)
            intent = new Intent(TextOptionActivity.this, SpeakOptionActivity.class);
        else
            intent = new Intent(TextOptionActivity.this, TextOptionActivity.class);

        intent.putExtra("Quiz", nextQuiz);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Finishing means each item's screen replaces the previous one instead of stacking on it.
        finish();
    }
}
