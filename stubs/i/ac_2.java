package i;

import okio.Timeout;

/**
 * Stand-in for Okio's Timeout (obfuscated name): the served okio.Timeout
 * (waitUntilNotified and the rest).
 */
public class ac_2 extends Timeout {
}
