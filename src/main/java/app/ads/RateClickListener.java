package app.ads;

import android.app.Activity;
import android.content.DialogInterface;

public final class RateClickListener implements DialogInterface.OnClickListener {
  public final Activity activity;
  public final String code;
  public final String title;
  public final String text;

  public RateClickListener(Activity activity, String code, String title, String text) {
    this.activity = activity;
    this.code = code;
    this.title = title;
    this.text = text;
  }

  @Override
  public final void onClick(DialogInterface dialog, int i) {
    String storeUrl = "market://details?id=" + activity.getPackageName();
    String packageName = code.startsWith("p_") ? code.substring(2) : storeUrl;
    PromoHelper.openStoreLink(activity, packageName, title, text);
    activity.finish();
  }
}
