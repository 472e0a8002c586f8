/*
 * Holds the Application given to init() in a static field. getContext() returns null until init()
 * has run, so ToastUtils, SpUtils and BitmapUtils depend on init() being called first.
 */
package com.zenredor.commonlibrary;

import android.app.Application;
import android.content.Context;

/**
 * Entry point of the common library: the application hands itself in once, and the helpers reach
 * the context and the shared manager from here.
 */
public final class CommonLibrary {
    private static Application application;

    private CommonLibrary() {
    }

    public static void init(Application app) {
        application = app;
        // This registration is what fills ActivityStack.
        app.registerActivityLifecycleCallbacks(AppManager.getInstance().getActivityStack());
    }

    public static Context getContext() {
        return application;
    }

    public static AppManager getManager() {
        return AppManager.getInstance();
    }
}
