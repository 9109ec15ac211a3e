/*
 * Turns a pushed message into a promotion. The JSON in the my_fcm_array data field is parsed, and
 * if the promoted package passes the checks it is opened directly, shown as a notification or
 * shown as a dialog depending on type. The package name is then appended to the OldAds preference.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.ads.PromoHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class MyFcmService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage message) {
        try {
            // A message without my_fcm_array throws on toString, and that exception is ignored
            // here before the superclass call.
            handleAdPayload(MyFcmService.this, message.getData().get("my_fcm_array").toString());
        } catch (Exception ignored) {}
        super.onMessageReceived(message);
    }

    /**
     * Handle ad payload from FCM and decide how to display it.
     */
    public static void handleAdPayload(Context context, String adPayload) {
        String pnVal="";
        String pn_Val="";
        Boolean InApp = false;
        Boolean OldAd = false;
        String pn_checkVal = "1";
        String type = "0";
        try {
            // Fields are read in order, and the first missing one stops parsing, keeping the
            // defaults for it and every later field. For example, a payload without "type" leaves
            // type "0" and pn "", so nothing is shown.
            JSONObject notification  = new JSONObject(adPayload);
            InApp= notification.getString("InApp").equals("1") ;
            OldAd= notification.getString("oldAd").equals("1") ;
            type = notification.getString("type");
            pnVal = notification.getString("pn");
            pn_Val = notification.getString("pn_");
            pn_checkVal = notification.getString("pn_check");
        } catch (Exception ignored) { }
        boolean notInApp=!InApp;

        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
        String OldAds= prefs.getString("OldAds","");

        boolean notSeenBefore=true;
        // OldAds holds each recorded name followed by a line break, so only a whole name matches.
        if(OldAd && ("\n"+OldAds).contains("\n"+pnVal+"\n"))
            notSeenBefore=false;

        try {
            if(!pnVal.equals("") && PromoHelper.isNotInstalledFromLink(context,pnVal) && notInApp && notSeenBefore)
            {
                if (type.equals("0")) {
                    PromoHelper.openStoreLink(context,pnVal,pn_Val,pn_checkVal);
                }
                else if (type.equals("1")) {
                    PromoHelper.showNotification(context,adPayload,pnVal,pn_Val,pn_checkVal);
                }
                else if (type.equals("2")) {
                    PromoHelper.showInterstitialDialog(context,adPayload,pnVal,pn_Val,pn_checkVal);
                }

                // The name is recorded whether or not oldAd was set, so a later message with oldAd
                // 1 for the same package is skipped. An unknown type also records the name without
                // showing anything.
                prefs.edit().putString("OldAds",OldAds+pnVal+"\n").commit();
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }
}
