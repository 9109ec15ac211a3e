// Stand-in for the v2rayNG utility object; only stopping the VPN service is provided.
package com.v2ray.ang.util;

import android.content.Context;
import android.content.Intent;

import com.v2ray.ang.service.V2RayVpnService;

public final class Utils {

    public static final Utils INSTANCE = new Utils();

    private Utils() {
    }

    public void stopVService(Context context) {
        MessageUtil.INSTANCE.sendMsg2Service(context, MessageUtil.MSG_STATE_STOP, "");
        context.stopService(new Intent(context, V2RayVpnService.class));
    }
}
