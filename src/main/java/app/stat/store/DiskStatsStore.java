/*
 * Keeps stats batches as files in one directory. Records are appended as lines to a store file.
 * During upload a file sits at key + ".tmp"; it is deleted after a successful upload or renamed
 * back after a failed one. Store files are gathered into numbered upload_N.txt slots, at most 20;
 * when all are taken the oldest is dropped and the rest shift down. Each instance method returns
 * null, false or an empty list when dirPath is null.
 */
package app.stat.store;

import android.util.Log;

import com.adfly.sdk.core.stat.StatsHelper;
import com.adfly.sdk.core.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class DiskStatsStore implements StatsHelper.StatsStore {
    public String dirPath;
    public String storePath;

    /**
     * noPrefix gives "store.txt" in the directory; otherwise the prefix is joined with an
     * underscore, so prefix "ad" gives "ad_store.txt".
     */
    public DiskStatsStore(boolean noPrefix, String prefix, String filePath) {
        dirPath = filePath;
        if (noPrefix) {
            storePath = dirPath + File.separator + "store.txt";
        } else {
            storePath = dirPath + File.separator + prefix + "_" + "store.txt";
        }
    }

    @Override
    public String readUpload(String key) {
        if (dirPath == null) {
            return null;
        }
        String filePath = dirPath + File.separator + key;
        File uploadFile = new File(filePath + ".tmp");
        try {
            return FileUtils.readFileToString(uploadFile, Charset.defaultCharset());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean removeUpload(String key) {
        if (dirPath == null) {
            return false;
        }
        String filePath = dirPath + File.separator + key;
        File uploadFile = new File(filePath + ".tmp");
        return uploadFile.delete();
    }

    @Override
    public boolean moveBackToStore(String key) {
        if (dirPath == null) {
            return false;
        }
        String filePath = dirPath + File.separator + key;
        File storeFile = new File(filePath);
        File tmp = new File(filePath + ".tmp");
        boolean succ = tmp.renameTo(storeFile);
        if (!succ) {
            // The original name cannot be restored, so move the data to a fresh upload slot.
            File dstFile = nextUploadFile(dirPath);
            succ = tmp.renameTo(dstFile);
        }
        return succ;
    }

    @Override
    public boolean moveToUpload(String key) {
        if (dirPath == null) {
            return false;
        }
        String filePath = dirPath + File.separator + key;
        File storeFile = new File(filePath);
        File tmp = new File(filePath + ".tmp");
        return storeFile.renameTo(tmp);
    }

    /**
     * Renames every existing store file into the next free upload slot. Returns true if at least
     * one rename worked; an exception ends the loop, but moves already made still count.
     */
    public boolean moveStoreFilesToUpload() {
        if (dirPath == null) {
            return false;
        }

        boolean moved = false;
        try {
            List<File> files = listStoreFiles();
            for (File file : files) {
                boolean succ = false;
                if (dirPath != null) {
                    if (file.exists()) {
                        File dst = nextUploadFile(dirPath);
                        succ = file.renameTo(dst);
                    }
                }
                if (succ) {
                    moved = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return moved;
    }

    /**
     * Matches any name ending in "store.txt", so both prefixed and unprefixed store files are
     * collected.
     */
    public final List<File> listStoreFiles() {
        if (dirPath == null) {
            return new ArrayList<File>();
        }
        File dir = new File(dirPath);
        List<File> files = new ArrayList<File>();
        if (dir.exists()) {
            File[] dirFiles = dir.listFiles();
            for (File file : dirFiles) {
                String fileName = file.getName();
                if (fileName.endsWith("store.txt")) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * Opens the file in append mode and writes a newline first only when the file already has
     * content, so lines are separated without a leading blank line. Returns false after logging if
     * writing fails.
     */
    public static boolean appendLine(File file, String line) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, true);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            if (file.length() != 0) {
                osw.write("\n");
            }
            osw.write(line);
            osw.flush();
            osw.close();
        } catch (IOException e) {
            Log.e("Stats DiskLog", e.getMessage());
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e("Stats DiskLog", e.getMessage());
                }
            }
        }
        return true;
    }

    /**
     * Scans upload_0 to upload_19 and returns the first name that does not exist yet; the file
     * itself is not created, and callers rename into it.
     */
    public static File nextUploadFile(String dirPath) {
        int maxCnt = 20;

        File result = null;
        for (int i = 0; i < maxCnt; ++i) {
            String fileName = String.format("%s_%d.txt", "upload", i);
            File file = new File(dirPath + File.separator + fileName);
            if (!file.exists()) {
                result = file;
                break;
            }
        }
        if (result == null) {
            // All slots are taken: drop the oldest file and shift the others down by one.
            String toDelFileName = String.format("%s_%d.txt", "upload", 0);
            File toDelF = new File(dirPath + File.separator + toDelFileName);
            toDelF.delete();
            for (int i = 1; i < maxCnt; ++i) {
                String srcFileName = String.format("%s_%d.txt", "upload", i);
                File srcF = new File(dirPath + File.separator + srcFileName);
                String dstFileName = String.format("%s_%d.txt", "upload", i - 1);
                File dstF = new File(dirPath + File.separator + dstFileName);
                if (srcF.exists()) {
                    boolean succ = srcF.renameTo(dstF);
                    if (!succ) {
                        Log.e("Stats DiskLog", "rename: " + srcFileName + " failed.");
                    }
                }
            }
            String fileName = String.format("%s_%d.txt", "upload", maxCnt - 1);
            result = new File(dirPath + File.separator + fileName);
        }
        return result;
    }
}
