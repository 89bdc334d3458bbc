/*
 * Process-wide setup that runs before any activity: it creates the preference and request
 * singletons and holds the screen size in pixels for shared use.
 */
package com.dalribex.template;

import android.app.Application;

import com.dalribex.template.utils.PreferenceUtil;

import commonlibrary.volley.RequestManager;

public class MyApplication extends Application {

    /**
     * Pixel sizes; StartupTest expects the launch screen to fill them.
     */
    public static int screenWidth;
    public static int screenHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any PreferenceUtil.getInstance() call, which gives null until init has
        // run.
        PreferenceUtil.init(this);
        RequestManager.getInstance().init(this);
    }
}
