/*
 * Cookies live in a concurrent map keyed by keyOf, and SharedPreferences holds one JSON array with
 * all of them. load fills the map once from that array, and after that the map is the source of
 * truth: addCookie and clearExpired change it and then save rewrites the whole array from it. The
 * methods that change the map are synchronized, while getCookies reads the concurrent map without
 * the lock.
 */
package com.quavodor.application.cookies;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cookie store of the app's HttpClient that survives restarts: every change is written to
 * SharedPreferences and the cookies are read back when a store is created. Session cookies (no
 * expiry date) are kept as well, so a login session outlives the process. A cookie replaces an
 * earlier one with the same name, domain and path; an expired one removes it.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String TAG = PersistentCookieStore.class.getSimpleName();
    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private static final String COOKIES_KEY = "cookies";

    private static final String NAME = "name";
    private static final String VALUE = "value";
    private static final String DOMAIN = "domain";
    private static final String PATH = "path";
    private static final String EXPIRY = "expiry";
    private static final String SECURE = "secure";
    private static final String VERSION = "version";
    private static final String COMMENT = "comment";
    private static final String DOMAIN_ATTR = "domainAttr";
    private static final String PATH_ATTR = "pathAttr";

    private final SharedPreferences cookiePrefs;
    /**
     * Keyed by keyOf, so a second cookie with the same name, domain and path overwrites the first.
     */
    private final Map<String, Cookie> cookies = new ConcurrentHashMap<>();

    public PersistentCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        // Must run after cookiePrefs is assigned, since load reads from it.
        load();
        // Cookies that expired while the app was not running are dropped at once.
        clearExpired(new Date());
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        if (cookie == null) {
            return;
        }
        String key = keyOf(cookie);
        if (cookie.isExpired(new Date())) {
            cookies.remove(key);
        } else {
            cookies.put(key, cookie);
        }
        // Runs even when the remove found nothing, so the array is rewritten on every call.
        save();
    }

    @Override
    public List<Cookie> getCookies() {
        // A snapshot copy, so callers can iterate it while other threads add or remove cookies.
        return new ArrayList<>(cookies.values());
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        boolean removed = false;
        Iterator<Map.Entry<String, Cookie>> iterator = cookies.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue().isExpired(date)) {
                iterator.remove();
                removed = true;
            }
        }
        // The preferences are only rewritten when at least one cookie was dropped.
        if (removed) {
            save();
        }
        return removed;
    }

    @Override
    public synchronized void clear() {
        cookies.clear();
        // Removes the key instead of storing an empty array, so the next load finds null and
        // starts empty.
        cookiePrefs.edit().remove(COOKIES_KEY).apply();
    }

    /**
     * Same identity as HttpClient uses: name, domain (any case) and path.
     */
    private static String keyOf(Cookie cookie) {
        // For example, name "sid", domain "Shop.Example.com" and no path give the key
        // "sid|shop.example.com|/".
        String domain = cookie.getDomain() == null ? "" : cookie.getDomain().toLowerCase();
        String path = cookie.getPath() == null ? "/" : cookie.getPath();
        return cookie.getName() + "|" + domain + "|" + path;
    }

    private void save() {
        JSONArray array = new JSONArray();
        for (Cookie cookie : cookies.values()) {
            try {
                array.put(encode(cookie));
            } catch (JSONException e) {
                // The cookie stays in memory but is left out of the stored array, so it is gone
                // after a restart.
                Log.e(TAG, "Cookie not saved: " + cookie.getName(), e);
            }
        }
        // apply writes asynchronously, and the latest call's array is the one kept.
        cookiePrefs.edit().putString(COOKIES_KEY, array.toString()).apply();
    }

    private void load() {
        String stored = cookiePrefs.getString(COOKIES_KEY, null);
        if (stored == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                Cookie cookie = decode(array.getJSONObject(i));
                // If two stored entries share a key, the later one wins.
                cookies.put(keyOf(cookie), cookie);
            }
        } catch (JSONException e) {
            // Unreadable data is dropped; the server sets the cookies again.
            Log.e(TAG, "Stored cookies unreadable", e);
            // Also drops cookies decoded before the failure, so memory and preferences stay in
            // step.
            cookies.clear();
            cookiePrefs.edit().remove(COOKIES_KEY).apply();
        }
    }

    private static JSONObject encode(Cookie cookie) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(NAME, cookie.getName());
        json.put(VALUE, cookie.getValue());
        // putOpt adds nothing for a null value, so decode reads a missing key back as null.
        json.putOpt(DOMAIN, cookie.getDomain());
        json.putOpt(PATH, cookie.getPath());
        if (cookie.getExpiryDate() != null) {
            // Stored as epoch milliseconds; a cookie with no expiry stores no key and decodes as a
            // session cookie.
            json.put(EXPIRY, cookie.getExpiryDate().getTime());
        }
        json.put(SECURE, cookie.isSecure());
        json.put(VERSION, cookie.getVersion());
        json.putOpt(COMMENT, cookie.getComment());
        if (cookie instanceof ClientCookie) {
            ClientCookie clientCookie = (ClientCookie) cookie;
            // The raw domain and path attributes are kept so the decoded BasicClientCookie answers
            // getAttribute as the original did.
            json.putOpt(DOMAIN_ATTR, clientCookie.getAttribute(ClientCookie.DOMAIN_ATTR));
            json.putOpt(PATH_ATTR, clientCookie.getAttribute(ClientCookie.PATH_ATTR));
        }
        return json;
    }

    private static Cookie decode(JSONObject json) throws JSONException {
        // The name must be present, or getString throws and load discards every stored cookie.
        BasicClientCookie cookie = new BasicClientCookie(json.getString(NAME), json.optString(VALUE, null));
        cookie.setDomain(json.optString(DOMAIN, null));
        cookie.setPath(json.optString(PATH, null));
        if (json.has(EXPIRY)) {
            cookie.setExpiryDate(new Date(json.getLong(EXPIRY)));
        }
        // A missing flag or version decodes as false or 0.
        cookie.setSecure(json.optBoolean(SECURE));
        cookie.setVersion(json.optInt(VERSION));
        cookie.setComment(json.optString(COMMENT, null));
        if (json.has(DOMAIN_ATTR)) {
            cookie.setAttribute(ClientCookie.DOMAIN_ATTR, json.getString(DOMAIN_ATTR));
        }
        if (json.has(PATH_ATTR)) {
            cookie.setAttribute(ClientCookie.PATH_ATTR, json.getString(PATH_ATTR));
        }
        return cookie;
    }
}
