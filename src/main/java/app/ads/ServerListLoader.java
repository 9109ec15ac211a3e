package app.ads;

import android.content.Context;

/** Loads the global server list, from the address of the stored setting "bke21". */
public final class ServerListLoader {
  public final Context context;

  public ServerListLoader(Context context) {
    this.context = context;
  }

  public final int loadServerList(int offset) {
    // Servers are stored from offset on, after those already held below it.
    return VpnServerLoader.storeServers(context, "bke21", offset);
  }
}
