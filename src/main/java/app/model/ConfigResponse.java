/*
 * Defines the typed body of a configuration reply carried by a MessageEnvelope. ConfigBody pairs a
 * code string with a ConfigData. ConfigData groups per-module string settings, feature switches,
 * level bands, named rewards, cost and reward lists, a threshold rate and a version string. Fields
 * are public and start as null or zero, so a reader must expect any of them to be absent.
 */
package app.model;

import annotation.FieldNote;
import protocol.MessageEnvelope;

import java.util.List;
import java.util.Map;

public class ConfigResponse extends MessageEnvelope<ConfigResponse.ConfigBody> {


    public static class ConfigBody {
        @FieldNote("")
        public ConfigData data = null;

        @FieldNote("")
        public String code = null;
    }

    public class ConfigData {
        /**
         * Nested map of string values, looked up by two string keys in turn.
         */
        @FieldNote("")
        public Map<String, Map<String, String>> moduleSettings = null;

        /**
         * Values are typed Object, so callers must check or cast each switch value themselves.
         */
        @FieldNote("")
        public Map<String, Object> funcSwitches;

        /**
         * Each key maps to a list of RegionLevel bands, each band giving a minLevel..maxLevel
         * range and a label.
         */
        @FieldNote("")
        public Map<String, List<RegionLevel>> conversionData;

        @FieldNote("")
        public Map<String, Reward> rewardMap;

        @FieldNote("")
        public ItemLists itemLists;

        /**
         * Rate.value starts at 0, so an absent threshold reads as 0 rather than null inside a
         * present Rate.
         */
        @FieldNote("")
        public Rate thresholdConfig;

        @FieldNote("")
        public String version;
    }


    public static class ItemLists {
        @FieldNote("")
        public List<NamedValue> costs;

        @FieldNote("")
        public List<NamedValue> rewards;
    }

    public static class NamedValue {
        @FieldNote("")
        public String name;

        @FieldNote("")
        public String value;
    }

    /**
     * ExchangeListResponse entries reuse this type, so config rewards and exchange rewards share
     * one count/expireTime shape.
     */
    public class Reward {
        @FieldNote("")
        public int count;

        @FieldNote("")
        public long expireTime;
    }

    public class Rate {
        @FieldNote("")
        public float value = 0;
    }


    public class RegionLevel {
        @FieldNote("")
        public int minLevel;

        @FieldNote("")
        public int maxLevel;

        @FieldNote("")
        public String label;
    }
}
