package app.protocol;

/**
 * A frame, packet or body that does not follow the game-server protocol.
 */
public class ProtocolException extends Exception {

    public ProtocolException(String message) {
        super(message);
    }
}
