/*
 * Callback contract for icon, interactive and offer-wall events; SpinIconManager relays each
 * OkSpin SDK callback to one registered implementation under the same method name, passing the
 * icon id and any Error.
 */
package selrirel;

import com.spin.ok.gp.utils.Error;

public interface SpinEventListener {
    void onInitSuccess();
    void onInitFailed(Error error);
    void onIconReady(String iconId);
    void onIconLoadFailed(String iconId, Error error);
    void onIconShowFailed(String iconId, Error error);
    void onIconClick(String iconId);
    void onInteractiveOpen(String iconId);
    void onInteractiveOpenFailed(String iconId, Error error);
    void onInteractiveClose(String iconId);
	void onOfferWallOpen(String iconId);
	void onOfferWallOpenFailed(String iconId, Error error);
	void onOfferWallClose(String iconId);
}
