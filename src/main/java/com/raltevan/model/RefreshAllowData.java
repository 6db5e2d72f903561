/*
 * One int flag; nothing here sets it, so it defaults to 0.
 */
package com.raltevan.model;

public class RefreshAllowData {
    private int fld_screen_refresh_mobile;

    public int getFld_screen_refresh_mobile() {
        return fld_screen_refresh_mobile;
    }
}
