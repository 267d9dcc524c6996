/*
 * Carries the ten values of one purchase or ad revenue event, fixed at construction, and renders
 * them as one flat JSON object whose keys are the field names.
 */
package params;

import org.json.JSONObject;

/**
 * A purchase or ad revenue event: the ten values AnalyticsFacade.logPurchaseDetailed is given.
 */
public class AdEventData extends JsonParam {

    private final String deviceId;
    private final String orderId;
    private final String goodsId;
    private final String goodsName;
    private final String channelId;
    private final double price;
    private final String json1;
    private final String json2;
    private final String json3;
    private final String json4;

    public AdEventData(String deviceId, String orderId, String goodsId, String goodsName, String channelId,
                       double price, String json1, String json2, String json3, String json4) {
        this.deviceId = deviceId;
        this.orderId = orderId;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.channelId = channelId;
        this.price = price;
        this.json1 = json1;
        this.json2 = json2;
        this.json3 = json3;
        this.json4 = json4;
    }

    /**
     * Keys and values alternate for JsonParam.json. price becomes a JSON number, and a null string
     * becomes JSON null through JSONObject.wrap, so every key is present in the output.
     */
    @Override
    public JSONObject toJson() {
        return json("deviceId", deviceId, "orderId", orderId, "goodsId", goodsId, "goodsName", goodsName,
                "channelId", channelId, "price", price, "json1", json1, "json2", json2, "json3", json3,
                "json4", json4);
    }
}
