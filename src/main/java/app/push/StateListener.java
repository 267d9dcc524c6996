/*
 * Callback that receives a single StringPair event.
 */
package app.push;

import model2.StringPair;

public interface StateListener {
    void onEvent(StringPair event);
}
