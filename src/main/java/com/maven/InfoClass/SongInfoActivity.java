/*
 * Shows the details of one library song, chosen by the "songId" intent extra, on a screen with no
 * title bar. setTab1 reads that song's row from the media store, formats its duration and size,
 * and fills the info text views. setSkin then recolours those views from the chosen skin package's
 * resources, and the album art is drawn last, falling back to the skin's unknown-art drawable. The
 * order in onCreate matters: the views must be found and filled before setSkin colours them, and
 * setSkin must set the fallback drawable before setTab1AlbumArt uses it. The activity stays bound
 * to the playback service while open, and losing that connection closes the screen.
 */
package com.maven.InfoClass;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeIntents;
import com.maven.blueplayer.IPlaybackService;
import com.maven.blueplayer.R;
import com.maven.list.MusicUtils;

public class SongInfoActivity extends Activity implements ServiceConnection,View.OnClickListener{ 
	
	private WebView mWebView;
	
	LinearLayout song_info_top;
	ScrollView sv_song_info;
	TextView tvSongInfoSong;
	TextView tvSongInfoAlbum;
	TextView tvSongInfoArtist;
	TextView tvSongInfoFormat;
	TextView tvSongInfoDuration;
	TextView tvSongInfoSamplingRate;
	TextView tvSongInfoSize;
	TextView tvSongInfoBitrate;
	TextView tvSongInfoPath;
	TextView tvSongInfoChannel;
	TextView SongInfoAlbum;
	TextView SongInfoSong;
	TextView SongInfoArtist;
	TextView SongInfoDuration;
	TextView SongInfoFormat;
	TextView SongInfoSize;
	TextView SongInfoPath;
	TextView SongInfoBitrate;
	
	/**
	 * Playback service proxy, set when the bound connection arrives and null until then.
	 */
	IPlaybackService mPlaybackService;
	/**
	 * Token returned by bindToService, kept so onDestroy can unbind with it.
	 */
	MusicUtils.ServiceToken mToken;
	
	private Cursor mCursor = null;
	private ImageView infoAlbumArt;
	/**
	 * Album of the shown song, read from the cursor in setTab1 and used with mSongId to look up
	 * artwork.
	 */
	private long mAlbumId;
	private Bitmap bm; 
	
	private Button backButton;
	private Button forwardButton;
	
	private LayoutInflater mInflater;
	private TabWidget mTabWidget;
	
	/**
	 * Index of the visible tab; onCreate starts it at 0.
	 */
	private int currentTab;
	private LinearLayout sontInfoTab1;
	private LinearLayout tabContent1;
	private LinearLayout tabContent2;
	private TextView songInfoIndicator1;
	private TextView songInfoIndicator2;
	private TextView songInfoIndicator3;
	
	//Google Search
	private String searchURL;
	
	private RelativeLayout songInfoTab2;
	private ProgressBar pb;

	// skin 
	static public String SKIN_Package = null;
	/**
	 * Resources of the skin package, set by setSkin; the getSkin helpers and getColorSelector read
	 * from it, so they can only run after setSkin.
	 */
	private Resources resource = null;
	// skin - albumart
	private Drawable D_albumart_mp_unknown = null;

	/**
	 * Media store id of the song shown, taken from the intent extra.
	 */
	long mSongId;
	
	/**
	 * Columns read for the song; setTab1 looks each one up by name, so their order here does not
	 * matter.
	 */
	String[] songQuery = new String[] {
	            	MediaStore.Audio.Media._ID, 
					MediaStore.Audio.Media.TITLE, 
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media.ALBUM_ID,
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.MIME_TYPE,
					MediaStore.Audio.Media.SIZE
	    										};
	
