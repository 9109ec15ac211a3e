// Stand-in for the v2rayNG service manager: starts the VPN service for the selected server.
package com.v2ray.ang.service;

import android.content.Context;
import android.content.Intent;

import com.v2ray.ang.util.MmkvManager;

public final class V2RayServiceManager {

    public static final V2RayServiceManager INSTANCE = new V2RayServiceManager();

    private V2RayServiceManager() {
    }

    public void startV2Ray(Context context) {
        String guid = MmkvManager.INSTANCE.getSelectServer();
        if (guid == null) {
            return;
        }
        context.startService(new Intent(context, V2RayVpnService.class).putExtra("guid", guid));
    }
}
