package streams;

import okio.Timeout;

/**
 * Stand-in for Okio's Timeout (readable-named copy): the served okio.Timeout
 * (waitUntilNotified and the rest).
 */
public class StreamTimeout extends Timeout {
}
