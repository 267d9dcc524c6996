/*
 * Envelope whose body carries one int time value.
 */
package app.model;

import annotation.FieldNote;
import protocol.MessageEnvelope;

public class TimeResponse extends MessageEnvelope<TimeResponse.TimeBody> {

    public static class TimeBody {
        @FieldNote("")
        public int time;
    }
}
