// Stand-in for the PersistentCookieJar library's persistor (not served): cookies kept in SharedPreferences
// as Set-Cookie lines under keys "http[s]://domain/path|name".
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedPrefsCookiePersistor {

    private final SharedPreferences preferences;

    public SharedPrefsCookiePersistor(Context context) {
        preferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    public Map<String, Cookie> loadAll() {
        Map<String, Cookie> cookies = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            String key = entry.getKey();
            Cookie cookie = Cookie.parse(HttpUrl.get(key.substring(0, key.indexOf('|'))), (String) entry.getValue());
            if (cookie != null) {
                cookies.put(key, cookie);
            }
        }
        return cookies;
    }

    // Keeps the cookie under the key, or forgets the key when the cookie is null
    public void save(String key, Cookie cookie) {
        // Stores the Set-Cookie text, where the library stores an encoded serialized cookie.
        preferences.edit().putString(key, cookie == null ? null : cookie.toString()).apply();
    }
}
