// Stand-in for the Acp runtime-permission library (com.mylhyl:acp): Acp checks whether the app
// holds the asked permissions and reports granted or the denied list. It shows no request dialog.
package com.mylhyl.acp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Acp {
    private static Acp instance;
    private final Context context;

    private Acp(Context context) {
        this.context = context;
    }

    public static synchronized Acp getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new Acp(appContext);
        }
        return instance;
    }

    public void request(AcpOptions options, AcpListener listener) {
        List<String> denied = new ArrayList<String>();
        for (String permission : options.getPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }
}
