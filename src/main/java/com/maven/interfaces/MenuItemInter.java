/*
 * Contract for handling an options item by its id and for turning multiselect mode on or off for a
 * fragment page.
 */
package com.maven.interfaces;

import android.support.v4.app.Fragment;

public interface MenuItemInter {
    void processOptionsItem(int itemId);
    void setMultiselectMode(boolean isActivate, boolean isSendMessage, Fragment page);
}
