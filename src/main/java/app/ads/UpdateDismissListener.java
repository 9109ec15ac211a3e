/*
 * Dismisses an update dialog from a button and synchronously saves showupdate as false in the
 * given preferences.
 */
package app.ads;

import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class UpdateDismissListener implements DialogInterface.OnClickListener {
  public final SharedPreferences prefs;

  public UpdateDismissListener(SharedPreferences prefs) {
    this.prefs = prefs;
  }

  @Override
  public final void onClick(DialogInterface dialog, int i) {
    dialog.dismiss();
    prefs.edit().putBoolean("showupdate", false).commit();
  }
}
