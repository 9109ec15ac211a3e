/*
 * Registered by MyAdView under the JavaScript name "myad". Each onClick from the banner page
 * passes its three values to PromoHelper.openStoreLink with the stored context.
 */
package com.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;

import app.ads.PromoHelper;

public class MyJavascriptInterfaceImpl implements MyJavascriptInterface {
    private Context context;

    public MyJavascriptInterfaceImpl(Context mContext) {
       this.context = mContext;
    }

    @Override
    @JavascriptInterface
    public void onClick(String pn,String pn_, String pn_check) {
        PromoHelper.openStoreLink(context,pn,pn_,pn_check);
    }
}
