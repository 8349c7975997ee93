// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.http.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Properties;
import java.util.concurrent.Callable;

import juno.http.HttpRequest;
import juno.http.HttpResponse;

/**
 * Keeps 2xx replies in an XML properties file, one entry per method and URL, until the expiry
 * given when the reply was stored; a fresh entry is served without a request.
 */
public class CacheInterceptor {
    private final File cacheFile;
    private final Calendar expire;

    public CacheInterceptor(File cacheFile, Calendar expire) {
        this.cacheFile = cacheFile;
        this.expire = expire;
    }

    public HttpResponse intercept(HttpRequest request, Callable<HttpResponse> chain) throws Exception {
        String key = request.getMethod() + " " + request.getUrl();
        synchronized (CacheInterceptor.class) {
            Properties cache = load();
            long expires = Long.parseLong(cache.getProperty(key + "#expires", "0"));
            String body = cache.getProperty(key);
            if (body != null && System.currentTimeMillis() < expires) {
                return new HttpResponse(200, java.util.Base64.getDecoder().decode(body));
            }
        }
        HttpResponse response = chain.call();
        if (response.getCode() >= 200 && response.getCode() <= 299) {
            synchronized (CacheInterceptor.class) {
                Properties cache = load();
                cache.setProperty(key, java.util.Base64.getEncoder().encodeToString(response.readBytes()));
                cache.setProperty(key + "#expires", String.valueOf(expire.getTimeInMillis()));
                File dir = cacheFile.getAbsoluteFile().getParentFile();
                if (dir != null) dir.mkdirs();
                try (OutputStream out = new FileOutputStream(cacheFile)) {
                    cache.storeToXML(out, null);
                }
            }
        }
        return response;
    }

    /**
     * An unreadable cache file counts as empty.
     */
    private Properties load() {
        Properties cache = new Properties();
        if (cacheFile.isFile()) {
            try (InputStream in = new FileInputStream(cacheFile)) {
                cache.loadFromXML(in);
            } catch (IOException e) {
                cache.clear();
            }
        }
        return cache;
    }
}
