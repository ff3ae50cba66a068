/*
 * Keeps the cookies in a ConcurrentHashMap and mirrors each one into private SharedPreferences as
 * Base64-encoded Java serialization. The constructor reloads the stored cookies and drops those
 * already expired. addCookie then writes through to both copies, while getCookies reads only the
 * map. Map and preferences share one key per cookie, so a removal can clear both.
 */
package com.dormetro.reader.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The session cookies, kept in SharedPreferences so that a session outlives the process. Each
 * cookie is stored serialized under its name, domain and path.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String PREFS_NAME = "cookie_store";
    private final SharedPreferences prefs;
    /**
     * The in-memory copy that getCookies reads, keyed like the preferences.
     */
    private final Map<String, Cookie> cookies = new ConcurrentHashMap<String, Cookie>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Every stored entry is decoded. One that fails to decode is left out of the map but stays
        // in the preferences until clear.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Cookie cookie = decode(String.valueOf(entry.getValue()));
            if (cookie != null) {
                cookies.put(entry.getKey(), cookie);
            }
        }
        // Cookies that expired while the app was not running are removed from both copies right
        // away.
        clearExpired(new Date());
    }

    @Override
    public void addCookie(Cookie cookie) {
        // A cookie named "sid" for domain "a.b" and path "/" gets the key "sid|a.b|/". A cookie
        // with the same name on another path is kept separately, and a null part becomes "null".
        String key = cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
        // A cookie that arrives already expired deletes the stored one under the same key and is
        // not kept.
        if (cookie.isExpired(new Date())) {
            cookies.remove(key);
            prefs.edit().remove(key).commit();
            return;
        }
        cookies.put(key, cookie);
        // A cookie that cannot be encoded is still kept in memory, but it is lost when the process
        // ends.
        String encoded = encode(cookie);
        if (encoded != null) {
            // commit writes synchronously, so the cookie is on disk before addCookie returns.
            prefs.edit().putString(key, encoded).commit();
        }
    }

    @Override
    public List<Cookie> getCookies() {
        // A copy, so later changes to the store do not show up in the returned list.
        return new ArrayList<Cookie>(cookies.values());
    }

    @Override
    public boolean clearExpired(Date date) {
        boolean cleared = false;
        // All removals go into one editor and are written by a single commit, which runs even when
        // nothing expired.
        SharedPreferences.Editor editor = prefs.edit();
        for (Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Cookie> entry = it.next();
            if (entry.getValue().isExpired(date)) {
                it.remove();
                editor.remove(entry.getKey());
                cleared = true;
            }
        }
        editor.commit();
        return cleared;
    }

    @Override
    public void clear() {
        // Clears the map first, then every stored entry under this preferences name.
        cookies.clear();
        prefs.edit().clear().commit();
    }

    /**
     * Forgets every cookie, stored ones included (sign-out).
     */
    public void clearAll() {
        clear();
    }

    private static String encode(Cookie cookie) {
        // Only cookie classes that implement Serializable can be stored.
        if (!(cookie instanceof Serializable)) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(cookie);
            out.close();
            // NO_WRAP keeps the text on one line, and decode reads it back with the same flag.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cookie decode(String text) {
        try {
            // Bad Base64, a class that cannot be loaded, or an object that is not a Cookie all end
            // up as null.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            return (Cookie) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

}
