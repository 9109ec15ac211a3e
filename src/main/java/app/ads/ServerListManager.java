package app.ads;

import android.content.Context;

/** Loads the second server list, from the address of the stored setting "bke2". */
public final class ServerListManager {
  public final Context context;

  public ServerListManager(Context context) {
    this.context = context;
  }

  public final int loadServers(int offset) {
    // offset has to follow the servers already stored, or their entries are overwritten.
    return VpnServerLoader.storeServers(context, "bke2", offset);
  }
}
