/*
 * One answer choice of a quiz, parsed from JSON; QuizItem builds a list of these and may shuffle
 * them.
 */
package prosperous.kabimba.model;

import java.io.Serializable;

import org.json.JSONObject;

import prosperous.kabimba.utils.Constants;

public class OptionItem implements Serializable {
    public String text = "";
    public String image_url = "";
    public String audio_url = "";
    public boolean selected = false;

    public OptionItem() {
    }

    public OptionItem(JSONObject obj) {
        try {
            text = obj.getString("text");
            // Image and audio are optional: when a key is absent the field stays an empty string
            // rather than becoming a bare RES_URL.
            if (obj.has("image_url"))
                image_url = Constants.RES_URL + obj.getString("image_url");
            if (obj.has("audio_url"))
                audio_url = Constants.RES_URL + obj.getString("audio_url");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
