// Stand-in for the v2rayNG messaging helper: in-process broadcasts between UI and service.
package com.v2ray.ang.util;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;

public final class MessageUtil {

    public static final MessageUtil INSTANCE = new MessageUtil();

    public static final String ACTION_SERVICE = "com.v2ray.ang.action.service";
    public static final String ACTION_ACTIVITY = "com.v2ray.ang.action.activity";
    public static final String EXTRA_KEY = "key";
    public static final String EXTRA_CONTENT = "content";

    public static final int MSG_STATE_STOP = 4;
    public static final int MSG_MEASURE_DELAY = 6;
    public static final int MSG_MEASURE_DELAY_SUCCESS = 61;

    private MessageUtil() {
    }

    public void sendMsg2Service(Context context, int what, Serializable content) {
        sendMsg(context, ACTION_SERVICE, what, content);
    }

    public void sendMsg2UI(Context context, int what, Serializable content) {
        sendMsg(context, ACTION_ACTIVITY, what, content);
    }

    private void sendMsg(Context context, String action, int what, Serializable content) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_KEY, what);
        intent.putExtra(EXTRA_CONTENT, content);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
