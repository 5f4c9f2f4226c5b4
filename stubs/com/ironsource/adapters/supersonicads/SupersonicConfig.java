// Stand-in for the IronSource SDK's Supersonic adapter settings.
package com.ironsource.adapters.supersonicads;

import android.util.Log;

public class SupersonicConfig {
    private static final SupersonicConfig configObj = new SupersonicConfig();

    public static SupersonicConfig getConfigObj() {
        return configObj;
    }

    /**
     * Only logs here; the SDK keeps the setting for its adapter.
     */
    public void setClientSideCallbacks(boolean clientSideCallbacks) {
        Log.d("SupersonicConfig", "setClientSideCallbacks " + clientSideCallbacks);
    }
}
