/*
 * Callback that receives a parsed JSON object and may throw JSONException.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonCallback {

    public abstract void onJsonReceived(JSONObject json) throws JSONException;
}
