/*
 * A protocol-package subtype of model2.Envelope that adds no members of its own.
 */
package protocol;

import model2.Envelope;

public class MessageEnvelope<T> extends Envelope<T> {
}
