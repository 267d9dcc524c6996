package exception;

/**
 * A frame, packet or body that does not follow the game-server protocol.
 * The codec throws this one: it is also an app.protocol.ProtocolException, so both clients can declare it.
 */
public class ProtocolException extends app.protocol.ProtocolException {

    public ProtocolException(String message) {
        super(message);
    }
}
