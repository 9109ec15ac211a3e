// Stand-in for the OpenVPN for Android VPN service: the tunnel itself is a device, so this
// only reports the waiting state.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;

public class OpenVPNService extends VpnService {

    private static volatile OpenVPNService instance;

    /** The running service, or null when none is running. */
    public static OpenVPNService getInstance() {
        return instance;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;
        VpnStatus.updateStateString("WAIT", "", 0, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
