package cn.com.obmenix.models.gaode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a Gaode answer; text that is not a JSON object reads as an empty object (no status).
 */
class GaodeJson {
    static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }
}
