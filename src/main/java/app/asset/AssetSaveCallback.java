/*
 * Reports how saving an asset ended to SspAssetCache: an existing file is passed on with its
 * absolute path for url, and a missing one is reported as a failed download.
 */
package app.asset;

import com.adfly.sdk.core.cache.SspAssetCache;

import io.reactivex.functions.Consumer;

import java.io.File;

public class AssetSaveCallback implements Consumer<File> {
    public final SspAssetCache cache;
    public final String url;

    @Override
    public void accept(File file) {
        if (file.exists()) {
            cache.onAssetDownloaded(url, file.getAbsolutePath());
        } else {
            cache.onAssetDownloadFailed(url);
        }
    }

    public AssetSaveCallback(SspAssetCache cache, String url) {
        this.cache = cache;
        this.url = url;
    }
}
