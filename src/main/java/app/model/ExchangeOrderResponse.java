/*
 * Envelope whose body is a single order item, inheriting every field of OrderResponse.OrderItem
 * unchanged.
 */
package app.model;

import protocol.MessageEnvelope;

public class ExchangeOrderResponse extends MessageEnvelope<ExchangeOrderResponse.ExchangeOrderItem>{

    public static class ExchangeOrderItem extends OrderResponse.OrderItem{

    }
}
