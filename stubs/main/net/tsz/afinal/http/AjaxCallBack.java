// Stand-in for the afinal library's request callback; FinalHttp calls it on the main thread.
package net.tsz.afinal.http;

/**
 * There is no onStart or progress switch here, and FinalHttp calls onLoading only once, when the
 * body is complete.
 */
public abstract class AjaxCallBack<T> {

    /** Progress of the response body: total length (-1 if unknown) and bytes read. */
    public void onLoading(long count, long current) {
    }

    /** The response body as a String. */
    public abstract void onSuccess(T t);

    /** errorNo is the HTTP status, or 0 when no response came. */
    public abstract void onFailure(Throwable t, int errorNo, String strMsg);
}
