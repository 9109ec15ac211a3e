/*
 * Handles a dialog button by opening a store link and then closing the activity.
 */
package app.ads;

import android.app.Activity;
import android.content.DialogInterface;

public final class RateClickListener implements DialogInterface.OnClickListener {
  public final Activity activity;
  public final String code;
  public final String pn_;
  public final String pn_check;

  public RateClickListener(Activity activity, String code, String pn_, String pn_check) {
    this.activity = activity;
    this.code = code;
    this.pn_ = pn_;
    this.pn_check = pn_check;
  }

  @Override
  public final void onClick(DialogInterface dialog, int i) {
    String storeUrl = "market://details?id=" + activity.getPackageName();
    // A code like "p_com.example.app" opens the package named after the prefix. Any other code
    // opens this app's own market URL. Both are passed to PromoHelper.openStoreLink with the pn_
    // values.
    String packageName = code.startsWith("p_") ? code.substring(2) : storeUrl;
    PromoHelper.openStoreLink(activity, packageName, pn_, pn_check);
    activity.finish();
  }
}