	// Hide the system bars when immersive mode is selected
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference defaults to false, so immersive mode is off until the user turns it on.
		boolean isImmersiveSelected = sp.getBoolean("use_immersive", false);
		// The immersive flags are only applied above Jelly Bean MR2; older versions keep the
		// window as it is.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
			View decorView = getWindow().getDecorView();
			if(isImmersiveSelected) MusicUtils.setUIImmersiveMode(decorView);
			else MusicUtils.setUIDefaultMode(decorView);
		}
	}

    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	// Must come before setContentView, because Android rejects window feature requests once
    	// content has been set.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.song_information_main);
    	
		
    	mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	mTabWidget = (TabWidget) findViewById(R.id.songInfoButtonbar);
    	
    	//attach sontInfoTab1 layout to tabContent1.
    	sontInfoTab1 = (LinearLayout) mInflater.inflate(R.layout.song_information,null);
    	// Container in the main layout that receives the inflated info layout.
    	tabContent1 = (LinearLayout) findViewById(R.id.infoTab1);
        songInfoIndicator1 = (TextView) findViewById(R.id.songInfoTabHeader1);
    	// setTab1 looks up its views inside sontInfoTab1, so the layout must be inflated before
    	// this call.
    	setTab1();  		
    	// setTab1 closes the screen when the song is not in the library.
    	if (isFinishing())
    		return;
    	// The info layout is attached only after setTab1 succeeds, so a missing song never reaches
    	// this point.
    	tabContent1.addView(sontInfoTab1);
    	
    	mTabWidget.setCurrentTab(0);
    	currentTab = 0;
	
    	// skin select
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		check_setskin = false;
		// The default is this app's own package, so with no saved choice the built-in resources
		// are used.
		SKIN_Package = sp.getString("skin_select", getPackageName());
		// A saved skin package that is no longer installed falls back to the app itself.
		if (!checkSkin(SKIN_Package)) {
			SKIN_Package = getPackageName();
		} 
		nowSkin = SKIN_Package;
		
		// beforeSkin starts null on each new instance, so on a fresh creation this test always
		// passes and setSkin runs.
		if (!nowSkin.equals(beforeSkin)) {
			setSkin();
		}		
		beforeSkin = nowSkin;

		// Runs after setSkin so that the skin's unknown-art drawable is ready as the fallback.
		setTab1AlbumArt();
    }
     
    private void setTab1(){
    	
    	// Lookups go through the inflated layout rather than the activity, because that layout is
    	// not yet attached to the window.
    	tvSongInfoAlbum = (TextView) sontInfoTab1.findViewById(R.id.tvSongInfoAlbum);
    	tvSongInfoSong = (TextView) sontInfoTab1.findViewById(R.id.tvSongInfoSong);
    	tvSongInfoArtist = (TextView) sontInfoTab1.findViewById(R.id.tvSongInfoArtist);
    	tvSongInfoDuration = (TextView) sontInfoTab1.findViewById(R.id.tvSongInfoDuration);
    	tvSongInfoFormat = (TextView) sontInfoTab1.findViewById(R.id.tvSongInfoFormat);
    	tvSongInfoSize = (TextView) sontInfoTab1.findViewById(R.id.tvSongInfoSize);
    	tvSongInfoPath = (TextView) sontInfoTab1.findViewById(R.id.tvSongInfoPath);

    	SongInfoAlbum = (TextView) sontInfoTab1.findViewById(R.id.SongInfoAlbum);
    	SongInfoSong = (TextView) sontInfoTab1.findViewById(R.id.SongInfoSong);
    	SongInfoArtist = (TextView) sontInfoTab1.findViewById(R.id.SongInfoArtist);
    	SongInfoDuration = (TextView) sontInfoTab1.findViewById(R.id.SongInfoDuration);
    	SongInfoFormat = (TextView) sontInfoTab1.findViewById(R.id.SongInfoFormat);
    	SongInfoSize = (TextView) sontInfoTab1.findViewById(R.id.SongInfoSize);
    	SongInfoPath = (TextView) sontInfoTab1.findViewById(R.id.SongInfoPath);
    	
    	sv_song_info = (ScrollView) sontInfoTab1.findViewById(R.id.sv_song_info);

    	// A missing "songId" extra gives 0, which matches no row, so moveToFirst fails and the
    	// screen closes.
    	mSongId = getIntent().getLongExtra("songId", 0);
    	// Binding happens before the query, so a screen that closes for a missing song still holds
    	// a token for onDestroy to unbind.
    	mToken = MusicUtils.bindToService(this, this);
    	mCursor = MusicUtils.query(this, 
    							 MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
    			                 songQuery,
    			                 MediaStore.Audio.Media._ID + "=" + mSongId, 
    			                 null, 
    			                 null);

        // An id that is not in the library leaves the cursor empty; closing it and finishing here
        // lets onCreate stop via isFinishing.
        if (!mCursor.moveToFirst()) {
        	mCursor.close();
        	finish();
        	return;
        }
        
        //Duration division
        int temp_duration = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));              
        // Duration is in milliseconds; for example, 245000 gives 245 seconds, which is 4 minutes
        // and 5 seconds.
        int duration_min = (temp_duration / 1000) / 60;
        int duration_sec = (temp_duration / 1000) % 60;
        String duration_value = duration_min +":";
        // Pads the seconds to two digits, so that example shows "4:05".
        if (duration_sec<10) duration_value += "0";
        duration_value += duration_sec;

		int songSize = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.SIZE)));
        // Decimal megabytes with two truncated hundredths, e.g. 5234567 bytes gives 5 and 23,
        // shown "5.23MB"; hundredths below 10 keep their zero, so 5034567 shows "5.03MB".
        String final_size_str = songSize/10000/100 + "." + (songSize/10000%100 < 10 ? "0" : "") + songSize/10000%100 + "MB";
        
        
    	tvSongInfoAlbum.setText(mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
    	// Kept for setTab1AlbumArt, which runs later in onCreate after the cursor is closed.
    	mAlbumId = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
    	tvSongInfoSong.setText(mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
        tvSongInfoArtist.setText(mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
		tvSongInfoDuration.setText(duration_value);
		tvSongInfoFormat.setText(mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)));
		tvSongInfoSize.setText(final_size_str);
		tvSongInfoPath.setText(mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
        // Every value needed later has been copied into the views or mAlbumId before the cursor is
        // closed.
        mCursor.close();
        
        // Album art
        infoAlbumArt = (ImageView) sontInfoTab1.findViewById(R.id.infoAlbumArt);
        
		// Built from the text already shown, so the search uses exactly the artist and title on
		// screen.
		searchURL = getFixedSearchURL(tvSongInfoArtist.getText().toString(), tvSongInfoSong.getText().toString());
    }

	/**
	 * Prefers the song's own artwork, looked up by song and album id; when none is found, the
	 * skin's unknown-art drawable is used, and if the skin has none that drawable is null and the
	 * image is left empty.
	 */
	private void setTab1AlbumArt(){
		bm = MusicUtils.getArtwork(this, mSongId, mAlbumId, true , false);
        if(bm != null){
            infoAlbumArt.setImageBitmap(bm);
        }
        else infoAlbumArt.setImageDrawable(D_albumart_mp_unknown); 
	}
    
    private void setTab2(){
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    	}
	
    	mWebView = new  WebView(this);
		
		pb = (ProgressBar) songInfoTab2.findViewById(R.id.songInfoProgressBar);
		pb.setMax(100);
		pb.setProgressDrawable(this.getResources().getDrawable(R.drawable.progress_horizontal_noradius) );
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new MyChromeClient());
		mWebView.loadUrl("http://www.google.com/search?q="+searchURL);
    	LinearLayout wrap = (LinearLayout) songInfoTab2.findViewById(R.id.songInfoWebViewContainer);
		wrap.addView(mWebView);
		
	    backButton = (Button)songInfoTab2.findViewById(R.id.songInfoGoogleSearchTabBackButton);
	    forwardButton = (Button)songInfoTab2.findViewById(R.id.songInfoGoogleSearchTabForwardButton);	 
	    final RelativeLayout prevContainer = (RelativeLayout)songInfoTab2.findViewById(R.id.songInfoGoogleSearchPrevContainer);
	    final RelativeLayout nextContainer = (RelativeLayout)songInfoTab2.findViewById(R.id.songInfoGoogleSearchNextContainer);
	    
		prevContainer.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				backButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.google_search_prev));
				mWebView.goBack();
			}
		});
		nextContainer.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				forwardButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.google_search_next));
				mWebView.goForward();				
			}	
		});
		
		// Show the pressed state while the touch stays inside the container
		prevContainer.setOnTouchListener(new View.OnTouchListener(){
		    @Override
		    public boolean onTouch(View v, MotionEvent event){
		        float x = event.getX();
		        float y = event.getY();

				backButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.google_search_prev_button_select));
		        
		        if(x > v.getWidth() || y < 0 || y > v.getHeight()) {
		        	backButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.google_search_prev));
		        }
		        
				return false;
		    }
		});
		
		nextContainer.setOnTouchListener(new View.OnTouchListener(){
		    @Override
		    public boolean onTouch(View v, MotionEvent event){
		        float x = event.getX();
		        float y = event.getY();
			    forwardButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.google_search_next_button_select));
		        
		        if(x < 0 || y < 0 || y > v.getHeight()) {
				    forwardButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.google_search_next));
		        }
		        
				return false;
		    }
		});

    }

	/**
	 * Cuts the title at its first run of four spaces, so "Song    (Live)" becomes "Song". The
	 * artist is then put in front unless its text starts with the media store's unknown string;
	 * for example, artist "Artist" with title "Song" gives "Artist Song".
	 */
	private String getFixedSearchURL(String artistName, String songTitle){
		int spaceFind = songTitle.indexOf("    ");
		if(spaceFind != -1) {
			songTitle = songTitle.substring(0, spaceFind);
		} 
		
		boolean isUnkownArtist= (artistName.startsWith(MediaStore.UNKNOWN_STRING));		
		
		if(isUnkownArtist){
			return songTitle;
		}
		else return artistName+" "+songTitle;
	}
	

	// YouTube search
	private void startYouTubeSearch(String searchURL){
		Intent i = YouTubeIntents.createSearchIntent(this, searchURL);
		startActivity(i);
	} 
	
	/**
	 * Asks the package manager for the package's application info. A result means the package is
	 * installed; NameNotFoundException means it is not.
	 */
	private boolean checkSkin(String pkg) {
		boolean ret = false;
		try {
			getPackageManager().getApplicationInfo(pkg,0);
			ret = true; 
		}catch (PackageManager.NameNotFoundException e) {
			ret=false;
		}
		return ret;
	}

	/**
	 * Skin package used by this creation; onCreate compares it with beforeSkin to decide whether
	 * setSkin runs.
	 */
	private String nowSkin = null;
	private String beforeSkin = null;
	SharedPreferences sp = null ; 
	private boolean check_setskin = false;
	
	/**
	 * Loads resources from the skin package and applies each named colour and drawable the skin
	 * defines; any name the skin lacks leaves that view as the layout set it.
	 */
	private void setSkin() {
		// Starts as this activity, so a package that cannot be opened falls back to the app's own
		// resources.
		Context Context_SKIN_Package = (Context) this;
		try { 
		Context_SKIN_Package = this.createPackageContext(SKIN_Package,Context.CONTEXT_IGNORE_SECURITY);
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
			
		resource = Context_SKIN_Package.getResources();
		int IDColor = 0;
		//skin - background color
		IDColor = getSkinColor("list_bg_color");
		// getSkinColor returns 0 for a missing name, so 0 is read as "not defined"; a skin colour
		// whose value is exactly 0 is skipped as well.
		if(IDColor!=0)
		{
			sv_song_info.setBackgroundColor(IDColor);
			tabContent1.setBackgroundColor(IDColor);
		}
		//skin - text color
		IDColor = getSkinColor("popup_sub_text");
		if(IDColor!=0)
		{
			tvSongInfoAlbum.setTextColor(IDColor);
			tvSongInfoSong.setTextColor(IDColor);
			tvSongInfoArtist.setTextColor(IDColor);
			tvSongInfoDuration.setTextColor(IDColor);
			tvSongInfoFormat.setTextColor(IDColor);
			tvSongInfoSize.setTextColor(IDColor);
			tvSongInfoPath.setTextColor(IDColor);
		}
		//skin - text color main
		IDColor = getSkinColor("popup_main_text");
		if(IDColor!=0)
		{
			SongInfoAlbum.setTextColor(IDColor);
			SongInfoSong.setTextColor(IDColor);
			SongInfoArtist.setTextColor(IDColor);
			SongInfoDuration.setTextColor(IDColor);
			SongInfoFormat.setTextColor(IDColor);
			SongInfoSize.setTextColor(IDColor);
			SongInfoPath.setTextColor(IDColor);
		}
		   //skin - tab indicator color from list
		Drawable d = getSkinDrawable("tab_buttonbarbackground_r");
		if(d != null)
		{
			// Only the first tab indicator is reskinned here.
			songInfoIndicator1.setBackgroundDrawable(d);
		}
		ColorStateList c = getColorSelector("tab_indicator_text");
		if(c != null)
		{
			songInfoIndicator1.setTextColor(c);
		}
		   //skin - albumart_mp_unknown
		d = getSkinDrawable("albumart_mp_unknown");
		if(d != null)
		{
			D_albumart_mp_unknown = d;
			// Gives the fallback art fixed bounds of 300 by 300 pixels.
			D_albumart_mp_unknown.setBounds(0,0,300,300);
		}
	}

	//skin - Skin 에서 ColorSelecor를 획득하는 루틴
	private ColorStateList getColorSelector(String name)
	{
		ColorStateList selector = null;
		// Resolves the name in the skin package through the skin's Resources; an id of 0 means the
		// skin has no such colour, so null is returned.
		int ID = resource.getIdentifier(name, "color", SKIN_Package);
		if(ID != 0)
		{
			selector = resource.getColorStateList(ID);
		}
		return selector;
	}
	
	//skin - Skin 에서 Color를 획득하는 루틴
	private int getSkinColor(String Name)
	{
		int IDColor = 0;
		int ID = resource.getIdentifier(Name, "color", SKIN_Package);
		if(ID != 0)
			IDColor = resource.getColor(ID);
		return IDColor;
	}
	
	//skin - Skin 에서 Drawable을 획득하는 루틴
	private Drawable getSkinDrawable(String Name)
	{
		Drawable D = null;
		// Same lookup as the colour helpers but of type "drawable"; a missing name gives null.
		int ID = resource.getIdentifier(Name, "drawable", SKIN_Package);
		if(ID != 0)
		{
			D = resource.getDrawable(ID);
		}
		return D;
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
		// Releases the binding made in setTab1, using the saved token.
		MusicUtils.unbindFromService(mToken);    
    }
    
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	    // Wraps the raw binder in the playback interface so its calls go through AIDL.
	    mPlaybackService = IPlaybackService.Stub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	    // The screen closes if the playback service goes away.
	    finish();
	}
   
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.songInfoTabHeader1	:	if(currentTab != 0) {
												tabContent1.setVisibility(View.VISIBLE);
												tabContent2.setVisibility(View.INVISIBLE);
												currentTab = 0;
												mTabWidget.setCurrentTab(0);
											}
											break;
		default:
			break;
		}
		
	}	
	
	class MyChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result){
			// Confirms every JavaScript alert at once and returns true, so no alert dialog is ever
			// shown.
			result.confirm();
			return true;
		}
		@Override
		public void onProgressChanged(WebView view, int progress){       	
				// Mirrors page load progress, from 0 to 100, on the bar whose maximum is set to
				// 100.
				pb.setProgress(progress);
			}
		}
	
}
