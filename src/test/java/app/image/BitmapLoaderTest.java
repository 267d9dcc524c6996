/*
 * Tests BitmapLoader against a local JDK HttpServer that serves a valid PNG, a body that is not an
 * image and a 404, counting every request it handles. load wires a Result callback through a weak
 * reference, starts the loader, and polls for up to ten seconds while idling the main looper so
 * the loader's posted results arrive. Cache files are found through URLDiskCache's directory and
 * URL-to-filename mapping. That lets a test check what was saved, or plant a bad file before
 * loading.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.adfly.sdk.core.cache.URLDiskCache;
import com.adfly.sdk.core.image.BitmapDataCallback;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {
    private final AtomicInteger requests = new AtomicInteger();
    private Context context;
    private HttpServer server;
    private byte[] png;

    /**
     * Records whichever outcome the loader reports; the polling loop in load stops as soon as
     * either field is set.
     */
    private static class Result implements BitmapDataCallback {
        Bitmap bitmap;
        boolean failed;

        @Override
        public void onResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void onFailure() {
            failed = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Makes Robolectric's bitmap decoding reject bytes that are not a real image, so the
        // broken body and the planted garbage genuinely fail to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        context = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 64 by 32 RGB image encoded as PNG gives real image bytes of a known size.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", out);
        png = out.toByteArray();
        // Port 0 lets the OS pick a free port, and url reads the chosen port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/ad.png", 200, png);
        serve("/broken.png", 200, "not an image".getBytes());
        serve("/missing.png", 404, "no".getBytes());
        server.start();
    }

    private void serve(String path, int code, byte[] body) {
        server.createContext(path, exchange -> {
            requests.incrementAndGet();
            // The exact body length is declared, so the client receives a complete body even with
            // the 404.
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private File cacheFile(String url) {
        return new File(URLDiskCache.getInstance(context).getCacheDir(), URLDiskCache.convertUrlToFilename(url));
    }

    private Result load(String url, int size) throws InterruptedException {
        Result result = new Result();
        BitmapLoader loader = new BitmapLoader(context, url, size, size);
        // The test keeps result in a local variable, so the weak reference stays reachable while
        // the load runs.
        loader.callbackRef = new WeakReference<>(result);
        loader.load();
        long end = System.currentTimeMillis() + 10000;
        while (result.bitmap == null && !result.failed && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void downloadsSavesUnderCacheNameThenDecodesFromCache() throws Exception {
        String url = url("/ad.png");
        Result result = load(url, 16);
        assertNotNull(result.bitmap);
        // Asked for 16 by 16, the 64 by 32 image comes back 32 pixels wide, half its width rather
        // than 16.
        assertEquals(32, result.bitmap.getWidth());
        assertTrue(cacheFile(url).exists());
        // No .tmp file may remain beside the cached file once the download has finished.
        assertFalse(new File(cacheFile(url).getPath() + ".tmp").exists());
        assertEquals(1, requests.get());

        ImageView view = new ImageView(context);
        // Loading the same URL again at 64 by 64 decodes the cached file at full width, and the
        // request count stays at one.
        BitmapLoader loader = new BitmapLoader(context, url, 64, 64);
        loader.imageViewRef = new WeakReference<>(view);
        loader.load();
        long end = System.currentTimeMillis() + 10000;
        while (view.getDrawable() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(64, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertEquals(1, requests.get());
    }

    @Test
    public void failedDownloadOrDecodeReachesOnFailure() throws Exception {
        assertTrue(load(url("/missing.png"), 16).failed);
        assertTrue(load(url("/broken.png"), 16).failed);
    }

    @Test
    public void undecodableCacheFileIsDownloadedAgain() throws Exception {
        String url = url("/ad.png");
        // A planted, undecodable file under the cache name must be replaced. The image still loads
        // with one request, and the file ends up the size of the served PNG.
        Files.write(cacheFile(url).toPath(), "garbage".getBytes());
        Result result = load(url, 64);
        assertNotNull(result.bitmap);
        assertEquals(1, requests.get());
        assertEquals(png.length, cacheFile(url).length());
    }
}
