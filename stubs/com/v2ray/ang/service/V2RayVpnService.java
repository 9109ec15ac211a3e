// Stand-in for the v2rayNG VPN service: the tunnel itself is a device, so this only
// reacts to the stop message.
package com.v2ray.ang.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.v2ray.ang.util.MessageUtil;

public class V2RayVpnService extends VpnService {

    private BroadcastReceiver receiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent msg) {
                    int what = msg.getIntExtra(MessageUtil.EXTRA_KEY, 0);
                    if (what == MessageUtil.MSG_STATE_STOP) {
                        stopSelf();
                    }
                    // MSG_MEASURE_DELAY: the delay is measured by the device, which answers
                    // with MessageUtil.sendMsg2UI(..., MSG_MEASURE_DELAY_SUCCESS, ...).
                }
            };
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(receiver, new IntentFilter(MessageUtil.ACTION_SERVICE));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }
}
