/*
 * Shows lyrics that the caller passes as intent extras, one centered row per line, under a header
 * with the artist (or album) and the title. onCreate reads the extras and binds the views. Each
 * onResume sets immersive or default window mode and picks the skin package from preferences. It
 * reapplies skin resources only when that package changed, then rebuilds the lyric rows so they
 * take the skin's lyric color. OK and Cancel both close the screen with a matching result code.
 */
package com.maven.etc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.maven.blueplayer.R;
import com.maven.list.MusicUtils;

import java.util.ArrayList;

public class alsongLyricViewActivty extends Activity{
    private String title = null;
    private String artist = null;
    private String album = null;
    private ArrayList<String> text = null;
    private float [] time = null;

    private TextView tv_lyricview_artist = null;
    private TextView tv_lyricview_title = null;
    private ScrollView sv_lyrics_view = null;
    private TextView tv_lyrics_view = null;
    private Button btn_ok = null;
    private Button btn_cancel = null;
    private LinearLayout ll_lyrics_view = null;
    private TextView[] tvLyricArray = null;

    SharedPreferences sp = null;
    /**
     * Static, so it holds the last skin package resolved by any instance; the skin lookups read it
     * rather than a parameter.
     */
    public static String SKIN_Package;
    private String nowSkin = null;
    /**
     * Skin package applied on the previous resume; it is null at first, so the first resume always
     * applies the skin.
     */
    private String beforeSkin = null;

    private Resources resource;
    private boolean check_setskin = false;

    LinearLayout llLyricView_top = null;
    /**
     * Text color for lyric rows, taken from the skin's lyric_view_text_color; stays 0 when the
     * skin has none.
     */
    private int lyricColor = 0;

    LinearLayout ll_btn = null;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.alsong_lyric_view);

    sp = PreferenceManager.getDefaultSharedPreferences(this);
    Intent i = getIntent();
    title = i.getStringExtra("dataTitle");
    artist = i.getStringExtra("dataArtist");
    album =i.getStringExtra("dataAlbum");
    text = i.getStringArrayListExtra("alLyricsText");
    time= i.getFloatArrayExtra("alLyricsTime");

    findviews();

    // Without an artist extra, the header falls back to the album name.
    if(artist == null){
        tv_lyricview_artist.setText(album);
    }else{
        tv_lyricview_artist.setText(artist);
    }

    tv_lyricview_title.setText(title);

    btn_ok.setOnClickListener(ocl);
    btn_cancel.setOnClickListener(ocl);
}

@Override
protected void onResume() {
    super.onResume();

    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    boolean isImmersiveSelected = sp.getBoolean("use_immersive", false);

    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
        View decorView = getWindow().getDecorView();
        if (isImmersiveSelected) {
            MusicUtils.setUIImmersiveMode(decorView);
        } else {
            MusicUtils.setUIDefaultMode(decorView);
        }
    }

    SKIN_Package = sp.getString("skin_select", getPackageName());

    // A saved skin package that is no longer installed falls back to the activity's own package,
    // which is also the default.
    if (!checkSkin(SKIN_Package))
        SKIN_Package = getPackageName();

    nowSkin = SKIN_Package;

    // setSkin has to run before setLyric below, because it sets lyricColor, which the new rows
    // read.
    if(!nowSkin.equals(beforeSkin))
        setSkin();

    beforeSkin = nowSkin;

    // Runs on every resume; setLyric replaces the rows an earlier resume added.
    setLyric();
}

private void setSkin(){
    Context c = alsongLyricViewActivty.this;
    try {
        // If the package can't be opened, c stays this activity, so resource becomes the
        // activity's own resources.
        c = c.createPackageContext(SKIN_Package, Context.CONTEXT_IGNORE_SECURITY);
    } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
    }
    // resource must be set here before getSkinColor or getSkinDrawable is called.
    resource = c.getResources();

    check_setskin = true;

    Drawable d = null;
    int IDColor = 0;

    // Each skin value is applied only when the skin defines it; otherwise the layout's own look
    // stays.
    d = getSkinDrawable("popup_bg_top");
    if(d!=null)
        llLyricView_top.setBackgroundDrawable(d);

    IDColor = getSkinColor("TV_timer_minute_color");
    if(IDColor!=0){
        tv_lyrics_view.setTextColor(IDColor);
    }

    IDColor = getSkinColor("lyric_search_list_bg");
    if(IDColor!=0){
        sv_lyrics_view.setBackgroundColor(IDColor);
    }

    IDColor = getSkinColor("lyric_view_title_color");
    if(IDColor!=0){
        tv_lyricview_title.setTextColor(IDColor);
    }

    //btn drawable
    d=getSkinDrawable("selector_lyric_search_btn_bg");
    if(d!=null){
        btn_cancel.setBackgroundDrawable(d);
        btn_ok.setBackgroundDrawable(d);
    }
    //btn color
    IDColor = getSkinColor("TV_timer_minute_color");
    if(IDColor!=0){
        btn_cancel.setTextColor(IDColor);
        btn_ok.setTextColor(IDColor);
    }


    IDColor = getSkinColor("lyric_view_btn_bg");
    if(IDColor!=0){
        ll_btn.setBackgroundColor(IDColor);
    }
    IDColor = getSkinColor("lyric_view_text_color");
    if(IDColor!=0){
        lyricColor = IDColor;
    }
}

