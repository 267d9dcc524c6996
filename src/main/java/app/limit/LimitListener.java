package app.limit;

/**
 * Events of one rewarded-video unit: started = shown, stopped = failed, limited = rewarded,
 * reset = closed.
 */
public interface LimitListener {
    void onStarted(AttemptLimiter unit);

    void onStopped(AttemptLimiter unit);

    void onLimited(AttemptLimiter unit);

    void onReset(AttemptLimiter unit);
}
