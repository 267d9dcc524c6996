/*
 * Envelope for a single exchange result. It holds an int status plus one GoodsItem, which brings
 * GoodsItem's id-based equality and validity check.
 */
package app.model;

import annotation.FieldNote;
import protocol.MessageEnvelope;

public class ExchangeResponse extends MessageEnvelope<ExchangeResponse.ExchangeBody> {

    public static class ExchangeBody {
        @FieldNote("")
        public int status;

        @FieldNote("")
        public GoodsListResponse.GoodsItem goods;
    }
}
