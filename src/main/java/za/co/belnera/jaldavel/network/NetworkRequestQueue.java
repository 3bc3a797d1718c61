package za.co.belnera.jaldavel.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's single Volley RequestQueue and the ImageLoader built on it. Only the application
 * context is kept, so an Activity or Service passed in is not leaked.
 */
public class NetworkRequestQueue {

    /**
     * The number of decoded images the ImageLoader keeps in memory.
     */
    private static final int IMAGE_CACHE_SIZE = 20;

    private static NetworkRequestQueue instance;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private NetworkRequestQueue(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<>(IMAGE_CACHE_SIZE);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * The first call creates the queue from the given context's application context; later calls
     * return the same instance whatever context they pass.
     */
    public static synchronized NetworkRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkRequestQueue(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
