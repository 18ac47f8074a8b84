/*
 * Carries the outcome of upgrading one CSS entry back to the caller: an integer code from the
 * constants below and, when the three-argument constructor is used, the replacement entry and the
 * key it belongs under.
 */
package com.solvatro.DPP.Migrate.upgrade;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;

/**
 * Class to provide information to Upgrade Application on how to handle the
 * incoming CSS entry.
 */
public class CSSResult {

    /** Add the CSS entry unchanged */
    public static final int FAIL   = 0;

    /** Do not add CSS entry */
    public static final int DROP   = 1;

    /** Upgrade of CSS entry succeeded */
    public static final int SUCCEED = 2;

    /** Change Flexo screen in CSS */
    public static final int FLEXO_SCREEN_CHANGE = 4;

    /** Warn the user of a possible Flexo screen incompatiblity */
    public static final int FLEXO_SCREEN_WARN   = 8;

    /** Outcome of the upgrade of the CSS entry */
    int result = SUCCEED;

    /** The modified CSS entry */
    OrderedRIPConfig css = null;

    /**
     * Key naming the CSS entry; stays null when only a result code is given.
     */
    String cssName = null;

    public CSSResult(int res) {
        result = res;
        css = null;
    }

    public CSSResult(int res, OrderedRIPConfig dict, String keyToCSS) {
        result = res;
        css = dict;
        cssName = keyToCSS;
    }
}
