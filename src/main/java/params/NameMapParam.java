/*
 * Event payload whose map is turned into a nested JSON object under "params" by JSONObject.wrap; a
 * null map becomes JSON null.
 */
package params;

import org.json.JSONObject;

import java.util.Map;

public class NameMapParam extends JsonParam {

    private final String name;
    private final Map<String, Object> params;

    public NameMapParam(String name, Map<String, Object> params) {
        this.name = name;
        this.params = params;
    }

    @Override
    public JSONObject toJson() {
        return json("name", name, "params", params);
    }
}
