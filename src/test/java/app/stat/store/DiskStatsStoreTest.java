/*
 * Exercises DiskStatsStore against files in a JUnit temporary folder: records are appended to
 * store files, moved into the upload area and back or removed, store files are swept into numbered
 * upload slots, and the slot list shifts once it is full. Each test builds its own store on the
 * folder root, so tests share no state. The helpers read and write the raw files, so the
 * assertions check what is on disk rather than what the store reports.
 */
package app.stat.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiskStatsStoreTest {
    /**
     * The rule makes a fresh folder before each test and deletes it afterwards, so every test can
     * reuse the same file names.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file(String name) {
        return new File(folder.getRoot(), name);
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(file(name).toPath()));
    }

    private void write(String name, String text) throws Exception {
        Files.write(file(name).toPath(), text.getBytes());
    }

    @Test
    public void recordsMoveBetweenStoreAndTmp() throws Exception {
        DiskStatsStore store = new DiskStatsStore(true, null, folder.getRoot().getPath());
        assertTrue(DiskStatsStore.appendLine(file("store.txt"), "one"));
        assertTrue(DiskStatsStore.appendLine(file("store.txt"), "two"));
        // Two appends to a new file give "one\ntwo": the newline goes between lines, with none
        // after the last.
        assertEquals("one\ntwo", read("store.txt"));

        assertTrue(store.moveToUpload("store.txt"));
        assertFalse(file("store.txt").exists());
        assertEquals("one\ntwo", store.readUpload("store.txt"));
        assertTrue(store.moveBackToStore("store.txt"));
        assertEquals("one\ntwo", read("store.txt"));

        assertTrue(store.moveToUpload("store.txt"));
        assertTrue(store.removeUpload("store.txt"));
        // Once the upload copy is removed, each later call on the same name finds nothing and
        // returns false.
        assertNull(store.readUpload("store.txt"));
        assertFalse(store.removeUpload("store.txt"));
        assertFalse(store.moveBackToStore("store.txt"));
        assertFalse(store.moveToUpload("store.txt"));
    }

    @Test
    public void commitToNameThatCannotBeRestoredGoesToUploadSlot() throws Exception {
        DiskStatsStore store = new DiskStatsStore(false, "ad", folder.getRoot().getPath());
        write("ad_store.txt", "line");
        assertTrue(store.moveToUpload("ad_store.txt"));
        // A non-empty directory now sits where the store file was, so the record cannot go back
        // there; the test expects success anyway, with the line saved in the first upload slot and
        // no .tmp file left behind.
        assertTrue(file("ad_store.txt").mkdir());
        write("ad_store.txt/keep", "x");

        assertTrue(store.moveBackToStore("ad_store.txt"));
        assertEquals("line", read("upload_0.txt"));
        assertFalse(file("ad_store.txt.tmp").exists());
    }

    @Test
    public void storeFilesMoveToUploadSlots() throws Exception {
        DiskStatsStore store = new DiskStatsStore(true, null, folder.getRoot().getPath());
        write("store.txt", "a");
        write("ad_store.txt", "b");
        write("other.txt", "c");
        // Only store.txt and ad_store.txt count as store files; other.txt is left alone by both
        // the listing and the sweep.
        assertEquals(2, store.listStoreFiles().size());

        assertTrue(store.moveStoreFilesToUpload());
        assertTrue(store.listStoreFiles().isEmpty());
        assertTrue(file("upload_0.txt").exists());
        assertTrue(file("upload_1.txt").exists());
        assertTrue(file("other.txt").exists());
        // With no store files left, a second sweep returns false.
        assertFalse(store.moveStoreFilesToUpload());
    }

    @Test
    public void fullUploadSlotsDropOldestAndShift() throws Exception {
        assertEquals(file("upload_0.txt"), DiskStatsStore.nextUploadFile(folder.getRoot().getPath()));
        // Filling slots 0 to 19 leaves none free, so nextUploadFile is expected to drop upload_0,
        // move each later slot down by one and return the freed last slot: upload_0 then holds "1"
        // and upload_18 holds "19".
        for (int i = 0; i < 20; i++) {
            write("upload_" + i + ".txt", "" + i);
        }
        File next = DiskStatsStore.nextUploadFile(folder.getRoot().getPath());
        assertEquals(file("upload_19.txt"), next);
        assertFalse(next.exists());
        assertEquals("1", read("upload_0.txt"));
        assertEquals("19", read("upload_18.txt"));
    }
}
