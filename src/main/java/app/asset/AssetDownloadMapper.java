package app.asset;

import com.adfly.sdk.core.cache.SspAssetCache;
import com.adfly.sdk.core.cache.URLDiskCache;
import com.adfly.sdk.core.net.http.Http;

import il.ak_2;
import il.aq_2;

import ip.f_2;

import it.h_2;

import java.io.File;
import java.io.InputStream;

public class AssetDownloadMapper implements h_2<Http.HttpResult<InputStream>, aq_2<File>> {
    public final URLDiskCache diskCache;
    public final String url;
    public final String path;

    public AssetDownloadMapper(SspAssetCache sspAssetCache, String path, URLDiskCache diskCache, String url) {
        this.path = path;
        this.diskCache = diskCache;
        this.url = url;
    }

    @Override
    public aq_2<File> apply(@f_2 Http.HttpResult<InputStream> stream) {
        if (stream.code == 200) {
            return (ak_2.a(SspAssetCache.stream2File(stream.data, path)))
                    .aK(file -> (diskCache.setURLDownloaded(url, file)))
                    .t(jp.b_2.arf());
        }

        return (ak_2.E(new Throwable("")));
    }
}
