// Stand-in for the afinal library's HTTP client: a small client over Apache httpclient 4.5 that
// uses the JVM proxy properties, runs requests on a background thread and calls back on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {

    private static final String TAG = "FinalHttp";
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private int timeout = 10 * 1000;
    private String charset = "utf-8";
    private int retryCount = 0;
    private CookieStore cookieStore;
    private CloseableHttpClient client;

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void configCharset(String charset) {
        this.charset = charset;
    }

    public synchronized void configRequestExecutionRetryCount(int count) {
        this.retryCount = count;
        client = null;
    }

    /** A null store keeps no cookies between requests. */
    public void configCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    public void get(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
        execute(new HttpGet(withQuery(url, params)), callBack);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
        execute(postRequest(url, params), callBack);
    }

    /** Runs a GET on the calling thread; the body, or null on any failure. */
    public Object getSync(String url, AjaxParams params) {
        try {
            return fetch(new HttpGet(withQuery(url, params)), null, null);
        } catch (IOException e) {
            Log.w(TAG, "getSync " + url + ": " + e);
            return null;
        }
    }

    private String withQuery(String url, AjaxParams params) {
        if (params == null) {
            return url;
        }
        String query = params.getParamString(charset);
        if (query.length() == 0) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
    }

    private HttpPost postRequest(String url, AjaxParams params) {
        HttpPost post = new HttpPost(url);
        if (params != null) {
            post.setEntity(new UrlEncodedFormEntity(params.getParamsList(), java.nio.charset.Charset.forName(charset)));
        }
        return post;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void execute(final HttpRequestBase request, final AjaxCallBack callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Handler main = new Handler(Looper.getMainLooper());
                try {
                    final String body = fetch(request, callBack, main);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(body);
                        }
                    });
                } catch (final IOException e) {
                    final int status = e instanceof HttpResponseException ? ((HttpResponseException) e).getStatusCode() : 0;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, status, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    /** Sends the request and reads the body; a status of 300 or more is an HttpResponseException. */
    private String fetch(HttpRequestBase request, final AjaxCallBack<?> callBack, Handler main) throws IOException {
        request.setConfig(RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout)
                .setConnectionRequestTimeout(timeout).build());
        HttpClientContext context = HttpClientContext.create();
        // With no store configured, each request gets a new empty one, so cookies from one
        // response are not sent on the next; afinal's client keeps them by default.
        context.setCookieStore(cookieStore != null ? cookieStore : new BasicCookieStore());
        CloseableHttpResponse response = client().execute(request, context);
        try {
            int status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            final String body = entity == null ? "" : EntityUtils.toString(entity, charset);
            if (status >= 300) {
                throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
            }
            if (callBack != null) {
                // Progress comes once, after the whole body has been read, and current counts the
                // characters of the decoded body, not bytes; afinal reports progress as the bytes
                // arrive.
                final long length = entity == null ? 0 : entity.getContentLength();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoading(length, body.length());
                    }
                });
            }
            return body;
        } finally {
            response.close();
        }
    }

    /**
     * Built once per retry setting. Only plain http is registered, which keeps httpclient's SSL
     * classes (clashing with the copies in Android's framework jar) out of the way.
     */
    private synchronized CloseableHttpClient client() {
        if (client == null) {
            // An https URL fails with httpclient's unsupported-scheme IOException, which reaches
            // onFailure with errorNo 0, while afinal's client also handles https.
            PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
                    RegistryBuilder.<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
            client = HttpClientBuilder.create().useSystemProperties().setConnectionManager(manager)
                    .setRetryHandler(new DefaultHttpRequestRetryHandler(retryCount, false)).build();
        }
        return client;
    }
}
