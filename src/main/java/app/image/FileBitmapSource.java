/*
 * When a Single subscribes, decodes a local file through BitmapUtil with the requested width and
 * height, and emits the bitmap or an error. The work runs on whatever scheduler the caller
 * subscribes on.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.adfly.sdk.core.utils.BitmapUtil;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.annotations.NonNull;

import java.io.File;

/**
 * Decodes a local image file to a bitmap.
 */
public final class FileBitmapSource implements SingleOnSubscribe<Bitmap> {
    public final File file;
    public final Context context;
    public final int width;
    public final int height;

    public FileBitmapSource(File file, Context context, int width, int height) {
        this.file = file;
        this.context = context;
        this.width = width;
        this.height = height;
    }

    @Override
    public void subscribe(@NonNull SingleEmitter<Bitmap> emitter) {
        // Just load the file and invoke a callback.
        Uri uri = Uri.fromFile(file);

        Bitmap bitmap = BitmapUtil.decodeUri(context, uri, width, height);

        if (bitmap != null) {
            emitter.onSuccess(bitmap);
        } else {
            // A null result becomes an error so the subscriber's error path runs; in BitmapLoader
            // that means a fresh download or a failure callback.
            emitter.onError(new Throwable("null"));
        }
    }
}
