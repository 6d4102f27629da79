/*
 * Builds and holds one Volley request queue and image loader for the app. The static appContext
 * and config must be set before getInstance first runs, because the constructor calls checkInit
 * and then reads config. The constructor wires a TLS socket factory backed by the platform trust
 * manager, an HTTP stack that rewrites URLs through ApiFactory.redirect, and a disk cache, then
 * starts the queue. requestString and addRequest turn a RequestSpec into a queued request, taking
 * timeout, retry and cache settings from the spec or from config.
 */
package app.volley;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import app.api.ApiFactory;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import imagecache.BitmapCache;

import java.io.File;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public final class VolleyManager {
    public RequestQueue requestQueue;
    public final ImageLoader imageLoader;

    private VolleyManager() {
        // Throws IllegalStateException if appContext is unset; config is read on the next line and
        // must also be set.
        checkInit();
        // A value of zero or less selects DiskBasedCache's own default size further down.
        final int diskCacheSize = config.settings.diskCacheSize;
        int versionCode;
        try {
            versionCode = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // ignored
        }
        // Server certificate checks on this stack go to the system's default trust manager.
        TrustManager[] trustManagers = new TrustManager[] {new PlatformTrustManager() };

        SSLSocketFactory socketFactory = null;

        // On any failure the error is printed and socketFactory stays null when the stack is
        // built.
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            socketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every URL goes through the app's one server setting (ApiFactory.redirect), as the
        // Retrofit services do.
        HurlStack stack = new HurlStack(ApiFactory::redirect, socketFactory);
        BasicNetwork network = new BasicNetwork(stack);

        // internal cache when external storage is removable and not mounted, external cache otherwise
        String cachePath;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
            cachePath = appContext.getCacheDir().getPath();
        } else {
            File externalCacheDir = appContext.getExternalCacheDir();
            // getExternalCacheDir can return null; the path is then built by hand under the
            // external storage root.
            if (externalCacheDir == null) {
                String cacheDir = "/Android/data/" + appContext.getPackageName() + "/cache/";
                externalCacheDir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
            }
            cachePath = externalCacheDir.getPath();
        }
        // For example, a cache directory of /x/cache becomes /x/cache/volley.
        cachePath += File.separator + "volley";
        File diskCacheDir = new File(cachePath);
        // For example, a diskCacheSize of 0 or -1 takes the one-argument constructor, and 1048576
        // caps the cache at that many bytes.
        DiskBasedCache diskCache = diskCacheSize <= 0 ? new DiskBasedCache(diskCacheDir) :
                new DiskBasedCache(diskCacheDir, diskCacheSize);

        requestQueue = new RequestQueue(diskCache, network);
        // The dispatcher threads start here, once per manager; release stops them.
        requestQueue.start();

        BitmapCache imageCache = BitmapCache.Holder.INSTANCE;
        // Image requests share the same queue, with bitmaps held in the shared BitmapCache holder.
        imageLoader = new ImageLoader(requestQueue, imageCache);
    }
    /**
     * Converts a one-value-per-name map into an Apache Header array in the map's iteration order.
     * An empty map gives an empty array, and a null map throws NullPointerException.
     */
    public static Header[] toHeaders(Map<String, String> rawHeaders){
        Header[] headers = new Header[rawHeaders.size()];
        int i = 0;
        for (Map.Entry<String, String> entry: rawHeaders.entrySet()){
            Header header = new BasicHeader(entry.getKey(), entry.getValue());
            headers[i++] = header;
        }
        return headers;
    }

    public static interface ResponseCallback<T>{

        public void onSuccess(T data);

        public void onError(VolleyError e);
    }
    /**
     * Being synchronized means two first callers cannot each build and start a queue; later calls
     * return the cached instance.
     */
    public static synchronized VolleyManager getInstance() {
        if (instance == null) {
            instance = new VolleyManager();
        }
        return instance;
    }
    public static Context appContext;
    public static RequestConfig config;
    public static VolleyManager instance;

    public static void checkInit() {
        // Only appContext is checked; config is not.
        if(appContext == null) {
            throw new IllegalStateException("VolleyManager.init method must be invoked before used.");
        }
    }

    public final void cancelAll(){
        checkInit();
        // Every request in the queue is marked canceled.
        requestQueue.cancelAll(request -> true);
    }

    /** Stops the queue's dispatchers; LoginVolley calls it before dropping a manager. */
    public final void release() {
        // Guards against a manager whose public queue field was set to null.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Sends spec as a StringRequest and relays the body text or the error to callback. The local
     * MRequest class asks spec for headers and form parameters on each call.
     */
    public final void requestString(final RequestSpec spec, final ResponseCallback<String> callback) {
        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        };

        class MRequest extends StringRequest {
            public MRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
                super(method, url, listener, errorListener);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return spec.getHeaders();
            }

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                return spec.getParams();
            }
        }

        // The method and URL are read once here, so later changes in spec do not affect this
        // request.
        MRequest request = new MRequest(spec.getMethod(), spec.getURL(), successListener, errorListener);

        addRequest(spec, request);
    }

    public final void addRequest(RequestSpec spec, Request request) {
        // For example, a spec timeout of -1 with defaultTimeoutMs 5000 gives 5000, while a spec
        // timeout of 2000 gives 2000; config must already be set.
        int timeoutMs = spec.getTimeoutMs() < 0 ? config.settings.defaultTimeoutMs : spec.getTimeoutMs();
        // The retry count comes from the spec, with Volley's default backoff multiplier between
        // attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, spec.getNumRetries(), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(spec.shouldCache());
        spec.getTag();

        checkInit();
        // The request is queued here; its listeners run when Volley delivers the result or error.
        requestQueue.add(request);
    }

}
