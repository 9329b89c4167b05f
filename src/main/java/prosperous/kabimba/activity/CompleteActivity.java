/*
 * Shows the score of the set just played, taken from the shared counters in Global, and sends
 * every way out (the back key and both buttons) to SetOptionActivity. Quiz type 3 reports only how
 * many items were seen. Every other type reports correct answers over total. The title is built
 * from CURRENT_STAGE + 1 because the stage index counts from zero, so stage 0 reads "SET 1".
 */
package prosperous.kabimba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import prosperous.kabimba.R;
import prosperous.kabimba.utils.Global;
import prosperous.kabimba.utils.Utils;

/**
 * End of a set: shows the result of the set just played, from Global, and leads back to the set
 * choice.
 */
public class CompleteActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete);

        String result;
        // Type 3 has no right or wrong answers, so only the total is shown, e.g. "You went through
        // 6 flashcards". Other types read e.g. "5 of 6 correct".
        if (Global.quizType == 3) {
            result = String.format("You went through %d flashcards", Global.mTotal);
        } else {
            result = String.format("%d of %d correct", Global.mCorrect, Global.mTotal);
        }

        ((TextView) findViewById(R.id.tv_title)).setText(String.format("SET %d", Global.CURRENT_STAGE + 1));
        ((TextView) findViewById(R.id.tv_result)).setText(result);

        ((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_continue)).setOnClickListener(this);
    }

    /**
     * Back takes the same route as the buttons instead of the default behaviour, which would just
     * finish this screen.
     */
    @Override
    public void onBackPressed() {
        gotoSetOption();
    }

    /**
     * Both buttons share this handler, so they behave the same after the click sound.
     */
    @Override
    public void onClick(View v) {
        Utils.playButton(this);
        gotoSetOption();
    }

    /**
     * The set choice is started as a new activity and this one is finished, so the results screen
     * does not stay on the back stack under it.
     */
    private void gotoSetOption() {
        startActivity(new Intent(this, SetOptionActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
}
