/*
 * Describes the body of an update reply in a MessageEnvelope. UpdateInfo mixes display fields such
 * as title, changelog, button and popup text with version, size and timing values. It can also
 * embed a goods list state and a ConfigData, reusing those types from the other models. UpdateFile
 * describes the file to fetch along with its integrity values. ZipInfo describes an archive that
 * spans fromVersion to toVersion.
 */
package app.model;

import annotation.FieldNote;
import protocol.MessageEnvelope;

public class UpdateResponse extends MessageEnvelope<UpdateResponse.UpdateInfo> {

    public static class UpdateInfo {
        @FieldNote("")
        public String version;

        @FieldNote("")
        public String title;

        @FieldNote("")
        public String channel;

        @FieldNote("")
        public String changelog;

        @FieldNote("")
        public int minVersion;

        @FieldNote("")
        public int sizeBytes;

        @FieldNote("")
        public boolean force;

        @FieldNote("")
        public int retryTimes;

        @FieldNote("")
        public int priority;

        @FieldNote("")
        public int level;

        @FieldNote("")
        public String language;

        /**
         * extraA, extraB and extraC are typed Object, so their contents are whatever the parser
         * produces, and callers must check them before use.
         */
        @FieldNote("")
        public Object extraA;

        @FieldNote("")
        public String button;

        @FieldNote("")
        public String popupText;

        @FieldNote("")
        public String popupImage;

        @FieldNote("")
        public float scale;

        @FieldNote("")
        public String remark = null;

        @FieldNote("")
        public String userId;

        @FieldNote("")
        public Object extraB;

        @FieldNote("")
        public int startTime;

        @FieldNote("")
        public int endTime;

        /**
         * Typed as GoodsListState, so an existing list state can absorb it through
         * GoodsListState.merge.
         */
        @FieldNote("")
        public GoodsListResponse.GoodsListState goodsState = null;

        @FieldNote("")
        public String tag;

        @FieldNote("")
        public Object extraC;

        /**
         * ConfigData is a non-static inner class of ConfigResponse, so it is declared through the
         * outer type here.
         */
        @FieldNote("")
        public ConfigResponse.ConfigData configData = null;

        @FieldNote("")
        public ZipInfo zipInfo;

        @FieldNote("")
        public UpdateFile file;
    }

    /**
     * Holds two URL fields and two integrity fields (md5 and checksum) side by side; nothing in
     * this class chooses between them.
     */
    public static class UpdateFile {
        @FieldNote("")
        public String ver;

        @FieldNote("")
        public String url;

        @FieldNote("")
        public String md5;

        @FieldNote("")
        public boolean forceUpdate;

        @FieldNote("")
        public boolean needUnzip;

        @FieldNote("")
        public String checksum;

        @FieldNote("")
        public String downloadUrl;

        @FieldNote("")
        public boolean patch;
    }
    
    /**
     * fromVersion and toVersion are plain ints; nothing here requires fromVersion to be below
     * toVersion.
     */
    public static class ZipInfo {
        @FieldNote("")
        public String zip;

        @FieldNote("")
        public String code;

        @FieldNote("")
        public int fromVersion;

        @FieldNote("")
        public int toVersion;
    }
}
