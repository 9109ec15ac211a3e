/*
 * Runs in the background to apply a stored base64 settings document. doInBackground decodes it
 * from the mainStr preference, or from mainStrkey when that is set, and saves its decoded
 * ad_content and its lang. It then either fetches ISP data or loads server lists, depending on the
 * region check. Finally it parses ad_content to refresh promotion preferences through updatePref
 * and to rebuild the myBanner table read by MyAdView and the myInterstitial table.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import app.ads.IspInfoFetcher;
import app.ads.InterstitialManager;
import app.ads.PromoHelper;
import app.ads.ServerListLoader;
import app.ads.ServerListManager;
import app.ads.VpnServerLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySetting extends AsyncTask {
    public Context context;
    public SharedPreferences prefs ;

    public MySetting(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Updates a preference and returns whether the value changed.
     */
    public final boolean updatePref(JSONObject json, String key, boolean isString) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        boolean equal=false;
        try {
            if(isString)
            {
                // Defaults are looked up by reflection on the InterstitialManager field named key.
                // A missing field throws and leaves equal false.
                final String defaultValue=InterstitialManager.class.getField(key).toString();
                final String storedValue=pre.getString(key,defaultValue);
                equal= storedValue.equals(json.getString(key));
            }
            else {
                int defaultValue=InterstitialManager.class.getField(key).getInt(new InterstitialManager());
                int storedValue=pre.getInt(key,defaultValue);
                equal=storedValue == json.getInt(key);
            }
        } catch (Exception e) { e.printStackTrace(); }
        // The JSON value is written even when it is equal. Ints are parsed from the string form,
        // so 5 and "5" both store 5. A missing key or a null json throws and writes nothing.
        try {
            if (isString)
                pre.edit().putString(key, json.getString(key)).commit();
            else
                pre.edit().putInt(key, Integer.parseInt(json.getString(key))).commit();
        } catch (Exception e) { }
        return equal;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        String mainStr="";

        try {
            mainStr = prefs.getString("mainStr", "");
            mainStr=mainStr.trim();
            if(!mainStr.equals(""))
                mainStr = new String(android.util.Base64.decode(mainStr.trim(), android.util.Base64.DEFAULT), "UTF-8").trim();

            final String mainStr2=prefs.getString("mainStrkey", "");
            // A non-empty mainStrkey replaces whatever mainStr decoded to.
            if(!mainStr2.equals("")) {
                mainStr=mainStr2.trim();
                mainStr = new String(android.util.Base64.decode(mainStr.trim(), android.util.Base64.DEFAULT), "UTF-8").trim();
            }
        } catch (Exception e) {}

        try {
            JSONObject jsonSetting1 = null;
            // With no settings text, jsonSetting1 stays null and the next line throws, so the
            // previously saved ad_content and lang are kept.
            if(!mainStr.equals("")) jsonSetting1 = new JSONObject(mainStr);
            String data= jsonSetting1.getString("ad_content");

            data = new String(android.util.Base64.decode(data.trim(), android.util.Base64.DEFAULT), "UTF-8").trim();
            prefs.edit().putString("ad_content", data).commit();

        } catch (Exception ex) {}
        
        try {
            JSONObject jsonSetting1 = null;
            if(!mainStr.equals("")) jsonSetting1 = new JSONObject(mainStr);
            String lang=jsonSetting1.getString("lang").trim();
            prefs.edit().putString("lang", lang).commit();
        } catch (Exception ignored) {}

        try {
            if(PromoHelper.isTargetRegion())
                new IspInfoFetcher(context).fetchIspInfo();
            else {
                try {
                    int fileCount=new VpnServerLoader(context).loadServers();

                    // Each loader gets the running total as its starting offset. With 5 and then 3
                    // servers, tab1_count becomes 8, and 4 more from ServerListLoader make
                    // fileCount 12. A total of zero leaves the preference unchanged.
                    fileCount+= (new ServerListManager(context)).loadServers(fileCount);
                    if(fileCount!=0)
                        prefs.edit().putInt("tab1_count", fileCount).commit();

                    fileCount+=(new ServerListLoader(context)).loadServerList(fileCount);

                    if(fileCount!=0)
                        prefs.edit().putInt("fileCount", fileCount).commit();
                }
                catch (Exception ignored) { }
            }
        }
        catch (Exception e) { e.printStackTrace(); }

        //ad_content
        String ad_content=prefs.getString("ad_content", "");
        JSONObject jsonSetting=null;
        try {
            // Invalid ad_content leaves jsonSetting null. Every updatePref below then writes
            // nothing, and both table sections stop right after emptying their table.
            jsonSetting=new JSONObject(ad_content.trim());
        } catch(Exception e) { }

        try {
            updatePref(jsonSetting, "V_",true);
            updatePref(jsonSetting, "V_pn_",true);
            updatePref(jsonSetting, "V_pn_check",true);
            updatePref(jsonSetting, "V_force",false);
            updatePref(jsonSetting, "V_again",false);
        } catch (Exception e) {}

        //------------------------------------------------------------Banner
        try {
            updatePref(jsonSetting, "RandomBanner",false);
            // The table is emptied before the array is read, so ad_content without myBanner leaves
            // no banners and MyAdView hides itself. A bad entry ends the loop but keeps the rows
            // already inserted.
            MyApplication.database.execSQL("DELETE from myBanner;");
            JSONArray array = jsonSetting.getJSONArray("myBanner");
            for(int i=0;i<array.length();i++) {
                JSONObject j=array.getJSONObject(i);
                String id=j.getString("id");
                String pn=j.getString("pn");
                String imgUrl=j.getString("imgUrl");
                String pn_=j.getString("pn_");
                String pn_check=j.getString("pn_check");
                // Only entries whose package passes isNotInstalledFromLink are stored. The five
                // values bind in the table's column order.
                if(PromoHelper.isNotInstalledFromLink(context,pn))
                    MyApplication.database.execSQL("INSERT INTO myBanner VALUES(?,?,?,?,?);", new Object[]{id, pn, imgUrl, pn_, pn_check});
            }
        } catch (Exception e) {}

        //-------------------------------------------------------------Interstitial
        try {
            updatePref(jsonSetting, "NumInterstitial",false);
            updatePref(jsonSetting, "RandomInterstitial",false);
            // This is the same rebuild as for banners, with nine values per row that add the
            // dialog title, text and button labels.
            MyApplication.database.execSQL("DELETE from myInterstitial;");
            JSONArray array = jsonSetting.getJSONArray("myInterstitial");
            for(int i=0;i<array.length();i++) {
                JSONObject j=array.getJSONObject(i);
                String id=j.getString("id");
                String pn=j.getString("pn");
                String imgUrl=j.getString("imgUrl");
                String pn_=j.getString("pn_");
                String pn_check=j.getString("pn_check");
                String title=j.getString("title");
                String content=j.getString("content");
                String btnOK=j.getString("btnOK");
                String btnCancel=j.getString("btnCancel");
                if(PromoHelper.isNotInstalledFromLink(context,pn))
                    MyApplication.database.execSQL("INSERT INTO myInterstitial VALUES(?,?,?,?,?,?,?,?,?);", new Object[]{id, pn, imgUrl, pn_, pn_check, title, content, btnOK, btnCancel});
            }
        } catch (Exception e) {}

        return "ok";
    }
}
