// Stand-in for the OpenVPN for Android start helper: hands the config to OpenVPNService.
package de.blinkt.openvpn;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import de.blinkt.openvpn.core.OpenVPNService;

public class OpenVpnApi {

    public static void startVpn(Context context, String inlineConfig, String sCountry, String userName,
            String pw) throws RemoteException {
        if (inlineConfig == null || inlineConfig.isBlank()) {
            throw new RemoteException("config is empty");
        }
        context.startService(new Intent(context, OpenVPNService.class)
                .putExtra("config", inlineConfig)
                .putExtra("country", sCountry)
                .putExtra("user", userName)
                .putExtra("pass", pw));
    }
}
