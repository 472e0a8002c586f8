// Stand-in for the Getui push SDK (com.igexin.sdk): PushManager. No push is done; it only starts
// the app's push service and intent service so they run as they would with the SDK.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static PushManager instance;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context, Class<?> userServiceClass) {
        context.startService(new Intent(context, userServiceClass));
    }

    public void registerPushIntentService(Context context, Class<?> userIntentServiceClass) {
        context.startService(new Intent(context, userIntentServiceClass));
    }
}
