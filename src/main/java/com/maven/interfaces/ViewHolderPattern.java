/*
 * Lets a view holder expose its image view and the album id it shows.
 */
package com.maven.interfaces;

import android.widget.ImageView;

public interface ViewHolderPattern {
    ImageView getImageView();
    long getAlbumId();
}
