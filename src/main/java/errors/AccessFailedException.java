package errors;

// Thrown when a reflective member cannot be made accessible.
public class AccessFailedException extends RuntimeException {

    public AccessFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
