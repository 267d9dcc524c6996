/*
 * Typed envelope for a list of exchange entries. The body pairs an int status with the entries.
 * Each entry holds an id, rows of key/name/value details and a reward.
 */
package app.model;

import annotation.FieldNote;
import protocol.MessageEnvelope;

import java.util.List;

public class ExchangeListResponse extends MessageEnvelope<ExchangeListResponse.ExchangeListBody> {

    public static class ExchangeListBody {
        @FieldNote("")
        public int status;

        @FieldNote("")
        public List<ExchangeEntry> entries;
    }

    public static class ExchangeEntry {
        @FieldNote("")
        public int id;

        @FieldNote("")
        public List<ExchangeDetail> details;

        /**
         * Reuses ConfigResponse.Reward, so its count and expireTime have the same shape as rewards
         * in the config reply.
         */
        @FieldNote("")
        public ConfigResponse.Reward reward;
    }

    public static class ExchangeDetail {
        @FieldNote("")
        public String key;

        @FieldNote("")
        public String name;

        @FieldNote("")
        public String value;
    }
}
