package params;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payload of one analytics event: what the event queues put in the batch they send.
 */
public abstract class JsonParam {

    public abstract JSONObject toJson();

    protected static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            try {
                json.put((String) keysAndValues[i], JSONObject.wrap(keysAndValues[i + 1]));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
