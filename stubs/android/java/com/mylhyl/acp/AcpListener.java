// Stand-in for the Acp runtime-permission library (com.mylhyl:acp): AcpListener, told whether all
// asked permissions are held, or which are not.
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {
    void onGranted();

    void onDenied(List<String> permissions);
}
