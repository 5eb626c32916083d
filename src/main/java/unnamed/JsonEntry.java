/*
 * Stores a key and a JSON object, and when it receives a JSONObject it puts the stored object into
 * it under that key. A null value becomes an empty JSONObject, so a non-null object is always
 * inserted.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonEntry implements JsonCallback {
    public final String key;

    public final JSONObject value;

    public JsonEntry(String key, JSONObject value) {
        this.key = key;
        if (value == null) {
            this.value = new JSONObject();
        } else {
            this.value = value;
        }
    }

    @Override
    public void onJsonReceived(JSONObject value) throws JSONException {

        value.put(key, this.value);
    }
}
