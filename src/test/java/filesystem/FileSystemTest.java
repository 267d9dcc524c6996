/*
 * Tests for the SYSTEM file system against real files in a JUnit temporary folder: writing through
 * sinks, appending, reading back through its source, renaming and deleting. Each write goes
 * through Okio buffering and is closed before the next check.
 */
package filesystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;

public class FileSystemTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final FileSystem fs = FileSystem.SYSTEM;

    /**
     * Closing the buffered sink flushes it, so the text is on disk when write returns.
     */
    private static void write(Sink sink, String text) throws IOException {
        try (BufferedSink out = Okio.buffer(sink)) {
            out.writeUtf8(text);
        }
    }

    private String read(File file) throws IOException {
        try (BufferedSource in = Okio.buffer(fs.source(file))) {
            return in.readUtf8();
        }
    }

    @Test
    public void sinksCreateFoldersAppendAndRenameReplaces() throws IOException {
        // Folders a and b do not exist yet, so sink must create them.
        File file = new File(tmp.getRoot(), "a/b/journal");
        write(fs.sink(file), "one");
        write(fs.appendingSink(file), "+two");
        assertEquals("one+two", read(file));
        assertTrue(fs.exists(file));
        // "one" plus "+two" is 7 bytes.
        assertEquals(7, fs.size(file));

        File appended = new File(tmp.getRoot(), "c/log");
        // An appending sink on a missing file in a missing folder creates both, while a plain sink
        // on the journal replaces its 7 bytes with "new".
        write(fs.appendingSink(appended), "x");
        write(fs.sink(file), "new");
        assertEquals("x", read(appended));
        assertEquals("new", read(file));

        // rename overwrites the existing target c/log and removes the source name.
        fs.rename(file, appended);
        assertFalse(fs.exists(file));
        assertEquals("new", read(appended));
    }

    @Test
    public void deleteAndDeleteContents() throws IOException {
        File dir = tmp.newFolder("cache");
        write(fs.sink(new File(dir, "sub/deep/x")), "x");
        write(fs.sink(new File(dir, "y")), "y");
        // deleteContents removes nested files and folders but keeps dir itself.
        fs.deleteContents(dir);
        assertTrue(dir.isDirectory());
        assertArrayEquals(new String[0], dir.list());

        File gone = new File(dir, "missing");
        // Deleting a missing file is no error, and size reports 0 for it; deleteContents on a
        // plain file throws.
        fs.delete(gone);
        assertFalse(fs.exists(gone));
        assertEquals(0, fs.size(gone));
        assertThrows(IOException.class, () -> fs.deleteContents(tmp.newFile("plain")));
    }
}
