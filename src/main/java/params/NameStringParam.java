/*
 * Event payload rendered as {"name": name, "value": value}, the same shape NameValueParam
 * produces.
 */
package params;

import org.json.JSONObject;

public class NameStringParam extends JsonParam {

    private final String name;
    private final String value;

    public NameStringParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public JSONObject toJson() {
        return json("name", name, "value", value);
    }
}
