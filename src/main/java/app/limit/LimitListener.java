package app.limit;

/**
 * Events of one rewarded-video unit.
 */
public interface LimitListener {
    void onShown(AttemptLimiter unit);

    void onFailed(AttemptLimiter unit);

    void onRewarded(AttemptLimiter unit);

    void onClosed(AttemptLimiter unit);
}
