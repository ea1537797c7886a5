/*
 * Keeps values per thread through ThreadLocal fields, so each request thread sees only what was
 * set on that same thread; a getter returns null on a thread where its value was never set, and a
 * reused thread keeps its old value until set again.
 */
package com.adventnet.appmanager.util;

/** Per-thread values of the request being served: user, language and host name. */
public class MyThreadLocal
{
    private static final ThreadLocal<String> userName = new ThreadLocal<String>();
    private static final ThreadLocal<String> userLanguage = new ThreadLocal<String>();
    private static final ThreadLocal<String> hostName = new ThreadLocal<String>();

    public static String getUserName() { return userName.get(); }
    public static String getUserLanguage() { return userLanguage.get(); }
    public static void setUserLanguage(String language) { userLanguage.set(language); }
    public static String getHostName() { return hostName.get(); }
}
