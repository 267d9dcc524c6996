/*
 * Models a paged goods list delivered in a MessageEnvelope. GoodsItem identifies an entry by id
 * alone and checks its expiry against SessionClock. GoodsListState holds the list together with
 * its cursor, offset, weight, hasMore flag and progress. GoodsListState.merge folds a newer
 * partial state into an existing one, using sentinel defaults to tell absent fields from sent
 * ones.
 */
package app.model;

import android.text.TextUtils;

import annotation.FieldNote;
import app.sync.SessionClock;
import crypto.XorCipher;
import protocol.MessageEnvelope;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListResponse extends MessageEnvelope<GoodsListResponse.GoodsListData> {

    public class GoodsListData {
        @FieldNote("")
        public GoodsListState state;
    }

    public class GoodsItem {
        @FieldNote("")
        public String id;

        @FieldNote("")
        public String icon;

        @FieldNote("")
        public String name;

        @FieldNote("")
        public int count;

        @FieldNote("")
        public int validSeconds;

        /**
         * A validSeconds of 0 means no limit. Otherwise the item counts as valid only while the
         * clock's elapsed time stays below validSeconds * 1000.
         */
        public boolean isValid(){
            if(validSeconds == 0){
                return true;
            }
            // The long literal makes the product long, so a large validSeconds cannot overflow
            // int. For example, 30 becomes 30000, and the item is valid while getElapsedTime()
            // returns less than 30000.
            return validSeconds * 1000L > SessionClock.getInstance().getElapsedTime();
        }

        /**
         * Two items are equal when their ids match and their runtime classes are identical.
         * TextUtils.equals treats two null ids as equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            GoodsItem other = (GoodsItem) obj;
            return TextUtils.equals(other.id, this.id);
        }

        @Override
        public int hashCode() {
            // Hashes only id, consistent with equals. A null id hashes to 0.
            return id != null ? id.hashCode() : 0;
        }
    }

    public static class GoodsListState {
        @FieldNote("")
        public String cursor;

        @FieldNote("")
        public List<GoodsItem> items;

        /**
         * Integer.MIN_VALUE marks "offset not sent", so merge copies offset only when a sender set
         * some other value.
         */
        @FieldNote("")
        public int offset = Integer.MIN_VALUE;

        @FieldNote("")
        public float weight = 0;

        @FieldNote("")
        public boolean hasMore = false;

        /**
         * -1 marks "progress not sent"; merge copies progress only when the new value is 0 or
         * above.
         */
        @FieldNote("")
        public float progress = -1;

        /**
         * 合并两个对象
         */
        public void merge(GoodsListState newState, JSONObject newStateJson){
            // A null items list keeps the current list. A non-null list, even an empty one,
            // replaces it entirely rather than appending.
            if(newState.items != null){
                this.items = newState.items;
            }
            if(newState.offset != Integer.MIN_VALUE){
                this.offset = newState.offset;
            }
            // Zero marks "weight not sent", so a new state can never reset weight back to 0.
            if(newState.weight != 0){
                this.weight = newState.weight;
            }
            // With raw JSON, the boolean is read directly from it, so an explicit false can clear
            // hasMore. If the key is missing or not a boolean, the JSONException is printed and
            // hasMore stays unchanged.
            if(newStateJson != null){
                try {
                    boolean hasMoreNew = newStateJson.getBoolean(XorCipher.xorString(new byte[]{}, ""));
                    if(hasMoreNew != this.hasMore){
                        this.hasMore = hasMoreNew;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(!this.hasMore){
                if(newState.hasMore != this.hasMore){
                    this.hasMore = newState.hasMore;
                }
            }
            if(newState.progress >= 0){
                this.progress = newState.progress;
            }
        }
    }
}
