/*
 * Snapshot of track metadata read once, in the constructor, from the extras of a broadcast intent;
 * the public fields are not refreshed afterwards.
 */
package com.maven.blueplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class MusicMetaData {
    public String title, artist, album;
    public long albumId;
    public Long id;
    public boolean isPlaying;
    public Uri albumart;
    public int playmode;
    public boolean shuffleMode;
    private Intent intent;
    
    public MusicMetaData(Intent intent) {
        this.intent = intent;
        
        setMetaData();
    }

    protected void setMetaData(){
        // The intent must carry extras. A missing key gives null for the strings and albumart, 0
        // for the longs and int, and false for the booleans. id is never null, because getLong
        // returns a primitive.
        Bundle extras = intent.getExtras();
        
        title = extras.getString("track");
        artist = extras.getString("artist");
        album = extras.getString("album");
        id = extras.getLong("id");
        isPlaying = extras.getBoolean("isPlaying");
        albumart = (Uri) extras.get("albumart");
        playmode = extras.getInt("playmode");
        shuffleMode = extras.getBoolean("shuffleMode");
        albumId = extras.getLong("albumId");
    }
}
