/*
 * Session payload model: SessionData groups Meta, ConsentData, a ConfigData and timestamp and
 * version fields under Envelope. Only ConsentData has logic, filling its own three fields from a
 * JSONObject through JsonUtils, using keys returned by XorCipher.decrypt.
 */
package app.model2;

import annotation.FieldNote;

import app.core.JsonUtils;
import app.model.ConfigResponse.ConfigData;

import crypto.XorCipher;

import model2.Envelope;

import org.json.JSONObject;

public class ConfigResponse extends Envelope<ConfigResponse.SessionData> {

    public static class SessionData {

        @FieldNote("")
        public Meta meta;

        @FieldNote("")
        public ConsentData consent;

        @FieldNote("")
        public ConfigData configData = null;

        @FieldNote("")
        public long timestamp;

        @FieldNote("")
        public String version;

    }

    public class ConsentData {

        @FieldNote("")
        public boolean enabled = false;

        @FieldNote("")
        public String url;

        @FieldNote("")
        public String title;

        /**
         * Writes into this instance, not into the consentData argument. A null jsonObject leaves
         * every field untouched, and each JsonUtils call also receives that field's current value.
         */
        public void readJson(ConsentData consentData, JSONObject jsonObject) {
            if (jsonObject != null) {
                try {
                    enabled = JsonUtils.getBoolean(jsonObject, XorCipher.decrypt(new byte[]{}, ""), enabled);
                    url = JsonUtils.getString(jsonObject, XorCipher.decrypt(new byte[]{}, ""), url);
                    title = JsonUtils.getString(jsonObject, XorCipher.decrypt(new byte[]{}, ""), title);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public class Meta {

        @FieldNote("")
        public String token;

    }

}
