/*
 * Turns an HTTP response into a saved file inside a reactive chain. On status 200 it writes the
 * response stream to path, on the io scheduler. It then records the file against url in the disk
 * cache and emits whatever that call returns. Any other status yields an error Single.
 */
package app.asset;

import com.adfly.sdk.core.cache.SspAssetCache;
import com.adfly.sdk.core.cache.URLDiskCache;
import com.adfly.sdk.core.net.http.Http;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;

public class AssetDownloadMapper implements Function<Http.HttpResult<InputStream>, SingleSource<File>> {
    public final URLDiskCache diskCache;
    public final String url;
    public final String path;

    public AssetDownloadMapper(SspAssetCache sspAssetCache, String path, URLDiskCache diskCache, String url) {
        this.path = path;
        this.diskCache = diskCache;
        this.url = url;
    }

    @Override
    public SingleSource<File> apply(@NonNull Http.HttpResult<InputStream> stream) {
        // Only 200 counts as success; every other code, redirects included, takes the error
        // branch.
        if (stream.code == 200) {
            return Single.create(SspAssetCache.stream2File(stream.data, path))
                    .map(file -> diskCache.setURLDownloaded(url, file))
                    .subscribeOn(Schedulers.io());
        }

        return Single.error(new Throwable(""));
    }
}
