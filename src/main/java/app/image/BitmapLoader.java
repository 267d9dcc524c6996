/*
 * Loads an image from a URL into a bitmap for the given width and height, using the shared
 * URLDiskCache. load decodes the cached file when one exists and otherwise downloads; a failed
 * decode of the cached file also falls back to a download. A download streams to a .tmp file,
 * records it in the disk cache, decodes the file that call returns, and delivers the bitmap on the
 * main thread. Callers set callbackRef or imageViewRef before loading. The callback takes
 * priority, and both are weak references.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.adfly.sdk.core.cache.SspAssetCache;
import com.adfly.sdk.core.cache.URLDiskCache;
import com.adfly.sdk.core.image.BitmapDataCallback;
import com.adfly.sdk.core.net.base.HttpObservables;
import com.adfly.sdk.core.net.http.Http;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class BitmapLoader {
    /**
     * Runs each task by posting it to the main looper, so deliver and the error handlers touch
     * views on the UI thread.
     */
    private static final Scheduler MAIN_THREAD =
            Schedulers.from(command -> new Handler(Looper.getMainLooper()).post(command));

    public final Context context;
    public final String url;
    public final int width;
    public final int height;
    public WeakReference<ImageView> imageViewRef;
    public WeakReference<BitmapDataCallback> callbackRef;

    public BitmapLoader(Context context, String url, int width, int height) {
        // Only the application context is held, so a load in progress keeps no activity alive.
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
        Single.create(new FileBitmapSource(new File(localCacheFile), context, width, height))
                .subscribeOn(Schedulers.io())
                .observeOn(MAIN_THREAD)
                .subscribe(this::deliver, throwable -> onLoadError(throwable));
    }

    /**
     * When callbackRef is set, the ImageView is never updated, even if the callback has already
     * been cleared.
     */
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
        // A cached file that cannot be decoded is fetched again over the network.
        download();
    }

    public final void download() {
        URLDiskCache diskCache = URLDiskCache.getInstance(context);
        // Downloads go to a .tmp name, so load, which checks the plain name, does not pick up a
        // partial file; the file decoded afterwards is the one setURLDownloaded returns.
        String filename = URLDiskCache.convertUrlToFilename(url) + ".tmp";
        String cacheFile = new File(diskCache.getCacheDir(), filename).getAbsolutePath();
        Single.create(HttpObservables.getStream(url))
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Http.HttpResult<InputStream>, SingleSource<File>>() {
                    private File markDownloaded(URLDiskCache diskCache, File file) {
                        return diskCache.setURLDownloaded(url, file);
                    }

                    @Override
                    public SingleSource<File> apply(@NonNull Http.HttpResult<InputStream> stream) {
                        if (stream.code == 200) {
                            return Single.create(SspAssetCache.stream2File(stream.data, cacheFile))
                                    .map(file -> markDownloaded(diskCache, file))
                                    .subscribeOn(Schedulers.io());
                        }

                        // Any status other than 200 fails the chain and reaches onDownloadError,
                        // which notifies only a callback, never an ImageView.
                        return Single.error(new Throwable(""));
                    }
                })
                .flatMap(new Function<File, SingleSource<Bitmap>>() {
                    @Override
                    public SingleSource<Bitmap> apply(@NonNull File file) {
                        return Single.create(
                                new FileBitmapSource(file, context, width, height))
                                .subscribeOn(Schedulers.io());
                    }
                }).observeOn(MAIN_THREAD)
                .subscribe(this::deliver, throwable -> onDownloadError(throwable));
    }
}
