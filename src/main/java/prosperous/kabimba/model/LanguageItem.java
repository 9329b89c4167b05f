/*
 * Holds one language's numeric id and name read from a JSON object; if a key is missing, the error
 * is printed and any field not yet read keeps its default.
 */
package prosperous.kabimba.model;

import java.io.Serializable;

import org.json.JSONObject;

public class LanguageItem implements Serializable {
    public int id = 0;
    public String language = "";

    public LanguageItem() {
    }

    public LanguageItem(JSONObject obj) {
        try {
            id = obj.getInt("id");
            language = obj.getString("language");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
