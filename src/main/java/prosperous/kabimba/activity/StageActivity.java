/*
 * Shows the title of the current set and, on Begin, copies that set's share of the shared quiz or
 * flashcard list into Global, then opens the screen for its first item. Global.quizType chooses
 * both the title and whether gotoNextQuiz or gotoNextMemoryCard runs, and CURRENT_STAGE chooses
 * the slice. gotoNext resets the shared counters and empties both working lists before slicing, so
 * the screens that follow start from a fresh list and count. Back, by button or system key, opens
 * SetOptionActivity.
 */
package prosperous.kabimba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import prosperous.kabimba.R;
import prosperous.kabimba.model.MemoryCardItem;
import prosperous.kabimba.model.QuizItem;
import prosperous.kabimba.utils.Constants;
import prosperous.kabimba.utils.Global;
import prosperous.kabimba.utils.Utils;

public class StageActivity extends AppCompatActivity implements View.OnClickListener {

    TextView      stageTitle;
    Button        btn_back, btn_begin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stage);

        stageTitle  = (TextView) findViewById(R.id.stageTitle);
        String mode = "";
        // Types 1 and 4 are quiz modes and 3 is flashcards. Any other value leaves mode empty, so
        // the title shows only the set number.
        switch (Global.quizType) {
            case 1:
                mode = "Language Quiz";
                break;
            case 3:
                mode = "Flashcards";
                break;
            case 4:
                mode = "Number Quiz";
                break;
            default:
                break;
        }
        // CURRENT_STAGE is zero-based, so stage 0 is shown as "SET 1".
        stageTitle.setText(String.format("%s SET %d", mode, Global.CURRENT_STAGE+1));

        btn_back    = (Button) findViewById(R.id.btn_back);
        btn_begin   = (Button) findViewById(R.id.btn_begin);

        btn_back.setOnClickListener(this);
        btn_begin.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        gotoBack();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                Utils.playButton(this);
                gotoBack();
                break;
            case R.id.btn_begin:
                Utils.playButton(this);
                gotoNext();
                break;
            default: break;
        }
    }

    /**
     * Opens a new SetOptionActivity and finishes this screen instead of using the default back
     * behaviour.
     */
    private void gotoBack() {
        startActivity(new Intent(StageActivity.this, SetOptionActivity.class));
        overridePendingTransition(R.anim.popup_in, R.anim.popup_out);
        finish();
    }

    private void gotoNext() {
        // Both lists are cleared whatever the mode, so items from an earlier set cannot carry
        // over. mStatus starts at 1 because the first item's screen shows it as "1/total".
        Global.quizArray.clear();
        Global.memoryCardArray.clear();
        Global.mStatus = 1;
        Global.mCorrect = 0;
        // Types 1 and 4 both take the quiz path and 3 takes the memory card path. Any other type
        // does nothing, and this screen stays open.
        switch (Global.quizType) {
            case 1:
                gotoNextQuiz();
                break;
            case 3:
                gotoNextMemoryCard();
                break;
            case 4:
                gotoNextQuiz();
                break;
            default:
                break;
        }
    }

    private void gotoNextQuiz() {
        // This uses integer division. With 23 quizzes and a STAGE_NUMBER of 4, STAGE_COUNT is 5:
        // stages 0 to 2 take indices 0-4, 5-9 and 10-14, and the last stage takes 15-22.
        // With fewer quizzes than STAGE_NUMBER, every stage but the last is empty.
        Global.STAGE_COUNT = Global.allQuizzes.size()/ Constants.STAGE_NUMBER;

        // the last stage also takes the remainder
        if(Global.CURRENT_STAGE < Constants.STAGE_NUMBER - 1) {
            // The end index is exclusive. For stage 1 with STAGE_COUNT 5, this copies indices 5 to
            // 9.
            Global.quizArray.addAll(Global.allQuizzes.subList(Global.CURRENT_STAGE * Global.STAGE_COUNT, Global.CURRENT_STAGE * Global.STAGE_COUNT + Global.STAGE_COUNT));
        }else {
            Global.quizArray.addAll(Global.allQuizzes.subList(Global.CURRENT_STAGE * Global.STAGE_COUNT, Global.allQuizzes.size()));
        }

        // mTotal is taken before the first item is removed, so the progress display counts that
        // item too. An empty slice returns without navigating.
        Global.mTotal = Global.quizArray.size();
        if(Global.mTotal <= 0)
            return;

        // The first item travels in the Intent. The rest stay in Global.quizArray, and each quiz
        // screen pops them in turn.
        QuizItem nextQuiz = Global.quizArray.get(0);
        Global.quizArray.remove(0);

        Intent intent = null;

        // quiz_style 0 opens image options, 1 translate, 2 speak and 3 text options. Every other
        // value opens the number card screen.
        if(nextQuiz.quiz_style == 0)
            intent = new Intent(StageActivity.this, ImageOptionActivity.class);
        else if(nextQuiz.quiz_style == 1)
            intent = new Intent(StageActivity.this, TranslateOptionActivity.class);
        else if(nextQuiz.quiz_style == 2)
            intent = new Intent(StageActivity.this, SpeakOptionActivity.class);
        else if(nextQuiz.quiz_style == 3)
            intent = new Intent(StageActivity.this, TextOptionActivity.class);
        else {
            intent = new Intent(StageActivity.this, NumberCardActivity.class);
        }

        // The quiz screens read this back under "Quiz" with getSerializableExtra.
        intent.putExtra("Quiz", nextQuiz);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    private void gotoNextMemoryCard() {
        // Uses the same slicing as the quiz path, but over allMemoryCards and into
        // memoryCardArray.
        Global.STAGE_COUNT = Global.allMemoryCards.size()/ Constants.STAGE_NUMBER;

        if(Global.CURRENT_STAGE < Constants.STAGE_NUMBER - 1) {
            Global.memoryCardArray.addAll(Global.allMemoryCards.subList(Global.CURRENT_STAGE * Global.STAGE_COUNT, Global.CURRENT_STAGE * Global.STAGE_COUNT + Global.STAGE_COUNT));
        }else {
            Global.memoryCardArray.addAll(Global.allMemoryCards.subList(Global.CURRENT_STAGE * Global.STAGE_COUNT, Global.allMemoryCards.size()));
        }

        Global.mTotal = Global.memoryCardArray.size();
        if(Global.mTotal <= 0)
            return;

        MemoryCardItem nextMemoryCard = Global.memoryCardArray.get(0);
        Global.memoryCardArray.remove(0);

        Intent intent = new Intent(StageActivity.this, MemoryCardActivity.class);

        // The card goes under "Memory_Card", not "Quiz".
        intent.putExtra("Memory_Card", nextMemoryCard);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }
}
