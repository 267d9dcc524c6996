/*
 * Generic wrapper holding a T payload with a code, message and millisecond timestamp.
 */
package model2;

import annotation.FieldNote;

public class Envelope<T> {

    @FieldNote("")
    public int code;

    @FieldNote("")
    public T data;

    @FieldNote("")
    public String message;
    @FieldNote("")
    public long timestampMillis;
}
