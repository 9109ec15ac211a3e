/*
 * Receives OpenVPN state changes and posts each one onto the UI thread, because it updates the
 * current HomeFragment's views. LEVEL_CONNECTED and LEVEL_NOTCONNECTED each map to their own view.
 * Every other level is shown as connecting.
 */
package callbacks;

import android.content.Intent;

import com.app.vpn.MainActivity2;
import com.app.vpn.MidActivity;
import com.app.vpn.ui.home.HomeFragment;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

/** Shows the OpenVPN states on the home screen; a requested connection that is up opens MidActivity. */
public final class VpnStateListener implements VpnStatus.StateListener {
    public final MainActivity2 activity;

    public VpnStateListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void updateState(String state, String logmessage, int localizedResId, final ConnectionStatus level, Intent intent) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HomeFragment home = HomeFragment.current;
                if (level == ConnectionStatus.LEVEL_CONNECTED) {
                    home.showConnected();
                    // The flag is cleared before MidActivity opens, so repeated connected updates
                    // open it once per request.
                    if (home.connectRequested) {
                        home.connectRequested = false;
                        activity.startActivity(new Intent(activity, MidActivity.class));
                    }
                } else if (level == ConnectionStatus.LEVEL_NOTCONNECTED) {
                    home.showDisconnected();
                } else {
                    home.showConnecting();
                }
            }
        });
    }
}
