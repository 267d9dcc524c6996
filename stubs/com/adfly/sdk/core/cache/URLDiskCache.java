package com.adfly.sdk.core.cache;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the AdFly SDK's URL disk cache: one folder in the app's cache folder where a
 * downloaded URL is kept under a name made from the URL (its MD5 in hex).
 */
public class URLDiskCache {
    private static URLDiskCache instance;

    private final Context context;

    private URLDiskCache(Context context) {
        this.context = context;
    }

    public static synchronized URLDiskCache getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new URLDiskCache(app);
        }
        return instance;
    }

    public File getCacheDir() {
        File dir = new File(context.getCacheDir(), "url_cache");
        dir.mkdirs();
        return dir;
    }

    public static String convertUrlToFilename(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Marks the URL downloaded: the file is moved to the URL's name in the cache folder, where
     * later lookups find it. Returns the file at its new place (or where it is, if it cannot move).
     */
    public File setURLDownloaded(String url, File file) {
        File cached = new File(getCacheDir(), convertUrlToFilename(url));
        if (cached.getAbsolutePath().equals(file.getAbsolutePath())) {
            return file;
        }
        cached.delete();
        return file.renameTo(cached) ? cached : file;
    }
}
