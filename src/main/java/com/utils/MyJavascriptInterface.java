package com.utils;

/** The banner page's bridge "myad": a click on the banner. */
public interface MyJavascriptInterface {
    /**
     * The three values have the meanings used in PromoHelper.
     */
    void onClick(String pn, String pn_, String pn_check);
}
