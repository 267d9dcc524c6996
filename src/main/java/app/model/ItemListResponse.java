/*
 * Envelope whose body is a list of item counts, each pairing an int id with its quantity. The list
 * may be null when the reply omits it.
 */
package app.model;

import annotation.FieldNote;
import protocol.MessageEnvelope;

import java.util.List;

public class ItemListResponse extends MessageEnvelope<ItemListResponse.ItemListBody> {

    public static class ItemListBody {
        @FieldNote("")
        public List<ItemCount> items;
    }

    public static class ItemCount {
        @FieldNote("")
        public int id;

        @FieldNote("")
        public int quantity;
    }
}