/**
 * Looks up a color by name in SKIN_Package and returns its value, or 0 when absent; callers treat
 * 0 as not defined, so a skin color whose value is 0 is skipped as well.
 */
private int getSkinColor(String resourceName) {
    int colorId = 0;

    colorId = resource.getIdentifier(resourceName, "color", SKIN_Package);
    if (colorId != 0)
        return resource.getColor(colorId);
    return 0;
}

/**
 * Same lookup for a drawable, returning null when the skin has no resource of that name.
 */
private Drawable getSkinDrawable(String resourceName){
    int drawableId =0;

    drawableId = resource.getIdentifier(resourceName, "drawable", SKIN_Package);
    if (drawableId != 0)
        return resource.getDrawable(drawableId);
    return null;
}

/**
 * True only if the package manager knows the package; NameNotFoundException is the not-installed
 * signal.
 */
private boolean checkSkin(String SKIN_Package) {
    boolean findSkin = false;

    try {
        getPackageManager().getApplicationInfo(SKIN_Package, 0);
        findSkin = true;
    } catch (PackageManager.NameNotFoundException e) {
    }

    return findSkin;
}

/**
 * Builds one row per lyric line, then a blank spacer and a credit line, all in lyricColor at size
 * 15. For example, 3 lines give an array of 5: rows 0 to 2 are lyrics, row 3 is the spacer and row
 * 4 is the credit.
 */
private void setLyric(){
    // Only rows this method created are removed; other children of ll_lyrics_view from the layout
    // stay.
    if (tvLyricArray != null)
        for (TextView row : tvLyricArray)
            ll_lyrics_view.removeView(row);
    int lyricsSize = text.size();

    tvLyricArray = new TextView[lyricsSize+2];

    for(int i = 0 ; i < lyricsSize ; i++){
        tvLyricArray[i] = new TextView(this);
        tvLyricArray[i].setGravity(Gravity.CENTER);
        tvLyricArray[i].setText(text.get(i));
        tvLyricArray[i].setTextColor(lyricColor);
        tvLyricArray[i].setTextSize(15);

        ll_lyrics_view.addView(tvLyricArray[i]);
    }

    tvLyricArray[lyricsSize] = new TextView(this);
    tvLyricArray[lyricsSize].setGravity(Gravity.CENTER);
    tvLyricArray[lyricsSize].setText("  ");
    tvLyricArray[lyricsSize].setTextColor(lyricColor);
    tvLyricArray[lyricsSize].setTextSize(15);
    ll_lyrics_view.addView(tvLyricArray[lyricsSize]);

    tvLyricArray[lyricsSize+1] = new TextView(this);
    tvLyricArray[lyricsSize+1].setGravity(Gravity.CENTER);
    tvLyricArray[lyricsSize+1].setText("Provided By Alsong");
    tvLyricArray[lyricsSize+1].setTextColor(lyricColor);
    tvLyricArray[lyricsSize+1].setTextSize(15);
    ll_lyrics_view.addView(tvLyricArray[lyricsSize+1]);
}

/**
 * Shared by both buttons; the result code tells the caller which one closed the screen, and other
 * ids are ignored.
 */
private View.OnClickListener ocl = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
        switch(v.getId()) {

            case R.id.btn_ok:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.btn_cancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
        }
    }
};

/**
 * Must run after setContentView; onCreate, setSkin and setLyric all use these fields.
 */
private void findviews() {
    tv_lyricview_artist = (TextView)findViewById(R.id.tv_lyricview_artist);
    tv_lyricview_title = (TextView)findViewById(R.id.tv_lyricview_title);
    sv_lyrics_view = (ScrollView)findViewById(R.id.sv_lyrics_view);
    tv_lyrics_view = (TextView)findViewById(R.id.tv_lyrics_view);
    btn_ok = (Button)findViewById(R.id.btn_ok);
    btn_cancel = (Button)findViewById(R.id.btn_cancel);
    ll_lyrics_view = (LinearLayout)findViewById(R.id.ll_lyrics_view);
    llLyricView_top = (LinearLayout)findViewById(R.id.llLyricView_top);
    ll_btn = (LinearLayout)findViewById(R.id.ll_btn);
}


}
