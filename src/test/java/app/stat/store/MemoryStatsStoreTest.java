/*
 * Checks MemoryStatsStore's in-memory path: pending text is flushed from its buffer into the
 * record map, and a record moves between the map and the upload area just as files do in the disk
 * store. The tests read and write its stringBuffer and store fields directly.
 */
package app.stat.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MemoryStatsStoreTest {

    @Test
    public void bufferedLineBecomesRecordKeyedByTimeAndLength() {
        MemoryStatsStore store = new MemoryStatsStore();
        // An empty buffer has nothing to flush and returns false.
        assertFalse(store.flushBufferToRecords());

        long before = System.currentTimeMillis();
        store.stringBuffer.append("click");
        assertTrue(store.flushBufferToRecords());
        assertEquals(0, store.stringBuffer.length());
        String key = store.store.keys().nextElement();
        // The key has the form "time:length": a millisecond timestamp no earlier than before, and
        // 5 for the five characters of "click".
        String[] parts = key.split(":");
        assertTrue(Long.parseLong(parts[0]) >= before);
        assertEquals("5", parts[1]);
        assertEquals("click", store.store.get(key));
    }

    @Test
    public void recordsMoveBetweenStoreAndUpload() {
        MemoryStatsStore store = new MemoryStatsStore();
        store.store.put("k", "line");

        assertTrue(store.moveToUpload("k"));
        assertEquals("line", store.readUpload("k"));
        // Moving a record back also drops its upload copy, so readUpload returns null afterwards.
        assertTrue(store.moveBackToStore("k"));
        assertEquals("line", store.store.get("k"));
        assertNull(store.readUpload("k"));

        assertTrue(store.moveToUpload("k"));
        assertTrue(store.removeUpload("k"));
        assertNull(store.readUpload("k"));
        assertTrue(store.store.isEmpty());
        assertFalse(store.removeUpload("k"));
        assertFalse(store.moveBackToStore("k"));
        assertFalse(store.moveToUpload("k"));
    }
}
