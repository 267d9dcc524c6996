/*
 * Names the app-level actions; config loading is the only one.
 */
package state;

public class AppState {

    public enum Action {
        CONFIG_LOADED
    }
}
