/*
 * Carries the outcome of handling one CSS configuration: a FAIL, DROP or SUCCEED code, plus the
 * resulting OrderedRIPConfig and its name when there is one.
 */
package com.solvatro.DPP.Migrate.upgrade;

import com.solvatro.DPP.Migrate.parser.OrderedRIPConfig;

public class CSSResult {
    public static final int FAIL =              0x00000000;
    public static final int DROP =              0x00000001;
    public static final int SUCCEED =           0x00000002;
    
    /**
     * Starts as SUCCEED, but both constructors overwrite it; the one-argument form leaves css and
     * cssName null.
     */
    int result = SUCCEED;
    OrderedRIPConfig css = null;
    String cssName = null;
    
    public CSSResult(int result) {
        this.result = result;
        this.css = null;
    }
    
    public CSSResult(int result, OrderedRIPConfig css, String name) {
        this.result = result;
        this.css = css;
        this.cssName = name;
    }
}
