// Stand-in for the OpenVPN for Android management thread: only stopping is provided.
package de.blinkt.openvpn.core;

public class OpenVPNThread {

    public static void stopVpn() {
        OpenVPNService service = OpenVPNService.getInstance();
        if (service != null) {
            service.stopSelf();
        }
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
    }
}
