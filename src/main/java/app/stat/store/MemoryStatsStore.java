package app.stat.store;

import com.adfly.sdk.core.stat.StatsHelper;

import java.util.Hashtable;

public class MemoryStatsStore implements StatsHelper.d_2 {
    public StringBuffer stringBuffer = new StringBuffer();
    public Hashtable<String, String> store = new Hashtable<String, String>();
    public Hashtable<String, String> upload = new Hashtable<String, String>();

    @Override
    public String a(String key) {
        return upload.get(key);
    }

    @Override
    public boolean b(String key) {
        String x = upload.remove(key);
        return x != null;
    }

    @Override
    public boolean c(String key) {
        String x = upload.remove(key);
        if (x != null) {
            store.put(key, x);
            return true;
        }
        return false;
    }

    @Override
    public boolean d(String key) {
        String x = store.remove(key);
        if (x != null) {
            upload.put(key, x);
            return true;
        }
        return false;
    }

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
