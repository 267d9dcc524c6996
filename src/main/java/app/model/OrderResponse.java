/*
 * Envelope for a list of orders. The body carries a status, a message and OrderItem entries. Each
 * entry describes one order: identifiers, price, amount, discount, currency, type and creation and
 * update times.
 */
package app.model;

import annotation.FieldNote;
import protocol.MessageEnvelope;

import java.util.List;

public class OrderResponse extends MessageEnvelope<OrderResponse.OrderListBody> {

    public static class OrderListBody {
        @FieldNote("")
        public int status;

        @FieldNote("")
        public String message;

        @FieldNote("")
        public List<OrderItem> orders;
    }

    /**
     * ExchangeOrderResponse.ExchangeOrderItem extends this class, so adding or renaming a field
     * here changes both replies.
     */
    public static class OrderItem {
        @FieldNote("")
        public int id;

        @FieldNote("")
        public String orderNo;

        /**
         * Price and discount are floats, so amounts derived from them carry binary floating-point
         * rounding.
         */
        @FieldNote("")
        public float price;

        @FieldNote("")
        public int amount;

        @FieldNote("")
        public String productName;

        @FieldNote("")
        public float discount;

        @FieldNote("")
        public String currency;

        @FieldNote("")
        public String type;

        /**
         * Both timestamps stay as strings; nothing here parses or compares them.
         */
        @FieldNote("")
        public String createTime;

        @FieldNote("")
        public String updateTime;
    }
}
