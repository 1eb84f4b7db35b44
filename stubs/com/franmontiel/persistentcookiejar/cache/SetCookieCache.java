// Stand-in for the PersistentCookieJar library's cache (not served): the cookies in memory, by their key.
package com.franmontiel.persistentcookiejar.cache;

import java.util.LinkedHashMap;

import okhttp3.Cookie;

/**
 * A keyed map here, unlike the library's set of cookies.
 */
public class SetCookieCache extends LinkedHashMap<String, Cookie> {
}
