/*
 * Envelope whose body carries only an error message string.
 */
package app.model;

import annotation.FieldNote;
import protocol.MessageEnvelope;

public class ErrorResponse extends MessageEnvelope<ErrorResponse.ErrorBody> {

    public static class ErrorBody {
        @FieldNote("")
        public String message;
    }
}
