package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.adfly.sdk.core.utils.BitmapUtil;

import il.am_2;
import il.ao_2;

import ip.f_2;

import java.io.File;

/**
 * Decodes a local image file to a bitmap.
 */
public final class FileBitmapSource implements ao_2<Bitmap> {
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
    public void subscribe(@f_2 am_2<Bitmap> t) {
        // Just load the file and invoke a callback.
        Uri uri = Uri.fromFile(file);

        Bitmap bitmap = BitmapUtil.decodeUri(context, uri, width, height);

        if (bitmap != null) {
            t.onSuccess(bitmap);
        } else {
            t.onError(new Throwable("null"));
        }
    }
}
