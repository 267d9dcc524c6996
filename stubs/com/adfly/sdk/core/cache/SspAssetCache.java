package com.adfly.sdk.core.cache;

import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the AdFly SDK's ad asset cache: stream2File saves a download to a file; the
 * outcome of each asset download is recorded (url to local path, or url failed).
 */
public class SspAssetCache {
    public final Map<String, String> downloadedAssets = new HashMap<>();
    public final Set<String> failedAssets = new HashSet<>();

    public static SingleOnSubscribe<File> stream2File(InputStream stream, String path) {
        return emitter -> {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = stream; OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            emitter.onSuccess(file);
        };
    }

    public synchronized void onAssetDownloaded(String url, String path) {
        failedAssets.remove(url);
        downloadedAssets.put(url, path);
    }

    public synchronized void onAssetDownloadFailed(String url) {
        downloadedAssets.remove(url);
        failedAssets.add(url);
    }
}
