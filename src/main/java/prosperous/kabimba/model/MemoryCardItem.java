/*
 * Builds a memory card from a JSON object, turning its relative image and audio paths into full
 * URLs under Constants.RES_URL.
 */
package prosperous.kabimba.model;

import java.io.Serializable;

import org.json.JSONObject;

import prosperous.kabimba.utils.Constants;

public class MemoryCardItem implements Serializable {
    public String title = "";
    public String image_url = "";
    public String audio_url = "";
    public String text = "";

    public MemoryCardItem() {
    }

    public MemoryCardItem(JSONObject obj) {
        try {
            // A missing key stops parsing at that field, so the fields after it stay empty; the
            // JSON key "translation" is what fills text.
            title = obj.getString("title");
            image_url = Constants.RES_URL + obj.getString("image_url");
            audio_url = Constants.RES_URL + obj.getString("audio_url");
            text = obj.getString("translation");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
