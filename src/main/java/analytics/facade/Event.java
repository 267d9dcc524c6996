/*
 * Holds one queued event: its name, its JSON payload, and the time in seconds when it was created,
 * plus a sequence number that EventQueue assigns.
 */
package analytics.facade;

import params.JsonParam;

class Event {
    /**
     * Zero means no sequence yet; buildBatch gives such events the next counter value, and
     * sendBatch sets it back to zero when the server returns status -1.
     */
    private long sequence = 0;
    private String eventName;
    private JsonParam payload;
    private int retryCount = 0;
    private int origin = AppUtils.getCurrentTimeSeconds();
    
    Event(String eventName, JsonParam payload) {
        this.eventName = eventName;
        this.payload = payload;
    }
    
    long getSequence() {
        return sequence;
    }
    
    void setSequence(long sequence) {
        this.sequence = sequence;
    }
    
    int getOrigin() {
        return origin;
    }
    
    String getEventName() {
        return eventName;
    }
    
    public int getRetryCount() {
        return retryCount;
    }
    
    JsonParam getPayload() {
        return payload;
    }
    
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
    
}
