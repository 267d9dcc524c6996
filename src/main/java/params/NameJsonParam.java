/*
 * Event payload with its parameters nested as a JSON object under "params"; a null name or null
 * params becomes JSON null.
 */
package params;

import org.json.JSONObject;

public class NameJsonParam extends JsonParam {

    private final String name;
    private final JSONObject params;

    public NameJsonParam(String name, JSONObject params) {
        this.name = name;
        this.params = params;
    }

    @Override
    public JSONObject toJson() {
        return json("name", name, "params", params);
    }
}
