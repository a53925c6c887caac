package com.norridor.huibase.BaseViewManager;

import android.app.Application;

/**
 * Application base class. The subclass sets the server addresses in onCreate.
 */
public class BaseHuiApp extends Application {

    /** Scheme + host[:port] of the app's server, no trailing slash. */
    public static String APP_SERVER_NAME;
    /** Base for pages and uploaded files, no trailing slash. */
    public static String APP_SERVER_SUO_URL;
    /** Base of the POST endpoints, with a trailing slash. */
    public static String APP_SERVER_URL;
}
