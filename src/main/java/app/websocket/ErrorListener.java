/*
 * Single-method callback that receives an error description as a plain String.
 */
package app.websocket;

public interface ErrorListener {

    void onError(String errorMsg);

}
