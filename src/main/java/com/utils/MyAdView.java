/*
 * Shows one promotional banner in a WebView that is 50 dp high and as wide as the screen.
 * Construction sets up the view and calls loadBanner at once. loadBanner checks connectivity,
 * fills an asset template with one row of the myBanner table chosen by preferences, and loads the
 * result as base64 data. Page JavaScript reaches the app through the "myad" interface. The view
 * starts hidden, and a failure to read preferences, the table or the row hides and destroys it.
 */
package com.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.ads.BannerWebViewClient;

import java.io.InputStream;
import java.util.Random;

public class MyAdView extends WebView {

    public Context context;

    public final void loadBanner() {
        try {
            Context main = getContext();
            // Defaults to true, so a connectivity check that throws still lets the banner load.
            // With no active network the method does nothing, and the view stays hidden as
            // setupWebView left it.
            boolean check_connection = true;
            try {
                ConnectivityManager cManager = (ConnectivityManager)main.getSystemService(Context.CONNECTIVITY_SERVICE);
                if(cManager.getActiveNetworkInfo() == null || !cManager.getActiveNetworkInfo().isConnectedOrConnecting())
                    check_connection = false;
            }
            catch (Exception e) {}

            if(check_connection)
            {
                String text = buildBannerHtml();
                if(text.equals(""))
                {
                    setVisibility(GONE);
                    return;
                }

                // Passing the page as base64 with the "base64" encoding keeps characters such as #
                // or % in the HTML from being read as URL syntax.
                super.loadData(Base64.encodeToString(text.getBytes(), Base64.DEFAULT), "text/html; charset=UTF-8", "base64");
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public MyAdView(Context context) {
        super(context);
        // context must be set before setupWebView runs, because it goes to the JavaScript
        // interface and, through loadBanner, to the preference and asset reads in buildBannerHtml.
        this.context = context;
        setupWebView();
    }

    public MyAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupWebView();
    }

    /**
     * Builds banner HTML from database items and template.
     */
    public final String buildBannerHtml() {
        // An empty result makes loadBanner hide the view instead of loading a page.
        String text = "";
        boolean RandomBanner = false;
        int BannerId = 0;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            BannerId = prefs.getInt("BannerId", 0);
            RandomBanner = prefs.getInt("RandomBanner", 0) == 1;
        } catch (Exception e) {
            setVisibility(GONE);
            this.destroy();
            return text;
        }

        try {
            String templateHtml = "";
            try {
                InputStream is = context.getAssets().open("d.ttf");
                // The buffer is sized from available() and filled by one read. If the asset cannot
                // be read, the template stays empty, and filling an empty template gives an empty
                // banner.
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                templateHtml = new String(buffer);
            } catch (Exception e) {}
            text = templateHtml;

            try {
                Cursor cur = MyApplication.database.rawQuery("select * from myBanner ORDER BY id", null);

                if (!cur.moveToFirst()) {
                    // no banners stored: nothing to show
                    text = "";
                    cur.close();
                    return text;
                }
                // Rows are ordered by id, and the stored BannerId wraps around the row count: with
                // BannerId 7 and three rows the index is 1, the second row. When RandomBanner is
                // 1, the index is drawn uniformly from 0 to count minus one instead.
                int index = BannerId % cur.getCount();
                if (RandomBanner) index = new Random().nextInt(cur.getCount());
                cur.moveToPosition(index);

                String pn = cur.getString(cur.getColumnIndex("pn"));
                String imgUrl = cur.getString(cur.getColumnIndex("imgUrl"));
                String pn_ = cur.getString(cur.getColumnIndex("pn_"));
                String pn_check = cur.getString(cur.getColumnIndex("pn_check"));

                // The placeholders are quoted tokens, and 'pn' is matched with its closing quote,
                // so it leaves 'pn_' and 'pn_check' alone. Values are escaped for a JavaScript
                // string, and the image URL is HTML-encoded.
                text = text.replace("'pn'", "'" + jsStringContent(pn) + "'");
                text = text.replace("banner.gif", TextUtils.htmlEncode(imgUrl));
                text = text.replace("'pn_'", "'" + jsStringContent(pn_) + "'");
                text = text.replace("'pn_check'", "'" + jsStringContent(pn_check) + "'");

                cur.close();
            } catch (Exception e) {
                text = "";
                setVisibility(GONE);
                this.destroy();
            }
        } catch (Exception e) {
            setVisibility(GONE);
            this.destroy();
        }
        return text;
    }

    private static String jsStringContent(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '_')
                sb.append(c);
            else
                sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    /**
     * Configures the WebView (scrollbars, cache, settings).
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void setupWebView() {
        try {
            clearCache(false);
            setFocusable(false);
            setFocusableInTouchMode(false);
            // Nothing in this class makes the view visible again.
            setVisibility(GONE);
            setVerticalScrollBarEnabled(false);
            setHorizontalScrollBarEnabled(false);

            getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            getSettings().setUserAgentString("myad");
            getSettings().setSupportZoom(false);
            getSettings().setBuiltInZoomControls(false);

            getSettings().setJavaScriptEnabled(true);
            addJavascriptInterface(new MyJavascriptInterfaceImpl(context), "myad");
            setWebViewClient(new BannerWebViewClient(this));

            loadBanner();
        } catch (Exception e) {}
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            ViewGroup.LayoutParams params = getLayoutParams();
            float density = getContext().getResources().getDisplayMetrics().density;
            // The height is 50 dp in pixels, truncated: at density 2.625 that is 131 px. A missing
            // layout params object throws, the exception is ignored, and the size is left
            // unchanged.
            int pixelHeight = (int) (50 * density);
            params.width = getContext().getResources().getDisplayMetrics().widthPixels;
            params.height = pixelHeight;
            setMeasuredDimension(params.width, params.height);
            setLayoutParams(params);
        } catch (Exception e) {}
    }
}//end of class
