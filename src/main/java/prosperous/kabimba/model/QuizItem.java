/*
 * Reads a quiz question and its options from JSON. Unless quiz_style is 1, it shuffles the options
 * and rewrites correct_answer so that it still names the right option by its new index. A failure
 * part way through is printed and leaves the fields as far as they got.
 */
package prosperous.kabimba.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import prosperous.kabimba.utils.Constants;

public class QuizItem implements Serializable {
    public String title;
    public int quiz_style;
    public String correct_answer;
    public String audio_url;
    public ArrayList<OptionItem> optionArray;

    public QuizItem(){
        title = "";
        quiz_style = 0;
        correct_answer = "";
        audio_url = "";
        optionArray = new ArrayList<>();
    }

    public QuizItem(JSONObject object) {
        title = "";
        quiz_style = 0;
        correct_answer = "";
        audio_url = "";
        optionArray = new ArrayList<>();

        try {
            JSONObject info = object.getJSONObject("info");
            title = info.getString("title");
            quiz_style = info.getInt("quiz_style");
            correct_answer = info.getString("correct_answer");
            audio_url = Constants.RES_URL + info.getString("audio_url");

            JSONArray optionJsonArray = object.getJSONArray("option");
            for (int i = 0; i < optionJsonArray.length(); i++){
                OptionItem optionItem = new OptionItem(optionJsonArray.getJSONObject(i));
                optionArray.add(optionItem);
            }

            // style 1 keeps the original option order
            if (quiz_style == 1) return;

            int realIdx = 0;
            try {
                // correct_answer is a zero-based index held as text; if it fails to parse, realIdx
                // stays 0 and the first option counts as correct.
                realIdx = Integer.parseInt(correct_answer);
            } catch (Exception e) {
                e.printStackTrace();
            }

            OptionItem realOption = optionArray.get(realIdx);

            Collections.shuffle(optionArray);

            //get index of "real option" from now on
            for (int i = 0; i < optionArray.size(); i++) {
                OptionItem opt = optionArray.get(i);

                // Identity comparison finds the saved object even if two options share the same
                // text. For example, options A, B, C with correct_answer "1" save B, and a shuffle
                // to C, A, B sets correct_answer to "2".
                if (opt == realOption) {
                    correct_answer = String.valueOf(i);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
