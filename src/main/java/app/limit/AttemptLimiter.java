package app.limit;

import android.content.Context;

/**
 * One ad unit of a rewarded-video waterfall. It may be shown totalLimit times in all and
 * loopCount times in one loop of the waterfall (-1: no limit); each show counts as an attempt.
 */
public abstract class AttemptLimiter {

    protected final Context context;
    private final String label;
    private LimitListener listener;
    private int totalLimit = -1;
    private int loopCount = -1;
    private int totalShown = 0;
    private int loopShown = 0;

    protected AttemptLimiter(Context context, String label) {
        this.context = context;
        this.label = label;
    }

    /** Loads the unit's ad. */
    public abstract void preload();

    /** Whether the unit's ad is loaded. */
    public abstract boolean isReady();

    /** Shows the unit's ad. */
    protected abstract void show(String placement);

    public void setListener(LimitListener listener) {
        this.listener = listener;
    }

    public void setTotalLimit(int totalLimit) {
        this.totalLimit = totalLimit;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public String getLabel() {
        return label;
    }

    /** Starts the unit afresh: no attempts counted, its ad loading. */
    public void reset() {
        totalShown = 0;
        loopShown = 0;
        preload();
    }

    public void resetLoopCount() {
        loopShown = 0;
    }

    public boolean isLimited() {
        return (totalLimit >= 0 && totalShown >= totalLimit) || (loopCount >= 0 && loopShown >= loopCount);
    }

    /** Whether the next show reaches a limit. */
    public boolean isNearLimit() {
        return (totalLimit >= 0 && totalShown + 1 >= totalLimit) || (loopCount >= 0 && loopShown + 1 >= loopCount);
    }

    public boolean canShow() {
        return !isLimited() && isReady();
    }

    /** Shows the ad for a placement, counting the attempt. */
    public void attempt(String placement) {
        totalShown++;
        loopShown++;
        show(placement);
    }

    protected void notifyShown() {
        if (listener != null) listener.onShown(this);
    }

    protected void notifyFailed() {
        if (listener != null) listener.onFailed(this);
    }

    protected void notifyRewarded() {
        if (listener != null) listener.onRewarded(this);
    }

    protected void notifyClosed() {
        if (listener != null) listener.onClosed(this);
    }
}
