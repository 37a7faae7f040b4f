/*
 * Hands out data source factories that fetch media over HTTP and read and write through one LRU
 * disk cache. The cache and its folder are static, so every provider shares them. getInstance and
 * getCache both lock on the class. The cache sits in a fixed folder under the app's cache
 * directory. It is released and reopened whenever that folder resolves to another path.
 */
package http;

import android.content.Context;

import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import java.io.File;

/** HTTP data sources for the media, reading through one disk cache for the process. */
public class HttpClientProvider {

    /**
     * 200 MiB, that is 209,715,200 bytes; beyond this the evictor drops the least recently used
     * cached spans.
     */
    private static final long CACHE_BYTES = 200L * 1024 * 1024;
    private static HttpClientProvider instance;
    private static SimpleCache cache;
    private static File cacheDir;

    private final Context context;

    private HttpClientProvider(Context context) {
        // Only the application context is kept, since the provider lives on in a static field.
        this.context = context.getApplicationContext();
    }

    public static synchronized HttpClientProvider getInstance(Context context) {
        // cacheDir is set only by getCache, so a new provider is made until a cache has been
        // opened, or when the cache folder has moved.
        if (instance == null || !new File(context.getCacheDir(), "aegis_media").equals(cacheDir)) {
            instance = new HttpClientProvider(context);
        }
        return instance;
    }

    /** The media cache; made again when the app's cache directory is another one. */
    public Cache getCache() {
        synchronized (HttpClientProvider.class) {
            File dir = new File(context.getCacheDir(), "aegis_media");
            if (cache == null || !dir.equals(cacheDir)) {
                // Releasing the old cache frees its folder, so a later SimpleCache may open that
                // folder again.
                if (cache != null) cache.release();
                cache = new SimpleCache(dir, new LeastRecentlyUsedCacheEvictor(CACHE_BYTES),
                        new StandaloneDatabaseProvider(context));
                cacheDir = dir;
            }
            return cache;
        }
    }

    public CacheDataSource.Factory getDataSourceFactory() {
        // A new factory is built on each call, but always over the shared cache.
        // FLAG_IGNORE_CACHE_ON_ERROR sends reads straight to HTTP once a cache read fails, and
        // redirects may switch between HTTP and HTTPS.
        return new CacheDataSource.Factory()
                .setCache(getCache())
                .setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory()
                        .setAllowCrossProtocolRedirects(true))
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }
}
