// Stand-in for the v2rayNG main view model: server list cache and delay-test results.
package com.v2ray.ang.viewmodel;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.v2ray.ang.util.MessageUtil;
import com.v2ray.ang.util.MmkvManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MainViewModel extends AndroidViewModel {

    private final List<String> serversCache = new ArrayList<>();
    private final MutableLiveData<String> updateTestResultAction = new MutableLiveData<>();
    private BroadcastReceiver receiver;

    public MainViewModel(Application application) {
        super(application);
    }

    public List<String> getServersCache() {
        return serversCache;
    }

    public MutableLiveData<String> getUpdateTestResultAction() {
        return updateTestResultAction;
    }

    public void reloadServerList() {
        serversCache.clear();
        serversCache.addAll(MmkvManager.INSTANCE.decodeServerList());
    }

    /** Stores the text when it parses as a JSON object; returns whether it was stored. */
    public boolean appendCustomConfigServer(String json) {
        if (json == null) {
            return false;
        }
        try {
            new JSONObject(json);
        } catch (JSONException e) {
            return false;
        }
        MmkvManager.INSTANCE.encodeServerConfig(json);
        reloadServerList();
        return true;
    }

    public void startListenBroadcast() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int what = intent.getIntExtra(MessageUtil.EXTRA_KEY, 0);
                if (what == MessageUtil.MSG_MEASURE_DELAY_SUCCESS) {
                    Serializable content = intent.getSerializableExtra(MessageUtil.EXTRA_CONTENT);
                    updateTestResultAction.setValue(content == null ? null : content.toString());
                }
            }
        };
        LocalBroadcastManager.getInstance(getApplication())
                .registerReceiver(receiver, new IntentFilter(MessageUtil.ACTION_ACTIVITY));
    }

    public void testCurrentServerRealPing() {
        MessageUtil.INSTANCE.sendMsg2Service(getApplication(), MessageUtil.MSG_MEASURE_DELAY, "");
    }

    @Override
    protected void onCleared() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(receiver);
            receiver = null;
        }
        super.onCleared();
    }
}
