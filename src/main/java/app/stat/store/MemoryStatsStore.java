/*
 * Keeps stats records in memory instead of on disk. Text builds up in stringBuffer until
 * flushBufferToRecords turns it into a keyed record in store. moveToUpload, moveBackToStore and
 * removeUpload then move that record between the two tables by key.
 */
package app.stat.store;

import com.adfly.sdk.core.stat.StatsHelper;

import java.util.Hashtable;

public class MemoryStatsStore implements StatsHelper.StatsStore {
    public StringBuffer stringBuffer = new StringBuffer();
    public Hashtable<String, String> store = new Hashtable<String, String>();
    public Hashtable<String, String> upload = new Hashtable<String, String>();

    @Override
    public String readUpload(String key) {
        return upload.get(key);
    }

    @Override
    public boolean removeUpload(String key) {
        // Returns true only if the key was present in upload.
        String record = upload.remove(key);
        return record != null;
    }

    @Override
    public boolean moveBackToStore(String key) {
        String record = upload.remove(key);
        if (record != null) {
            store.put(key, record);
            return true;
        }
        return false;
    }

    @Override
    public boolean moveToUpload(String key) {
        String record = store.remove(key);
        if (record != null) {
            upload.put(key, record);
            return true;
        }
        return false;
    }

    /**
     * Empties the buffer into a single record keyed by current millis and length; for example,
     * "abc" at 1000 ms becomes key "1000:3". An equal key replaces the earlier record. An empty
     * buffer returns false and stores nothing.
     */
    public boolean flushBufferToRecords() {
        if (stringBuffer.length() <= 0) {
            return false;
        }
        String line = stringBuffer.toString();
        stringBuffer.delete(0, stringBuffer.length());
        String key = System.currentTimeMillis() + ":" + line.length();
        store.put(key, line);
        return true;
    }
}
