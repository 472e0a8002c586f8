/*
 * Eager process-wide singleton, built when the class loads, so every caller shares one ImageLoader
 * with its thread pool and one ActivityStack.
 */
package com.zenredor.commonlibrary;

import com.zenredor.commonlibrary.utils.image.ImageLoader;

/**
 * Holds the library's shared parts: the image loader and the stack of open activities.
 */
public final class AppManager {
    private static final AppManager INSTANCE = new AppManager();

    /**
     * Because there is one loader, every image load in the app shares its three worker threads.
     */
    private final ImageLoader imageLoader = new ImageLoader();
    private final ActivityStack activityStack = new ActivityStack();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public ActivityStack getActivityStack() {
        return activityStack;
    }
}
