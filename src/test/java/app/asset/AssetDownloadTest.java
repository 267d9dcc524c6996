/*
 * Checks how a downloaded asset is saved. AssetDownloadMapper turns an HTTP result into a Single
 * that writes the body into the URL disk cache and removes its temporary path. AssetSaveCallback
 * then records the saved file in SspAssetCache as either downloaded or failed. Both mapper tests
 * read the same cache directory through the URLDiskCache singleton.
 */
package app.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adfly.sdk.core.cache.SspAssetCache;
import com.adfly.sdk.core.cache.URLDiskCache;
import com.adfly.sdk.core.net.http.Http;

import io.reactivex.Single;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetDownloadTest {
    /**
     * One URL serves as the mapper's source and as the key that the cache file name and
     * SspAssetCache entries are derived from.
     */
    private static final String URL = "http://127.0.0.1/asset.js";

    /**
     * The temporary path is passed as an absolute string, so tests can later check that the same
     * File is gone.
     */
    private AssetDownloadMapper mapper(SspAssetCache cache, URLDiskCache diskCache, File path) {
        return new AssetDownloadMapper(cache, path.getAbsolutePath(), diskCache, URL);
    }

    @Test
    public void okResultIsSavedAndMarkedDownloaded() throws Exception {
        URLDiskCache diskCache = URLDiskCache.getInstance(RuntimeEnvironment.getApplication());
        File path = new File(diskCache.getCacheDir(), "asset.tmp");
        Http.HttpResult<java.io.InputStream> ok =
                new Http.HttpResult<>(200, new ByteArrayInputStream("var a;".getBytes()));
        // Single.wrap adapts whatever source apply returns, and the 10 second timeout makes a
        // stalled save fail the test instead of hanging it.
        File saved = Single.wrap(mapper(new SspAssetCache(), diskCache, path).apply(ok))
                .timeout(10, TimeUnit.SECONDS).blockingGet();

        // The final file name comes from the URL, not from the temporary path, so a 200 result
        // moves the body away from asset.tmp.
        File cached = new File(diskCache.getCacheDir(), URLDiskCache.convertUrlToFilename(URL));
        assertEquals(cached, saved);
        assertEquals("var a;", new String(Files.readAllBytes(cached.toPath())));
        assertFalse(path.exists());
    }

    @Test
    public void otherCodeIsAnError() throws Exception {
        URLDiskCache diskCache = URLDiskCache.getInstance(RuntimeEnvironment.getApplication());
        File path = new File(diskCache.getCacheDir(), "asset.tmp");
        Http.HttpResult<java.io.InputStream> notFound =
                new Http.HttpResult<>(404, new ByteArrayInputStream("no".getBytes()));
        try {
            Single.wrap(mapper(new SspAssetCache(), diskCache, path).apply(notFound))
                    .timeout(10, TimeUnit.SECONDS).blockingGet();
            // fail() throws an AssertionError, which is not a RuntimeException, so the catch below
            // cannot swallow it.
            fail();
        } catch (RuntimeException expected) {
            assertFalse(path.exists());
        }
    }

    @Test
    public void saveCallbackReportsSavedOrFailed() throws Exception {
        SspAssetCache cache = new SspAssetCache();
        File file = File.createTempFile("asset", ".js");
        new AssetSaveCallback(cache, URL).accept(file);
        assertEquals(file.getAbsolutePath(), cache.downloadedAssets.get(URL));

        // Deleting the file makes the second callback see a missing file, which must record a
        // failure and leave no downloaded entry.
        file.delete();
        new AssetSaveCallback(cache, URL).accept(file);
        assertTrue(cache.failedAssets.contains(URL));
        assertFalse(cache.downloadedAssets.containsKey(URL));
    }
}
