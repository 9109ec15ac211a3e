package app.ads;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.utils.MyActivity;
import com.utils.MyApplication;
import com.v2ray.ang.R;

import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

/**
 * Promotion, store-link and device checks shared by the screens, the banner and the push service.
 */
public final class PromoHelper {

  /** The app is in its target region when the device language is the stored "lang" setting. */
  public static boolean isTargetRegion() {
    // Compares language codes only, ignoring case; with lang unset the empty default matches only
    // a locale without a language.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
    return prefs.getString("lang", "").equalsIgnoreCase(Locale.getDefault().getLanguage());
  }

  public static boolean isVpnRunning(Context context) {
    try {
      // Any network counts, not only the active one; a failing lookup reads as no VPN.
      ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      for (Network network : manager.getAllNetworks()) {
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
        if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) return true;
      }
    } catch (Exception ignored) {
    }
    return false;
  }

  /** True when Xposed or Substrate is loaded in this process. */
  public static boolean hasHookFramework() {
    for (String name : new String[]{"de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS"}) {
      try {
        // Passing false loads the class without running its static code; only the system class
        // loader is searched.
        Class.forName(name, false, ClassLoader.getSystemClassLoader());
        return true;
      } catch (Throwable ignored) {
      }
    }
    return false;
  }

  public static ActivityManager.RunningServiceInfo findRunningService(Class<?> serviceClass, Context context) {
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Integer.MAX_VALUE asks for every running service the platform reports; newer Android reports
    // only the app's own services.
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (serviceClass.getName().equals(service.service.getClassName())) return service;
    }
    return null;
  }

  /** The package that pn names: a package name, or the id= of a store link. */
  public static String packageOf(String pn) {
    // Example: a link ending in details?id=com.x.y&hl=en yields com.x.y; text without id= is used
    // whole, trimmed.
    int id = pn.indexOf("id=");
    return id < 0 ? pn.trim() : pn.substring(id + 3).split("&")[0].trim();
  }

  /**
   * True when the package is not installed; pn may be a store link, reduced to its package by
   * packageOf.
   */
  public static boolean isNotInstalledFromLink(Context context, String pn) {
    try {
      context.getPackageManager().getPackageInfo(packageOf(pn), 0);
      return false;
    } catch (PackageManager.NameNotFoundException e) {
      return true;
    }
  }

  /**
   * Opens pn (a package name as its store page, or a full link) in a new task; with no app for it,
   * the store's web page. pn_ names the app that should open the link (a store's package): it is
   * used only when pn_check is "1" and that app is installed.
   */
  public static void openStoreLink(Context context, String pn, String pn_, String pn_check) {
    // A plain package name becomes a market: link; anything with a scheme is used as given.
    String link = pn.contains("://") ? pn : "market://details?id=" + pn;
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // If the forced app can't handle the link, the start throws and the web page below is opened
    // instead.
    if ("1".equals(pn_check) && !isNotInstalledFromLink(context, pn_)) intent.setPackage(pn_);
    try {
      context.startActivity(intent);
    } catch (android.content.ActivityNotFoundException e) {
      // Also reached when no store app is installed; an exception from this second start reaches
      // the caller.
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageOf(pn)))
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
  }

  /**
   * type tells MyActivity how to treat the extras: 1 for a notification tap, 2 for an
   * interstitial.
   */
  public static Intent promoIntent(Context context, String type, String pn, String pn_, String pn_check) {
    return new Intent(context, MyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .putExtra("type", type).putExtra("pn", pn).putExtra("pn_", pn_).putExtra("pn_check", pn_check);
  }

  /**
   * Shows the app's own interstitial: the next myInterstitial row (or a random one when
   * RandomInterstitial is 1) in MyActivity; nothing when the table is empty.
   */
  public static void showNextInterstitial(Activity activity) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    // A running counter taken modulo the row count, so rows cycle in id order even when the table
    // changes size.
    int interstitialId = prefs.getInt("InterstitialId", 0);
    Cursor cur = MyApplication.database.rawQuery("select * from myInterstitial ORDER BY id", null);
    try {
      // An empty table shows nothing and leaves the counter unchanged.
      if (!cur.moveToFirst()) return;
      // Example: counter 7 over 3 rows shows the row at position 1.
      int index = interstitialId % cur.getCount();
      // In random mode the counter still advances but does not pick the row.
      if (prefs.getInt("RandomInterstitial", 0) == 1) index = new Random().nextInt(cur.getCount());
      cur.moveToPosition(index);
      Intent intent = promoIntent(activity, "2", cur.getString(cur.getColumnIndex("pn")),
          cur.getString(cur.getColumnIndex("pn_")), cur.getString(cur.getColumnIndex("pn_check")));
      for (String column : new String[]{"title", "content", "imgUrl", "btnOK", "btnCancel"}) {
        intent.putExtra(column, cur.getString(cur.getColumnIndex(column)));
      }
      // Committed before the start, so a failed start still moves on to the next row.
      prefs.edit().putInt("InterstitialId", interstitialId + 1).commit();
      activity.startActivity(intent);
    } finally {
      // The cursor is closed on every path, including the empty-table return.
      cur.close();
    }
  }

  /** Posts the payload's title and content; a tap opens the store link through MyActivity type 1. */
  public static void showNotification(Context context, String adPayload, String pn, String pn_, String pn_check) throws Exception {
    // A payload that is not JSON throws before anything is posted; a missing title or content
    // shows as empty.
    JSONObject notification = new JSONObject(adPayload);
    // The same pn gives the same request code and notification id, so a later promotion for it
    // replaces both the intent extras and the shown notification.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, pn.hashCode(),
        promoIntent(context, "1", pn, pn_, pn_check), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Channels exist only from Android 8; creating the same id again just updates it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      manager.createNotificationChannel(new NotificationChannel("promo", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
    }
    manager.notify(pn.hashCode(), new NotificationCompat.Builder(context, "promo")
        .setSmallIcon(R.drawable.ic_notify)
        .setContentTitle(notification.optString("title"))
        .setContentText(notification.optString("content"))
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)
        .build());
  }

  /** Shows the payload as the app's own interstitial (MyActivity type 2). */
  public static void showInterstitialDialog(Context context, String adPayload, String pn, String pn_, String pn_check) throws Exception {
    // Missing keys become empty strings rather than failing; only a payload that is not JSON
    // throws.
    JSONObject ad = new JSONObject(adPayload);
    Intent intent = promoIntent(context, "2", pn, pn_, pn_check);
    for (String key : new String[]{"title", "content", "imgUrl", "btnOK", "btnCancel"}) {
      intent.putExtra(key, ad.optString(key));
    }
    context.startActivity(intent);
  }
}
