/*
 * Constants shared by implementers: a category-change action string, drawer section codes 3 to 6
 * and page indices 0 to 2.
 */
package com.maven.interfaces;

public interface CategoryInter {
    String ACTION_CATEGORY_CHANGED = "action.category.changed";

    int DRAWER_LIB = 3;
    int DRAWER_FOLDER = 4;
    int DRAWER_PLAYLIST = 5;
    int DRAWER_CONTROLLER = 6;

    int PAGE_SONG = 0;
    int PAGE_ALBUM = 1;
    int PAGE_ARTIST = 2;
}
