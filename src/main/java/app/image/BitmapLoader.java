package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.adfly.sdk.core.cache.SspAssetCache;
import com.adfly.sdk.core.cache.URLDiskCache;
import com.adfly.sdk.core.image.BitmapDataCallback;
import com.adfly.sdk.core.net.base.HttpObservables;
import com.adfly.sdk.core.net.http.Http;

import il.ak_2;
import il.aq_2;

import ip.f_2;

import it.h_2;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class BitmapLoader {
    public final Context context;
    public final String url;
    public final int width;
    public final int height;
    public WeakReference<ImageView> imageViewRef;
    public WeakReference<BitmapDataCallback> callbackRef;

    public BitmapLoader(Context context, String url, int width, int height) {
        this.context = context.getApplicationContext();
        this.url = url;
        this.width = width;
        this.height = height;
    }

    private void onDownloadError(Throwable throwable) {
        throwable.printStackTrace();
        if (callbackRef != null) {
            BitmapDataCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    public void load() {
        URLDiskCache diskCache = URLDiskCache.getInstance(context);
        String filename = URLDiskCache.convertUrlToFilename(url);
        String localCacheFile = new File(diskCache.getCacheDir(), filename).getAbsolutePath();

        if (new File(localCacheFile).exists()) {
            loadFile(localCacheFile);
        } else {
            download();
        }
    }

    public final void loadFile(String localCacheFile) {
        ak_2.a(new FileBitmapSource(new File(localCacheFile), context, width, height))
                .t(jp.b_2.arf())
                .s(io.a_2.amB())
                .b(this::deliver, throwable -> onLoadError(throwable));
    }

    public final void deliver(Bitmap bitmap) {
        if (callbackRef != null) {
            BitmapDataCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onResult(bitmap);
            }
        } else if (imageViewRef != null) {
            ImageView view = imageViewRef.get();
            if (view != null) {
                view.setImageBitmap(bitmap);
            }
        }
    }

    private void onLoadError(Throwable throwable) {
        throwable.printStackTrace();
        download();
    }

    public final void download() {
        URLDiskCache diskCache = URLDiskCache.getInstance(context);
        String filename = URLDiskCache.convertUrlToFilename(url) + ".tmp";
        String cacheFile = new File(diskCache.getCacheDir(), filename).getAbsolutePath();
        ak_2.a(HttpObservables.getStream(url))
                .t(jp.b_2.arf())
                .aI(new h_2<Http.HttpResult<InputStream>, aq_2<File>>() {
                    private File markDownloaded(URLDiskCache diskCache, File file) {
                        return diskCache.setURLDownloaded(url, file);
                    }

                    @Override
                    public aq_2<File> apply(@f_2 Http.HttpResult<InputStream> stream) {
                        if (stream.code == 200) {
                            return (ak_2.a(SspAssetCache.stream2File(stream.data, cacheFile)))
                                    .aK(file -> (markDownloaded(diskCache, file)))
                                    .t(jp.b_2.arf());
                        }

                        return (ak_2.E(new Throwable("")));
                    }
                })
                .aI(new h_2<File, aq_2<Bitmap>>() {
                    @Override
                    public aq_2<Bitmap> apply(@f_2 File file) {
                        return ak_2.a(
                                new FileBitmapSource(file, context, width, height))
                                .t(jp.b_2.arf());
                    }
                }).s(io.a_2.amB())
                .b(this::deliver, throwable -> onDownloadError(throwable));
    }
}
