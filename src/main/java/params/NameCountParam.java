/*
 * Event payload rendered as {"name": name, "count": count}; a null name becomes JSON null.
 */
package params;

import org.json.JSONObject;

public class NameCountParam extends JsonParam {

    private final String name;
    private final int count;

    public NameCountParam(String name, int count) {
        this.name = name;
        this.count = count;
    }

    @Override
    public JSONObject toJson() {
        return json("name", name, "count", count);
    }
}
