/*
 * Envelope whose body is a single order summary rather than a list. It holds a status, a message,
 * a type string and an integer amount.
 */
package app.model;

import annotation.FieldNote;
import protocol.MessageEnvelope;

public class OrderListResponse extends MessageEnvelope<OrderListResponse.OrderSummary>{

    public static class OrderSummary {
        @FieldNote("")
        public int status;

        @FieldNote("")
        public String message;

        @FieldNote("")
        public String type;

        @FieldNote("")
        public int amount;
    }
}
